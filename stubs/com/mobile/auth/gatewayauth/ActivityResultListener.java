/* Stand-in for the Aliyun phone-number auth SDK's ActivityResultListener (the SDK is not served). */
package com.mobile.auth.gatewayauth;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
