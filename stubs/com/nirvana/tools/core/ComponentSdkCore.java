/* Stand-in for the Aliyun SDKs' ComponentSdkCore (not served): the running application's context. */
package com.nirvana.tools.core;

import android.content.Context;

public class ComponentSdkCore {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
