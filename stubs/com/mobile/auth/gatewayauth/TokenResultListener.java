/* Stand-in for the Aliyun phone-number auth SDK's TokenResultListener (the SDK is not served). */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
