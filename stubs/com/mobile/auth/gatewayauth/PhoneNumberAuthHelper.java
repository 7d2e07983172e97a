/*
 * Stand-in for the Aliyun phone-number auth SDK's PhoneNumberAuthHelper (the SDK is not served).
 * One-click sign-in needs the mobile operator's gateway, which this device does not have: the
 * environment check and every token request fail, answered later on the main thread as the SDK
 * does, so the app takes its SMS fallback.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private final PnsReporter reporter = new PnsReporter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private ActivityResultListener activityResultListener;
    private AuthUIConfig authUIConfig;
    private String authSDKInfo;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void checkEnvAvailable(int type) {
        fail("600008", "no mobile operator gateway on this device");
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        main.post(() -> listener.onTokenFailed("", result("600008", "no mobile operator gateway on this device")));
    }

    public void getLoginToken(Context context, int timeout) {
        fail("600011", "no token: no mobile operator gateway on this device");
    }

    public void hideLoginLoading() {
        reporter.log("hide login loading");
    }

    public void quitLoginPage() {
        reporter.log("quit login page");
    }

    private void fail(String code, String msg) {
        reporter.log(code + " " + msg);
        final TokenResultListener target = listener;
        final String ret = result(code, msg);
        if (target != null) main.post(() -> target.onTokenFailed(ret));
    }

    private static String result(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
