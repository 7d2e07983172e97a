/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android). The served SDK's
 * classes carry no stackmap frames and fail the JVM's bytecode verifier under Robolectric, so the
 * members the app calls are written here, and the SDK is not on the build.
 */
package com.tencent.mm.opensdk.constants;

/** The command types of WeChat's requests and responses. */
public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
    int COMMAND_OPEN_CUSTOMER_SERVICE_CHAT = 37;
}
