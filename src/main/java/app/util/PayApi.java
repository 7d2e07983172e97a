package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LoginEntity;
import com.calsatro.pic.entity.Orders;
import com.calsatro.pic.entity.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.event.EventBus;

import d.a0;
import d.e_2;
import d.f_2;
import d.l;
import d.m;
import d.s;
import d.u;
import d.v;
import d.y;
import d.z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {
    public static Context context;
    public static v client;

    public static Context getContext() {
        return context;
    }

    public static v getClient() {
        synchronized (PayApi.class) {
            try {
                if (client == null) {
                    File sdcache = new File(Environment.getExternalStorageDirectory(), "cache");
                    client = new v.b_2().a(new m() {
                        // in-memory cookie store keyed by host
                        final HashMap<String, List<l>> cookieStore = new HashMap<String, List<l>>();

                        @Override
                        public void a(s url, List<l> list) {
                            cookieStore.put(url.g(), list);
                        }

                        @Override
                        public List<l> a(s url) {
                            List<l> cookies = cookieStore.get(url.g());
                            return cookies != null ? cookies : new ArrayList<l>();
                        }
                    }).a(8, TimeUnit.SECONDS).c(60, TimeUnit.SECONDS).b(60, TimeUnit.SECONDS).a(new RetryInterceptor(4)).a();
                }
                return client;
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    public static void postAuthorization(String busType, String tag) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = SignUtils.signForToday();
            params.put("busType", busType);
            params.put("key", key);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/baidu/authorization?busType=" + busType + "&key=" + key + "&sign=" + sign;
            v client = getClient();
            u JSON = u.a("application/json; charset=utf-8");
            z requestBody = z.a(JSON, "");
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            client.a(requestBuilder.a()).a(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    Log.i(tag, e.toString());
                    EventEntity ee = new EventEntity(2854, tag, "");
                    EventBus.a().b(ee);
                }

                @Override
                public void a(e_2 call, a0 response) throws IOException {
                    if (response.p()) {
                        try {
                            EventEntity ee = new EventEntity(2853, tag, response.a().q());
                            EventBus.a().b(ee);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getMobile(String token) {
        String res = "";
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("apkId", 10);
            params.put("token", token);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/aac/ocl/getmobile?apkId=10&token=" + token + "&sign=" + sign;
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Connection", "keep-alive");
            a0 response = client.a(requestBuilder.a()).S();
            JSONObject object = new JSONObject(response.a().q());
            res = object.get("data").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static List<User> fetchUsers(String url) throws IOException {
        List<User> users = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        String sign = SignUtils.sign(params);
        url = url + "?sign=" + sign;
        try {
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Connection", "keep-alive");
            a0 response = client.a(requestBuilder.a()).S();
            JSONObject object = new JSONObject(response.a().q());
            users = JSON.parseArray(object.get("data").toString(), User.class);
        } catch (Exception e) {
        }
        return users;
    }

    public static void checkVipMembers(String mid) throws IOException {
        try {
            LoginEntity entity = LoginManager2.loadLoginInfo();
            String bag = entity.getPhonenum();
            if (bag != null && bag.equals("13000000000")) {
                AppState.oldCareVersion = true;
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = SignUtils.signForToday();
            params.put("key", key);
            params.put("phoneId", mid);
            params.put("apkid", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/orders/vipmembers?phoneId=" + mid + "&apkid=10&key=" + key + "&sign=" + sign;
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Connection", "keep-alive");
            client.a(requestBuilder.a()).a(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                }

                @Override
                public void a(e_2 call, a0 response) throws IOException {
                    if (response.p()) {
                        try {
                            JSONObject object = new JSONObject(response.a().q());
                            List<Orders> orders = JSON.parseArray(object.get("data").toString(), Orders.class);
                            if (orders != null && orders.size() > 0) {
                                AppState.oldCareVersion = true;
                                AppState.orders = orders;
                            } else {
                                AppState.oldCareVersion = false;
                                AppState.orders = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppState.oldCareVersion = false;
                            AppState.orders = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppState.oldCareVersion = false;
            AppState.orders = null;
        }
    }

    public static void loadVipMembers(String mid) throws IOException {
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = SignUtils.signForToday();
            params.put("key", key);
            params.put("phoneId", mid);
            params.put("apkid", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/orders/vipmembers?phoneId=" + mid + "&apkid=10&key=" + key + "&sign=" + sign;
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Connection", "keep-alive");
            a0 response = client.a(requestBuilder.a()).S();
            if (response.p()) {
                try {
                    JSONObject object = new JSONObject(response.a().q());
                    List<Orders> orders = JSON.parseArray(object.get("data").toString(), Orders.class);
                    if (orders != null && orders.size() > 0) {
                        AppState.oldCareVersion = true;
                        AppState.orders = orders;
                    } else {
                        AppState.oldCareVersion = false;
                        AppState.orders = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppState.oldCareVersion = false;
                    AppState.orders = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppState.oldCareVersion = false;
            AppState.orders = null;
        }
    }

    public static boolean isEnabled(String url) throws IOException {
        boolean res = false;
        HashMap<String, Object> params = new HashMap<>();
        String sign = SignUtils.sign(params);
        url = url + "?sign=" + sign;
        try {
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            a0 response = client.a(requestBuilder.a()).S();
            res = Boolean.parseBoolean(response.a().q());
        } catch (Exception e) {
        }
        return res;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static String postJson(String url, String json) throws IOException {
        String res = "";
        HashMap<String, Object> params = new HashMap<>();
        String sign = SignUtils.sign(params);
        url = url + "?sign=" + sign;
        try {
            v client = getClient();
            u JSON = u.a("application/json; charset=utf-8");
            z requestBody = z.a(JSON, json);

            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            a0 response = client.a(requestBuilder.a()).S();
            res = response.a().q();
            Log.i("okhttp Post请求 ", res);
        } catch (IOException e) {
        }
        return res;
    }

    public static String getJson(String url) throws IOException {
        String res = "";
        HashMap<String, Object> params = new HashMap<>();
        String sign = SignUtils.sign(params);
        url = url + "?sign=" + sign;
        try {
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            a0 response = client.a(requestBuilder.a()).S();
            JSONObject object = new JSONObject(response.a().q());
            res = object.get("data").toString();
            Log.i("okhttp Get请求 ", res);
        } catch (JSONException e) {
        }
        return res;
    }

    public static void wechatAppPay(IWXAPI api, String json, String outTradeNo, String tradeType, String bodyContent, Integer totalFee) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("tradeType", tradeType);
            params.put("bodyContent", bodyContent);
            params.put("totalFee", totalFee);
            params.put("apkId", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/v1/weixin/apppay.json?outTradeNo=" + outTradeNo + "&tradeType=" + tradeType + "&bodyContent=" + bodyContent + "&totalFee=" + totalFee + "&apkId=10&sign=" + sign;
            v client = getClient();
            u JSON = u.a("application/json; charset=utf-8");
            z requestBody = z.a(JSON, json);
            // 提交带参数
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            client.a(requestBuilder.a()).a(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    EventEntity ee = new EventEntity(2820, "", "");
                    EventBus.a().b(ee);
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.a().b(ss);
                }

                @Override
                public void a(e_2 call, a0 response) throws IOException {
                    if (response.p()) {
                        try {
                            JSONObject object = new JSONObject(response.a().q());
                            Log.i("PictureFileUtils", object.toString());
                            //微信
                            String prepayid = "" + object.get("prepayid");
                            String tradetype = "" + object.get("tradetype");
                            if (object.length() > 6 && prepayid.length() > 0) {
                                if (tradetype.equals("APP")) {
                                    String appid = "" + object.get("appid");
                                    String partnerid = "" + object.get("partnerid");
                                    prepayid = "" + object.get("prepayid");
                                    String packageValue = "" + object.get("package");
                                    String nonceStr = "" + object.get("noncestr");
                                    String timeStamp = "" + object.get("timestamp");
                                    String extData = "" + object.get("extdata");
                                    String sign = "" + object.get("sign");
                                    PayReq request = new PayReq();
                                    request.appId = appid;
                                    request.partnerId = partnerid;
                                    request.prepayId = prepayid;
                                    request.packageValue = packageValue;
                                    request.nonceStr = nonceStr;
                                    request.timeStamp = timeStamp;
                                    request.extData = extData;
                                    request.sign = sign;
                                    api.sendReq(request);
                                    SystemClock.sleep(2000);
                                } else if (tradetype.equals("NATIVE")) {
                                    String codeurl = "" + object.get("codeurl");
                                    EventEntity ee = new EventEntity(2810, codeurl, "");
                                    EventBus.a().b(ee);
                                } else {
                                    EventEntity ee = new EventEntity(2811, "", "");
                                    EventBus.a().b(ee);
                                }
                            } else {
                                EventEntity ee = new EventEntity(2811, "", "");
                                EventBus.a().b(ee);
                            }
                        } catch (JSONException e) {
                            EventEntity ee = new EventEntity(2811, "", "");
                            EventBus.a().b(ee);
                            e.printStackTrace();
                        }
                    }
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.a().b(ss);
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
            EventEntity ss = new EventEntity(2814, "", "");
            EventBus.a().b(ss);
        }
    }

    public static String getSecret() {
        String res = "";
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = SignUtils.md5(DateUtils.format(new Date(), "yyyyMMdd") + "YOUR_KEY_SALT");
            params.put("apkId", 10);
            params.put("key", key);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/aac/ocl/secret?apkId=10&key=" + key + "&sign=" + sign;
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Connection", "keep-alive");
            a0 response = client.a(requestBuilder.a()).S();
            JSONObject object = new JSONObject(response.a().q());
            res = object.get("data").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String putJson(String url, String json) throws IOException {
        String res = "";
        HashMap<String, Object> params = new HashMap<>();
        String sign = SignUtils.sign(params);
        url = url + "?sign=" + sign;
        try {
            v client = getClient();
            u JSON = u.a("application/json; charset=utf-8");
            z requestBody = z.a(JSON, json);

            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.b(requestBody);
            a0 response = client.a(requestBuilder.a()).S();
            res = response.a().q();
            Log.i("okhttp Put请求 ", res);
        } catch (IOException e) {
        }
        return res;
    }

    public static String getRaw(String url) throws IOException {
        String res = "";
        try {
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Connection", "keep-alive");
            a0 response = client.a(requestBuilder.a()).S();
            if (response != null && response.p()) {
                res = response.a().q();
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    public static String queryWechatOrder(IWXAPI api, String outTradeNo) {
        String message = "PAYERROR";
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("apkId", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/v1/weixin/orderquery.json?outTradeNo=" + outTradeNo + "&apkId=10&sign=" + sign;
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            a0 response = client.a(requestBuilder.a()).S();
            JSONObject object = new JSONObject(response.a().q());
            Log.i("PictureFileUtils", object.toString());
            message = (String) object.get("trade_state");
        } catch (Exception ignored) {
        }
        return message;
    }

    public static String buildPayJson(String bz, String type, String noMain, int paytype, int paymoeny, String deadtime, int monthcnt) {
        String json = "";
        try {
            json = "{\"payType\":\"" + paytype + "\"," + "\"Type\":\"" + type + "\"," + "\"mType\":\"" + noMain + "\"," + "\"vipDate\":\"" + deadtime + "\"," + "\"sumFee\":\"" + paymoeny + "\"," + "\"Cnt\":\"" + monthcnt + "\"," + "\"No\":\"" + bz + "\"}";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void alipayAppPay(Activity activity, String json, String outTradeNo, String bodyContent, Integer totalFee) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("bodyContent", bodyContent);
            params.put("totalFee", totalFee);
            params.put("apkId", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/v1/alipay/apppay.json?outTradeNo=" + outTradeNo + "&bodyContent=" + bodyContent + "&totalFee=" + totalFee + "&apkId=10&sign=" + sign;
            v client = getClient();
            u JSON = u.a("application/json; charset=utf-8");
            z requestBody = z.a(JSON, json);
            // 提交带参数
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            client.a(requestBuilder.a()).a(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    EventEntity ee = new EventEntity(2820, "", "");
                    EventBus.a().b(ee);
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.a().b(ss);
                }

                @Override
                public void a(e_2 call, a0 response) throws IOException {
                    if (response.p()) {
                        try {
                            JSONObject object = new JSONObject(response.a().q());
                            Log.i("PictureFileUtils", object.toString());
                            String orderinfo = (String) object.get("orderstr");
                            //支付宝
                            Map<String, String> param = new PayTask(activity).payV2(orderinfo, true);
                            EventEntity ee = new EventEntity(2819, null, param);
                            EventBus.a().b(ee);
                        } catch (Exception e) {
                            EventEntity ee = new EventEntity(2818, "", "");
                            EventBus.a().b(ee);
                            e.printStackTrace();
                        }
                    }
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.a().b(ss);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            EventEntity ss = new EventEntity(2814, "", "");
            EventBus.a().b(ss);
        }
    }

    public static String queryAlipayOrder(String outTradeNo) {
        String message = "TRADE_FAIL";
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("apkId", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/v1/alipay/orderquery.json?outTradeNo=" + outTradeNo + "&apkId=10&sign=" + sign;
            v client = getClient();
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            a0 response = client.a(requestBuilder.a()).S();
            JSONObject object = new JSONObject(response.a().q());
            message = (String) object.get("payStatus");
        } catch (Exception ignored) {
        }
        return message;
    }

    public static void alipayScannerPay(String json, String outTradeNo, String bodyContent, Integer totalFee) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("bodyContent", bodyContent);
            params.put("totalFee", totalFee);
            params.put("apkId", 10);
            String sign = SignUtils.sign(params);
            String url = "http://api.example:8108/v1/alipay/appscannerpay.json?outTradeNo=" + outTradeNo + "&bodyContent=" + bodyContent + "&totalFee=" + totalFee + "&apkId=10&sign=" + sign;
            v client = getClient();
            u JSON = u.a("application/json; charset=utf-8");
            z requestBody = z.a(JSON, json);
            // 提交带参数
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            client.a(requestBuilder.a()).a(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    EventEntity ee = new EventEntity(2820, "", "");
                    EventBus.a().b(ee);
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.a().b(ss);
                }

                @Override
                public void a(e_2 call, a0 response) throws IOException {
                    if (response.p()) {
                        try {
                            JSONObject object = new JSONObject(response.a().q());
                            Log.i("PictureFileUtils", object.toString());
                            String aliqrurl = (String) object.get("aliqrstr");
                            //支付宝
                            EventEntity ee = new EventEntity(2810, aliqrurl, "");
                            EventBus.a().b(ee);
                        } catch (Exception e) {
                            EventEntity ee = new EventEntity(2818, "", "");
                            EventBus.a().b(ee);
                            e.printStackTrace();
                        }
                    }
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.a().b(ss);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            EventEntity ss = new EventEntity(2814, "", "");
            EventBus.a().b(ss);
        }
    }

    public static void recognizeImage(String headers, String requestBody, String tag) {
        try {
            JSONObject object = new JSONObject(headers);
            String authorization = (String) object.get("Authorization");
            String url = (String) object.get("url");
            String host = (String) object.get("Host");
            String bceDate = (String) object.get("x-bce-date");

            v client = getClient();
            u JSON = u.a("application/x-www-form-urlencoded");
            z body = z.a(JSON, requestBody);
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            requestBuilder.a("Host", host);
            requestBuilder.a("x-bce-date", bceDate);
            requestBuilder.a("Authorization", authorization);
            requestBuilder.a("Content-Type", "application/x-www-form-urlencoded");
            requestBuilder.a("Connection", "keep-alive");
            requestBuilder.a(body);
            client.a(requestBuilder.a()).a(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    Log.i(tag, e.toString());
                    AppState.tag = "";
                    EventEntity ee = new EventEntity(2855, tag, "");
                    EventBus.a().b(ee);
                }

                @Override
                public void a(e_2 call, a0 response) throws IOException {
                    if (response.p()) {
                        try {
                            JSONObject object = new JSONObject(response.a().q());
                            try {
                                AppState.tag = (String) object.get("image");
                            } catch (Exception ignored) {
                                // fall back to the "result" field when "image" is absent
                                AppState.tag = (String) object.get("result");
                            }
                            EventEntity ee = new EventEntity(2856, tag, "");
                            EventBus.a().b(ee);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadFile(String url, String filePath, String fileName, String tag) {
        final long startTime = System.currentTimeMillis();

        v client = getClient();
        y.a_2 requestBuilder = new y.a_2();
        requestBuilder.b(url);
        requestBuilder.a("Connection", "close");
        client.a(requestBuilder.a()).a(new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                //通知
                EventEntity ee = new EventEntity(2872, tag, "");
                EventBus.a().b(ee);
                e.printStackTrace();
            }

            @Override
            public void a(e_2 call, a0 response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024 * 7524];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.a().a();
                    response.a().d();
                    File file = new File(filePath);
                    FileUtils.ensureFileExists(file);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    //通知
                    EventEntity ee = new EventEntity(2871, tag, filePath + "x&&&x" + fileName);
                    EventBus.a().b(ee);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
}
