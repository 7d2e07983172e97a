/*
 * Drives user login: a one-click phone login through PhoneNumberAuthHelper, with the SMS
 * verification screen as fallback. The flow then resolves the phone number through PayApi, syncs
 * the login record to the server, caches it as JSON in the key-value store and posts an event.
 * checkLoginStatus must run first: on its own thread it fetches the secret, calls initAuthHelper
 * and creates authTask. Until that is done, oneClickLogin sees authTask null and opens the SMS
 * screen. State is kept in plain public fields that the background threads write and the caller's
 * thread reads. Static helpers build the entities, call the login, history and SMS endpoints, and
 * load or clear the cached login.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.R;
import com.calsatro.pic.SmsVerifyCodeLoginActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LoginEntity;
import com.calsatro.pic.entity.LoginHistory;
import com.mobile.auth.gatewayauth.ActivityResultListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.nirvana.tools.core.ComponentSdkCore;

import app.picture.dialog.CustomDialog;
import app.picture.task.AuthTask;
import b.c.a.rxbus.EventBus;
import b.c.a.threading.BackgroundTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginManager {

    /**
     * Null until the thread started by checkLoginStatus has called initAuthHelper.
     */
    public PhoneNumberAuthHelper authHelper;
    public TokenResultListener initListener;
    /**
     * Replaced on each oneClickLogin call and detached from the helper after a success or failure
     * callback.
     */
    public TokenResultListener loginListener;
    public CustomDialog loadingDialog = null;
    public AuthTask authTask;
    /**
     * Prefixed key of the cached login JSON, recomputed by every method that writes it.
     */
    public String loginedInfo;
    /**
     * Starts true. It is set false when the secret is blank, when initialisation throws, or when
     * the environment check reports failure. Once false, every later oneClickLogin goes straight
     * to the SMS screen.
     */
    public boolean oneClickEnabled = true;
    /**
     * Token from the last successful one-click attempt, handed to autoLoginWithPhone.
     */
    public String token;

    public void accelerateLoginPage(int time) {
        // Pre-warms the login page with the given timeout; both results are ignored.
        authHelper.accelerateLoginPage(time, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {

            }

            @Override
            public void onTokenFailed(String s, String s1) {

            }
        });
    }

    /*初始化授权*/
    public void initAuthHelper(final String secret, final Activity activity) {
        // Receives the result of checkEnvAvailable below; only the code 600024 triggers a 5000 ms
        // pre-warm.
        initListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600024".equals(tokenRet.getCode())) {
                        accelerateLoginPage(5000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                oneClickEnabled = false;
            }
        };
        // The secret must be set before checkEnvAvailable runs, and the check reports back through
        // initListener.
        authHelper = PhoneNumberAuthHelper.getInstance(activity, initListener);
        authHelper.getReporter().setLoggerEnable(false);
        //认证秘钥
        authHelper.setAuthSDKInfo(secret);
        //EnvCheck
        //检测当前的网络环境是否可用
        authHelper.checkEnvAvailable(2);
        authHelper.setActivityResultListener(new ActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only request code 0 produces the toast; other results are ignored.
                if (requestCode == 0) {
                    Toast.makeText(activity, "onActivityResult test", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void oneClickLogin(final Context context, final Activity activity, int timeOut, final String className) {
        try {
            // Falls back to SMS login when one-click is disabled or initialisation has not yet
            // produced authTask.
            if (!this.oneClickEnabled || authTask == null) {
                startSmsLogin(activity, context, className);
                return;
            }
            // authTask is started before the token request is issued.
            authTask.start();
            loginListener = new TokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    dismissLoading();
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        if ("600001".equals(tokenRet.getCode())) {

                        }
                        // On 600000 the token goes to autoLoginWithPhone, which works on a
                        // background thread. The listener is detached so later callbacks cannot
                        // repeat the login.
                        if ("600000".equals(tokenRet.getCode())) {
                            token = tokenRet.getToken();
                            autoLoginWithPhone(context, token, className);
                            authHelper.setAuthListener(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    dismissLoading();
                    authHelper.hideLoginLoading();
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        // Any code other than 700000 opens the SMS screen with request code 2860;
                        // with 700000 the page is only closed.
                        if ("700000".equals(tokenRet.getCode())) {

                        } else {
                            Bundle bd = new Bundle();
                            bd.putString("CLASS_NAME", className);
                            Intent intent = new Intent(activity, SmsVerifyCodeLoginActivity.class);
                            intent.putExtras(bd);
                            activity.startActivityForResult(intent, 2860);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached on every failure, even after a parse exception, so the page is
                    // always closed and the listener detached.
                    authHelper.quitLoginPage();
                    authHelper.setAuthListener(null);
                }
            };
            authHelper.setAuthListener(loginListener);
            authHelper.getLoginToken(ComponentSdkCore.getApplicationContext(), timeOut);
            // The loading dialog is created after the token request starts; either callback
            // dismisses it through dismissLoading.
            loadingDialog = DialogHelper.showLoadingDialog(context, activity, context.getString(R.string.loading));

        } catch (Exception e) {
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public void startSmsLogin(Activity activity, Context context, String className) {
        try {
            // Detaches any pending one-click listener so that a late callback cannot run after the
            // switch to SMS.
            if (authHelper != null) authHelper.setAuthListener(null);
            Bundle bd = new Bundle();
            bd.putString("CLASS_NAME", className);
            Intent intent = new Intent(activity, SmsVerifyCodeLoginActivity.class);
            intent.putExtras(bd);
            // Same extras and request code as the one-click failure path, so the caller's
            // onActivityResult handles both cases alike.
            activity.startActivityForResult(intent, 2860);
        } catch (Exception e) {
        }
    }

    public void autoLoginWithPhone(final Context context, final String token, final String className) {
        // getMobile is a network call, so it runs off the caller's thread.
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String phoneNumber = PayApi.getMobile(token);
                    // Only a non-blank, 11-character number is saved; any other value just closes
                    // the login page.
                    if (!StringUtil.isBlank(phoneNumber) && phoneNumber.length() == 11) {//手机号
                        saveLoginEntity(context, phoneNumber, "", "", 1, className);
                        authHelper.quitLoginPage();
                    } else {
                        authHelper.quitLoginPage();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Looks up the server record for openId. If one exists it is marked status 1, its edit time is
     * updated, and the phone is set when openId is a mobile number; it is then PUT together with a
     * history entry. If none exists, a new record with a random id is POSTed through saveLogin.
     * Either way the result is cached locally and event 2861 is posted.
     */
    public void saveLoginEntity(Context context, String openId, String unionId, String headUrl, int type, String className) {
        try {
            loginedInfo = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
            LoginEntity loginEntity = fetchLoginInfo(openId);
            if (loginEntity != null) {
                loginEntity.setStatus(1);
                Date date = new Date();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                loginEntity.setEditTime(sdf.format(date));
                if (PhoneUtils.isMobileNumber(openId))
                    loginEntity.setPhonenum(openId);
                uploadLogin(context, loginEntity, type);
            } else {
                int loginId = generateRandomId();
                if (type == 1) {//手机号
                    // Masks the middle four digits: "13812345678" becomes "138****5678", which is
                    // passed as the nickname argument.
                    String mobile = openId.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    loginEntity = saveLogin(ComponentSdkCore.getApplicationContext(), loginId, openId, openId, "", mobile, type);
                } else if (type == 2) {
                    loginEntity = saveLogin(ComponentSdkCore.getApplicationContext(), loginId, openId, "", unionId, headUrl, type);
                }

            }
            String loginjson = JSON.toJSONString(loginEntity);
            // The same key that holds the JSON is read with getBoolean as the logged-in check,
            // here and in loadLoginInfo and clearLoginInfo.
            if (KvStoreFacade.getBoolean(loginedInfo)) {
                KvStoreFacade.remove(loginedInfo);
            }
            KvStoreFacade.putString(loginedInfo, loginjson);
            // The event carries className so that the receiver can tell which screen started the
            // login.
            EventEntity event = new EventEntity(2861, className, "");
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a cached login: if loadLoginInfo returns null, getLoginid throws, the catch logs it
     * and nothing is saved. The server copy is refreshed with the new number and PUT when found;
     * otherwise the cached copy is written back unchanged.
     */
    public void updatePhoneNumber(Context context, String phoneNumber, String className) {
        try {
            loginedInfo = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
            final LoginEntity logEntity = loadLoginInfo();
            LoginEntity newLogEntity = fetchLoginInfo(logEntity.getLoginid());
            if (newLogEntity != null) {
                Date date = new Date();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                newLogEntity.setEditTime(sdf.format(date));
                newLogEntity.setPhonenum(phoneNumber);
                uploadLoginEntity(context, newLogEntity);
            }
            String loginjson = JSON.toJSONString(newLogEntity != null ? newLogEntity : logEntity);
            if (KvStoreFacade.getBoolean(loginedInfo)) {
                KvStoreFacade.remove(loginedInfo);
            }
            KvStoreFacade.putString(loginedInfo, loginjson);
            EventEntity event = new EventEntity(2861, className, "");
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取认证秘钥并初始化一键登录，秘钥为空时关闭一键登录
     */
    public void checkLoginStatus(final Activity activity) {
        // A raw thread keeps getSecret, a network call, off the calling thread; one-click stays
        // disabled until the secret arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    loginedInfo = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
                    String secret = PayApi.getSecret();
                    if (StringUtil.isBlank(secret)) {
                        oneClickEnabled = false;
                        return;
                    }
                    initAuthHelper(secret, activity);
                    authTask = AuthTask.create(6, activity, authHelper);
                } catch (Exception e) {
                    oneClickEnabled = false;
                }
            }
        }).start();

    }

    public static int generateRandomId() {
        // Math.random()*9+1 lies in [1,10), so value lies in [100000000, 1000000000). A draw of
        // 0.5 gives 5.5, then 550000000, then "1550000000", so ids have ten digits starting with 1
        // and fit in an int.
        double value = 100000000 * (Math.random() * 9.0 + 1.0);
        String digits = String.valueOf((int) value);
        int id = Integer.parseInt("1" + digits);
        return id;
    }

    /**
     * Uses fixed values for apkid (10), phoneOs (0), status (1) and isdel (0); the create and edit
     * times are the same instant.
     */
    public static LoginEntity buildLoginEntity(Context context, int uid, String loginid, String phoneNumber,
                                                      String avartarUrl, String nickname, int type) {
        LoginEntity loginEntity = new LoginEntity();
        try {
            Date now = new Date();
            SimpleDateFormat formatForDateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            loginEntity.setUid(uid);
            loginEntity.setLoginid(loginid);
            // The hash input is the uid followed directly by the loginid, e.g. 1550000000 and
            // "13812345678" give "155000000013812345678".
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
        // A blank id gives "" without hashing.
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
            // The entity is POSTed before its history; an IOException from the first post also
            // skips the history upload, and the built entity is still returned.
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

            // Adds device, brand, model and OS version, plus the app version and channel from
            // AppInfoUtils, to the same fields the login entity carries.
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

    /**
     * Returns null on a non-success status, on a body without a parsable "data" object, or on any
     * exception; despite its throws clause, every exception is caught here.
     */
    public static LoginEntity fetchLoginInfo(String loginid) throws IOException {
        LoginEntity loginInfo = null;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("loginid", loginid);
            params.put("apkid", 10);

            // The signature covers the same loginid and apkid that go into the query string.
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
                    // On success, body().string() reads the whole body and closes it, so only the
                    // non-success path needs an explicit close.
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

    /**
     * Only PUTs the entity, with no history entry, and swallows every exception; a null entity is
     * ignored.
     */
    public static void uploadLoginEntity(Context context, LoginEntity loginEntity) {
        if (loginEntity == null) {
            return;
        }
        try {
            PayApi.putJson("https://server.example:8108/login", JSON.toJSONString(loginEntity));
        } catch (Exception e) {
        }
    }

    /**
     * Like uploadLoginEntity but also records a history entry with the given type.
     */
    public static void uploadLogin(Context context, LoginEntity loginEntity, int type) {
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
            // The key is the MD5 of the day's yyyyMMdd date joined to a fixed salt, so it changes
            // every calendar day.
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
            // parseBoolean returns true only for the text "true" in any case; any other value, or
            // any exception, gives false.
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
            // This endpoint uses the parameter name phoneNumber where sendSmsCode uses mobileNum,
            // and the signature covers both the code and the key.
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

    /**
     * Returns null when no login is cached or when parsing fails.
     */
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

    /**
     * Returns true only when an entry was present and has been removed.
     */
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
