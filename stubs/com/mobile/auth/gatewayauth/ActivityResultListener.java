package com.mobile.auth.gatewayauth;

import android.content.Intent;

/** Stand-in for the Aliyun phone-number auth SDK's ActivityResultListener (the SDK is not served). */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
