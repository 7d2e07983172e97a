/* Stand-in for the Aliyun phone-number auth SDK's PnsReporter: its log switch. */
package com.mobile.auth.gatewayauth;

import android.util.Log;

public class PnsReporter {
    private boolean loggerEnable = true;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    void log(String message) {
        if (loggerEnable) Log.i("PhoneNumberAuth", message);
    }
}
