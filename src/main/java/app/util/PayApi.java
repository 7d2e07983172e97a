/*
 * Wraps the app's HTTP calls to its backend through one shared, lazily built OkHttpClient that
 * keeps cookies in memory per host. Most backend methods put their query values into a map, sign
 * it with Md5Util.sign, and append the same values plus the sign to the URL. Each method then
 * either blocks with execute() and returns a string, or enqueues the call and reports outcomes as
 * numbered EventEntity objects posted on the default EventBus. Payment methods create an order on
 * the server and hand the reply to the Alipay PayTask, to a WeChat PayReq, or to listeners as QR
 * text, and the query methods return the order state string. Membership checks and image
 * recognition write their results into static fields of PermissionNames, which other code reads
 * after the matching call or event. The blocking methods must run off the Android main thread.
 */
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

import b.c.a.rxbus.EventBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members; every request method gets its connection settings and cookies from the
 * single client returned by getClient.
 */
public class PayApi {
    /**
     * Set by setContext and returned by getContext; no other method in this class reads it.
     */
    public static Context context;
    /**
     * Built on the first getClient call and reused by every request method here, so cookies and
     * the retry interceptor apply to all of them.
     */
    public static OkHttpClient client;

    public static Context getContext() {
        return context;
    }

    /**
     * Builds the client at most once under the class lock, so two threads calling at the same
     * moment cannot create two clients. If building throws, null is returned and the field stays
     * null, so the next call tries again.
     */
    public static OkHttpClient getClient() {
        synchronized (PayApi.class) {
            try {
                if (client == null) {
                    File sdcache = new File(Environment.getExternalStorageDirectory(), "cache");
                    // Connect timeout is 8 seconds and read and write timeouts are 60 seconds
                    // each. The RetryInterceptor is added as an application interceptor, so it
                    // wraps each call made through this client.
                    client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                        // in-memory cookie store keyed by host
                        final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                            // Replaces rather than merges the stored list for the host. A response
                            // that sets only some cookies therefore drops the others saved for
                            // that host, and cookies are shared across all ports and paths of a
                            // host.
                            cookieStore.put(url.host(), list);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(url.host());
                            // Returns an empty list instead of null for a host with nothing
                            // stored, because OkHttp expects a non-null list here.
                            return cookies != null ? cookies : new ArrayList<Cookie>();
                        }
                    }).connectTimeout(8, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).addInterceptor(new RetryInterceptor(4)).build();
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
            // The daily key is put into the signed map and into the URL, so the sign covers
            // exactly busType and key. Any new query parameter must be added to both places.
            String key = Md5Util.signForToday();
            params.put("busType", busType);
            params.put("key", key);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/baidu/authorization?busType=" + busType + "&key=" + key + "&sign=" + sign;
            OkHttpClient client = getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The POST body is empty JSON; all data travels in the query string.
            RequestBody requestBody = RequestBody.create(JSON, "");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            // The callbacks run on an OkHttp worker thread and this method returns at once. The
            // caller learns the outcome only through events carrying its tag.
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(tag, e.toString());
                    EventEntity ee = new EventEntity(2854, tag, "");
                    EventBus.getDefault().post(ee);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            // The body is read inside the try, so a read error is routed to
                            // onFailure and becomes a 2854 event instead of escaping the callback.
                            EventEntity ee = new EventEntity(2853, tag, response.body().string());
                            EventBus.getDefault().post(ee);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } else {
                        // A non-2xx status takes the same route as a network error, so listeners
                        // see 2854 for network, status and read failures alike.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking lookup that returns the reply's data field as a string. It returns an empty string
     * if the call, the JSON parse or the data lookup throws. The token is appended to the URL
     * without encoding.
     */
    public static String getMobile(String token) {
        String res = "";
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("apkId", 10);
            params.put("token", token);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/aac/ocl/getmobile?apkId=10&token=" + token + "&sign=" + sign;
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");
            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject object = new JSONObject(response.body().string());
            res = object.get("data").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Signs an empty map and appends ?sign=..., so url must carry no query string of its own. Any
     * failure, including a reply without data, is swallowed and an empty list is returned.
     */
    public static List<User> fetchUsers(String url) throws IOException {
        List<User> users = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        String sign = Md5Util.sign(params);
        url = url + "?sign=" + sign;
        try {
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");
            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject object = new JSONObject(response.body().string());
            users = JSON.parseArray(object.get("data").toString(), User.class);
        } catch (Exception e) {
        }
        return users;
    }

    /**
     * Asynchronous membership check that returns before the reply arrives.
     * PermissionNames.oldCareVersion and orders change later on an OkHttp thread, and no event
     * signals the change. A network failure or a non-2xx reply leaves both fields as they were.
     */
    public static void checkVipMembers(String mid) throws IOException {
        try {
            LoginEntity entity = LoginManager.loadLoginInfo();
            String bag = entity.getPhonenum();
            // A stored login with this fixed phone number is marked as a member at once, with no
            // request. If loading the login info throws, the error is ignored and the server check
            // proceeds.
            if (bag != null && bag.equals("13000000000")) {
                PermissionNames.oldCareVersion = true;
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = Md5Util.signForToday();
            params.put("key", key);
            params.put("phoneId", mid);
            params.put("apkid", 10);
            String sign = Md5Util.sign(params);
            // The phoneId, apkid and key in the URL must match the map above, or the sign will not
            // cover them.
            String url = "https://api.example:8108/orders/vipmembers?phoneId=" + mid + "&apkid=10&key=" + key + "&sign=" + sign;
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            List<Orders> orders = JSON.parseArray(object.get("data").toString(), Orders.class);
                            // A non-empty order list marks membership and keeps the list. A null
                            // or empty list, or a parse error, resets both fields, so the two are
                            // always written as a pair.
                            if (orders != null && orders.size() > 0) {
                                PermissionNames.oldCareVersion = true;
                                PermissionNames.orders = orders;
                            } else {
                                PermissionNames.oldCareVersion = false;
                                PermissionNames.orders = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PermissionNames.oldCareVersion = false;
                            PermissionNames.orders = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PermissionNames.oldCareVersion = false;
            PermissionNames.orders = null;
        }
    }

    /**
     * Same request and field updates as checkVipMembers, but blocking and without the fixed phone
     * number shortcut. Unlike the async version, a transport failure here also clears both fields,
     * through the outer catch. A non-2xx reply still leaves them unchanged.
     */
    public static void loadVipMembers(String mid) throws IOException {
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = Md5Util.signForToday();
            params.put("key", key);
            params.put("phoneId", mid);
            params.put("apkid", 10);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/orders/vipmembers?phoneId=" + mid + "&apkid=10&key=" + key + "&sign=" + sign;
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");
            Response response = client.newCall(requestBuilder.build()).execute();
            if (response.isSuccessful()) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    List<Orders> orders = JSON.parseArray(object.get("data").toString(), Orders.class);
                    if (orders != null && orders.size() > 0) {
                        PermissionNames.oldCareVersion = true;
                        PermissionNames.orders = orders;
                    } else {
                        PermissionNames.oldCareVersion = false;
                        PermissionNames.orders = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PermissionNames.oldCareVersion = false;
                    PermissionNames.orders = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PermissionNames.oldCareVersion = false;
            PermissionNames.orders = null;
        }
    }

    /**
     * Returns true only when the body is the text true, matched without case by
     * Boolean.parseBoolean. Any other body, including one from a non-2xx reply, or any exception
     * yields false. url must have no query string, since ?sign= is appended.
     */
    public static boolean isEnabled(String url) throws IOException {
        boolean res = false;
        HashMap<String, Object> params = new HashMap<>();
        String sign = Md5Util.sign(params);
        url = url + "?sign=" + sign;
        try {
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Response response = client.newCall(requestBuilder.build()).execute();
            res = Boolean.parseBoolean(response.body().string());
        } catch (Exception e) {
        }
        return res;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Blocking POST of json to url plus ?sign=... signed over an empty map. The body is returned
     * whatever the HTTP status, so an error reply comes back as text. Only IOException becomes the
     * empty-string result; other exceptions reach the caller.
     */
    public static String postJson(String url, String json) throws IOException {
        String res = "";
        HashMap<String, Object> params = new HashMap<>();
        String sign = Md5Util.sign(params);
        url = url + "?sign=" + sign;
        try {
            OkHttpClient client = getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            Response response = client.newCall(requestBuilder.build()).execute();
            res = response.body().string();
            Log.i("okhttp Post请求 ", res);
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Only JSONException is caught. A body that is not JSON, or lacks data, gives an empty string,
     * but an IOException from the call propagates to the caller.
     */
    public static String getJson(String url) throws IOException {
        String res = "";
        HashMap<String, Object> params = new HashMap<>();
        String sign = Md5Util.sign(params);
        url = url + "?sign=" + sign;
        try {
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject object = new JSONObject(response.body().string());
            res = object.get("data").toString();
            Log.i("okhttp Get请求 ", res);
        } catch (JSONException e) {
        }
        return res;
    }

    /**
     * Asks the server to create a WeChat order, signing the five query values, and sends json as
     * the POST body. The reply decides the next step: an APP order goes to the WeChat SDK, a
     * NATIVE order's code URL is posted as 2810, and anything else posts 2811. Network failure
     * posts 2820.
     */
    public static void wechatAppPay(IWXAPI api, String json, String outTradeNo, String tradeType, String bodyContent, Integer totalFee) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("tradeType", tradeType);
            params.put("bodyContent", bodyContent);
            params.put("totalFee", totalFee);
            params.put("apkId", 10);
            String sign = Md5Util.sign(params);
            // bodyContent and the other values are concatenated into the URL without encoding, so
            // they must already be URL-safe text.
            String url = "https://api.example:8108/v1/weixin/apppay.json?outTradeNo=" + outTradeNo + "&tradeType=" + tradeType + "&bodyContent=" + bodyContent + "&totalFee=" + totalFee + "&apkId=10&sign=" + sign;
            OkHttpClient client = getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);
            // 提交带参数
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventEntity ee = new EventEntity(2820, "", "");
                    EventBus.getDefault().post(ee);
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.getDefault().post(ss);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            Log.i("PictureFileUtils", object.toString());
                            //微信
                            String prepayid = "" + object.get("prepayid");
                            String tradetype = "" + object.get("tradetype");
                            // The reply must have more than six fields and a non-empty prepayid.
                            // Because get throws on a missing key, a reply without prepayid or
                            // tradetype lands in the JSONException branch and also posts 2811.
                            if (object.length() > 6 && prepayid.length() > 0) {
                                // For the APP trade type, the signed payment fields from the reply
                                // are copied into a PayReq unchanged and passed to the supplied
                                // IWXAPI. The sign here is the server's, not one computed locally.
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
                                    // Holds this OkHttp worker thread for two seconds before 2814
                                    // is posted below.
                                    SystemClock.sleep(2000);
                                } else if (tradetype.equals("NATIVE")) {
                                    // For the NATIVE trade type, the code URL is posted as 2810.
                                    // alipayScannerPay uses the same code for its QR text.
                                    String codeurl = "" + object.get("codeurl");
                                    EventEntity ee = new EventEntity(2810, codeurl, "");
                                    EventBus.getDefault().post(ee);
                                } else {
                                    EventEntity ee = new EventEntity(2811, "", "");
                                    EventBus.getDefault().post(ee);
                                }
                            } else {
                                EventEntity ee = new EventEntity(2811, "", "");
                                EventBus.getDefault().post(ee);
                            }
                        } catch (JSONException e) {
                            EventEntity ee = new EventEntity(2811, "", "");
                            EventBus.getDefault().post(ee);
                            e.printStackTrace();
                        }
                    }
                    // Posted after every response that reaches here, successful or not. onFailure
                    // and the outer catch also post it, so 2814 follows the outcome event on each
                    // of those paths.
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.getDefault().post(ss);
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
            EventEntity ss = new EventEntity(2814, "", "");
            EventBus.getDefault().post(ss);
        }
    }

    /**
     * Blocking fetch of the reply's data field, or an empty string on any exception. The key is
     * the MD5 of the current date as yyyyMMdd followed by a fixed salt, so it changes only when
     * the formatted date changes.
     */
    public static String getSecret() {
        String res = "";
        try {
            HashMap<String, Object> params = new HashMap<>();
            String key = Md5Util.md5(DateUtils.format(new Date(), "yyyyMMdd") + "YOUR_KEY_SALT");
            params.put("apkId", 10);
            params.put("key", key);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/aac/ocl/secret?apkId=10&key=" + key + "&sign=" + sign;
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");
            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject object = new JSONObject(response.body().string());
            res = object.get("data").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same as postJson but sends a PUT. Only IOException is turned into an empty result.
     */
    public static String putJson(String url, String json) throws IOException {
        String res = "";
        HashMap<String, Object> params = new HashMap<>();
        String sign = Md5Util.sign(params);
        url = url + "?sign=" + sign;
        try {
            OkHttpClient client = getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.put(requestBody);
            Response response = client.newCall(requestBuilder.build()).execute();
            res = response.body().string();
            Log.i("okhttp Put请求 ", res);
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Unlike the other getters, no sign is appended and url is used as given. The body is returned
     * only for a 2xx reply; any other reply is closed and gives an empty string, as does any
     * exception.
     */
    public static String getRaw(String url) throws IOException {
        String res = "";
        try {
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");
            Response response = client.newCall(requestBuilder.build()).execute();
            if (response != null && response.isSuccessful()) {
                res = response.body().string();
            } else if (response != null) {
                response.close();
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Blocking order query that returns the reply's trade_state string. It returns PAYERROR when
     * the request fails, the reply is not JSON, or trade_state is missing or not a string.
     */
    public static String queryWechatOrder(IWXAPI api, String outTradeNo) {
        String message = "PAYERROR";
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("apkId", 10);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/v1/weixin/orderquery.json?outTradeNo=" + outTradeNo + "&apkId=10&sign=" + sign;
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject object = new JSONObject(response.body().string());
            Log.i("PictureFileUtils", object.toString());
            message = (String) object.get("trade_state");
        } catch (Exception ignored) {
        }
        return message;
    }

    /**
     * Builds the JSON by concatenation, quoting every value as a string, numbers included, with no
     * escaping, so text values must not contain quotes or backslashes. For example, bz A1, type T,
     * noMain M, paytype 1, paymoeny 990, deadtime D and monthcnt 3 give
     * {"payType":"1","Type":"T","mType":"M","vipDate":"D","sumFee":"990","Cnt":"3","No":"A1"}.
     */
    public static String buildPayJson(String bz, String type, String noMain, int paytype, int paymoeny, String deadtime, int monthcnt) {
        String json = "";
        try {
            json = "{\"payType\":\"" + paytype + "\"," + "\"Type\":\"" + type + "\"," + "\"mType\":\"" + noMain + "\"," + "\"vipDate\":\"" + deadtime + "\"," + "\"sumFee\":\"" + paymoeny + "\"," + "\"Cnt\":\"" + monthcnt + "\"," + "\"No\":\"" + bz + "\"}";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Creates an Alipay order on the server and, on a 2xx reply, runs the SDK payment with the
     * returned order string. Network failure posts 2820, and 2814 follows the outcome events as in
     * wechatAppPay.
     */
    public static void alipayAppPay(Activity activity, String json, String outTradeNo, String bodyContent, Integer totalFee) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("bodyContent", bodyContent);
            params.put("totalFee", totalFee);
            params.put("apkId", 10);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/v1/alipay/apppay.json?outTradeNo=" + outTradeNo + "&bodyContent=" + bodyContent + "&totalFee=" + totalFee + "&apkId=10&sign=" + sign;
            OkHttpClient client = getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);
            // 提交带参数
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventEntity ee = new EventEntity(2820, "", "");
                    EventBus.getDefault().post(ee);
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.getDefault().post(ss);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            Log.i("PictureFileUtils", object.toString());
                            // A missing orderstr key throws, and a non-string value fails the
                            // cast; both land in the catch and post 2818.
                            String orderinfo = (String) object.get("orderstr");
                            //支付宝
                            Map<String, String> param = new PayTask(activity).payV2(orderinfo, true);
                            EventEntity ee = new EventEntity(2819, null, param);
                            EventBus.getDefault().post(ee);
                        } catch (Exception e) {
                            EventEntity ee = new EventEntity(2818, "", "");
                            EventBus.getDefault().post(ee);
                            e.printStackTrace();
                        }
                    }
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.getDefault().post(ss);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            EventEntity ss = new EventEntity(2814, "", "");
            EventBus.getDefault().post(ss);
        }
    }

    /**
     * Blocking query that returns the reply's payStatus string. It returns TRADE_FAIL when the
     * call fails, the reply is not JSON, or payStatus is missing or not a string.
     */
    public static String queryAlipayOrder(String outTradeNo) {
        String message = "TRADE_FAIL";
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("apkId", 10);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/v1/alipay/orderquery.json?outTradeNo=" + outTradeNo + "&apkId=10&sign=" + sign;
            OkHttpClient client = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject object = new JSONObject(response.body().string());
            message = (String) object.get("payStatus");
        } catch (Exception ignored) {
        }
        return message;
    }

    /**
     * Same order creation as alipayAppPay, but on the appscannerpay endpoint and with no SDK call.
     * The aliqrstr text from the reply is posted as 2810, the code the WeChat NATIVE path also
     * uses. Failures post 2820 or 2818, followed by 2814.
     */
    public static void alipayScannerPay(String json, String outTradeNo, String bodyContent, Integer totalFee) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", outTradeNo);
            params.put("bodyContent", bodyContent);
            params.put("totalFee", totalFee);
            params.put("apkId", 10);
            String sign = Md5Util.sign(params);
            String url = "https://api.example:8108/v1/alipay/appscannerpay.json?outTradeNo=" + outTradeNo + "&bodyContent=" + bodyContent + "&totalFee=" + totalFee + "&apkId=10&sign=" + sign;
            OkHttpClient client = getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);
            // 提交带参数
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventEntity ee = new EventEntity(2820, "", "");
                    EventBus.getDefault().post(ee);
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.getDefault().post(ss);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            Log.i("PictureFileUtils", object.toString());
                            String aliqrurl = (String) object.get("aliqrstr");
                            //支付宝
                            EventEntity ee = new EventEntity(2810, aliqrurl, "");
                            EventBus.getDefault().post(ee);
                        } catch (Exception e) {
                            EventEntity ee = new EventEntity(2818, "", "");
                            EventBus.getDefault().post(ee);
                            e.printStackTrace();
                        }
                    }
                    EventEntity ss = new EventEntity(2814, "", "");
                    EventBus.getDefault().post(ss);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            EventEntity ss = new EventEntity(2814, "", "");
            EventBus.getDefault().post(ss);
        }
    }

    /**
     * headers must be a JSON object string with string fields Authorization, url, Host and
     * x-bce-date. If a field is missing or not a string, the method logs and returns without
     * posting any event. Outcomes come back as 2856 or 2855 with the caller's tag.
     */
    public static void recognizeImage(String headers, String requestBody, String tag) {
        try {
            JSONObject object = new JSONObject(headers);
            String authorization = (String) object.get("Authorization");
            String url = (String) object.get("url");
            String host = (String) object.get("Host");
            String bceDate = (String) object.get("x-bce-date");

            OkHttpClient client = getClient();
            // requestBody is sent unchanged with a form-urlencoded type, so the caller must
            // already have encoded it.
            MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody body = RequestBody.create(JSON, requestBody);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Host", host);
            requestBuilder.addHeader("x-bce-date", bceDate);
            requestBuilder.addHeader("Authorization", authorization);
            requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            requestBuilder.addHeader("Connection", "keep-alive");
            requestBuilder.post(body);
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(tag, e.toString());
                    // Clears the shared result, so code reading it after 2855 does not see an
                    // earlier recognition.
                    PermissionNames.tag = "";
                    EventEntity ee = new EventEntity(2855, tag, "");
                    EventBus.getDefault().post(ee);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            try {
                                // The result travels in the static PermissionNames.tag rather than
                                // in the event, so 2856 listeners must read that field. If both
                                // image and result are missing, the fallback get throws and the
                                // outer catch calls onFailure. In that case tag ends up empty and
                                // 2855 is posted.
                                PermissionNames.tag = (String) object.get("image");
                            } catch (Exception ignored) {
                                // fall back to the "result" field when "image" is absent
                                PermissionNames.tag = (String) object.get("result");
                            }
                            EventEntity ee = new EventEntity(2856, tag, "");
                            EventBus.getDefault().post(ee);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } else {
                        // A non-2xx status goes through onFailure as well, so it also clears tag
                        // and posts 2855.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a GET and streams the body into filePath. fileName plays no part in where the file
     * is written; it only travels in the success event.
     */
    public static void downloadFile(String url, String filePath, String fileName, String tag) {
        final long startTime = System.currentTimeMillis();

        OkHttpClient client = getClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Asks the server to close the connection after this transfer instead of keeping it open
        // for reuse.
        requestBuilder.addHeader("Connection", "close");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //通知
                EventEntity ee = new EventEntity(2872, tag, "");
                EventBus.getDefault().post(ee);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // The body is copied in chunks of up to this buffer's size, and a new buffer is
                // allocated for each response.
                byte[] buf = new byte[1024 * 7524];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The status is checked before any file is created or opened. A non-2xx reply
                    // therefore posts 2872 and leaves nothing at filePath.
                    if (!response.isSuccessful()) throw new IOException("download failed: HTTP " + response.code());
                    response.body().contentLength();
                    File file = new File(filePath);
                    FileUtils.ensureFileExists(file);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    //通知
                    EventEntity ee = new EventEntity(2871, tag, filePath + "x&&&x" + fileName);
                    EventBus.getDefault().post(ee);
                } catch (Exception e) {
                    // A failure after the output stream was opened deletes the partial file, so no
                    // truncated download stays at filePath.
                    if (fos != null) new File(filePath).delete();
                    EventEntity ee = new EventEntity(2872, tag, "");
                    EventBus.getDefault().post(ee);
                    e.printStackTrace();
                } finally {
                    // Both streams are closed on every path, each in its own try, so an error
                    // closing one does not skip the other.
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
