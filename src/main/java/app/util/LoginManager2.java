package app.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.entity.LoginEntity;
import com.calsatro.pic.entity.LoginHistory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginManager2 {

    public static int generateRandomId() {
        double value = 100000000 * (Math.random() * 9.0 + 1.0);
        String digits = String.valueOf((int) value);
        int id = Integer.parseInt("1" + digits);
        return id;
    }

    public static LoginEntity buildLoginEntity(Context context, int uid, String loginid, String phoneNumber,
                                                      String avartarUrl, String nickname, int type) {
        LoginEntity loginEntity = new LoginEntity();
        try {
            Date now = new Date();
            SimpleDateFormat formatForDateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            loginEntity.setUid(uid);
            loginEntity.setLoginid(loginid);
            loginEntity.setLoginidMd5(encodeLoginId(String.valueOf(uid) + loginid));
            loginEntity.setPhonenum(phoneNumber);
            loginEntity.setApkid(10);
            loginEntity.setAvartarUrl(avartarUrl);
            loginEntity.setNickname(nickname);
            loginEntity.setType(type);
            loginEntity.setStatus(1);
            loginEntity.setPhoneOs(0);
            loginEntity.setCreateTime(formatForDateNow.format(now));
            loginEntity.setEditTime(formatForDateNow.format(now));
            loginEntity.setIsdel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginEntity;
    }

    public static String encodeLoginId(String loginid) {
        if (StringUtil.isBlank(loginid)) {
            return "";
        }
        String md5LoginId = Md5Util.md5(loginid);
        String encodedLoginId = DeviceUtils.hashString(DeviceUtils.hashString(md5LoginId));
        // falls back to the plain digest when the double hash is empty
        if (encodedLoginId == null || encodedLoginId.length() <= 0) {
            return md5LoginId;
        }
        return encodedLoginId;
    }

    public static LoginEntity saveLogin(Context context, int uid, String loginid, String phoneNumber,
                                        String avartarUrl, String nickname, int type) {
        LoginEntity loginEntity = new LoginEntity();
        try {
            loginEntity = buildLoginEntity(context, uid, loginid, phoneNumber, avartarUrl, nickname, type);

            PayApi.postJson("https://server.example:8108/login", JSON.toJSONString(loginEntity));
            uploadLoginHistory(context, uid, loginid, phoneNumber, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loginEntity;
    }

    public static void uploadLoginHistory(Context context, int uid, String loginid, String phoneNumber, int type) {
        try {
            new LoginHistory();
            LoginHistory loginHistory = buildLoginHistory(context, uid, loginid, phoneNumber, type);
            PayApi.postJson("https://server.example:8108/history", JSON.toJSONString(loginHistory));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static LoginHistory buildLoginHistory(Context context, int uid, String loginid,
                                                        String phoneNumber, int type) {
        LoginHistory loginHistory = new LoginHistory();
        try {
            Date now = new Date();
            SimpleDateFormat formatForDateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            loginHistory.setUid(uid);
            loginHistory.setLoginid(loginid);
            loginHistory.setLoginidMd5(encodeLoginId(String.valueOf(uid) + loginid));
            loginHistory.setPhonenum(phoneNumber);
            loginHistory.setApkid(10);

            loginHistory.setPhoneid(DeviceUtils.getDeviceId(context));
            loginHistory.setPhoneMaker(Build.BRAND);
            loginHistory.setPhoneModel(Build.MODEL);
            loginHistory.setPhoneOsVersion(Build.VERSION.RELEASE);

            loginHistory.setApkVersionCode(AppInfoUtils.getVersionCode(context));
            loginHistory.setApkVersionName(AppInfoUtils.getVersionName(context));
            loginHistory.setApkChannel(AppInfoUtils.getChannel(context));

            loginHistory.setType(type);
            loginHistory.setStatus(1);
            loginHistory.setPhoneOs(0);
            loginHistory.setCreateTime(formatForDateNow.format(now));
            loginHistory.setEditTime(formatForDateNow.format(now));
            loginHistory.setIsdel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginHistory;
    }

    public static LoginEntity fetchLoginInfo(String loginid) throws IOException {
        LoginEntity loginInfo = null;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("loginid", loginid);
            params.put("apkid", 10);

            String generatedSign = Md5Util.sign(params);
            String url = "https://server.example:8108/login/info?loginid="
                    + loginid + "&apkid=10&sign=" + generatedSign;

            OkHttpClient client = PayApi.getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");

            Response response = client.newCall(requestBuilder.build()).execute();
            if (response.isSuccessful()) {
                try {
                    loginInfo = JSON.parseObject(new JSONObject(response.body().string()).get("data").toString(),
                            LoginEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginInfo;
    }

    public static void uploadLoginEntity(Context context, LoginEntity loginEntity) {
        if (loginEntity == null) {
            return;
        }
        try {
            PayApi.putJson("https://server.example:8108/login", JSON.toJSONString(loginEntity));
        } catch (Exception e) {
        }
    }

    public static void uploadLogin(Context context, LoginEntity loginEntity, int type) {
        new LoginEntity();
        if (loginEntity == null) {
            return;
        }
        try {
            PayApi.putJson("https://server.example:8108/login", JSON.toJSONString(loginEntity));
            uploadLoginHistory(context, loginEntity.getUid(), loginEntity.getLoginid(), loginEntity.getPhonenum(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean sendSmsCode(String phoneNumber) {
        boolean success = false;
        try {
            HashMap<String, Object> params = new HashMap<>();
            String dailyKey = Md5Util.md5(DateUtils.formatDate(new Date(), "yyyyMMdd") + "YOUR_SMS_KEY_SALT");
            params.put("apkId", 10);
            params.put("mobileNum", phoneNumber);
            params.put("key", dailyKey);

            String generatedSign = Md5Util.sign(params);
            String url = "https://server.example:8108/aac/sms/sendcode?apkId=10&mobileNum="
                    + phoneNumber + "&key=" + dailyKey + "&sign=" + generatedSign;

            OkHttpClient client = PayApi.getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");

            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject json = new JSONObject(response.body().string());
            success = Boolean.parseBoolean(json.get("data").toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success;
    }

    public static boolean checkSmsCode(String phoneNumber, String smsCode) {
        boolean success = false;
        try {
            HashMap<String, Object> params = new HashMap<>();
            String dailyKey = Md5Util.md5(DateUtils.formatDate(new Date(), "yyyyMMdd") + "YOUR_SMS_KEY_SALT");
            params.put("apkId", 10);
            params.put("phoneNumber", phoneNumber);
            params.put("smsCode", smsCode);
            params.put("key", dailyKey);

            String generatedSign = Md5Util.sign(params);
            String url = "https://server.example:8108/aac/sms/checkcode?apkId=10&phoneNumber="
                    + phoneNumber + "&smsCode=" + smsCode + "&key=" + dailyKey + "&sign=" + generatedSign;

            OkHttpClient client = PayApi.getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("Connection", "keep-alive");

            Response response = client.newCall(requestBuilder.build()).execute();
            JSONObject json = new JSONObject(response.body().string());
            success = Boolean.parseBoolean(json.get("data").toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success;
    }

    public static LoginEntity loadLoginInfo() {
        LoginEntity loginEntity = null;
        try {
            String name = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
            boolean isLogin = KvStoreFacade.getBoolean(name);
            if (isLogin) {
                String json = KvStoreFacade.getStringOrEmpty(name);
                loginEntity = JSON.parseObject(json, LoginEntity.class);
            }
        } catch (Exception e) {
        }
        return loginEntity;
    }

    public static boolean clearLoginInfo() {
        try {
            String name = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
            boolean isLogin = KvStoreFacade.getBoolean(name);
            if (isLogin) {
                KvStoreFacade.remove(name);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
