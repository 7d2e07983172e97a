package com.mobile.auth.gatewayauth;

/** Stand-in for the Aliyun phone-number auth SDK's PreLoginResultListener (the SDK is not served). */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
