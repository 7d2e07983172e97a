package com.alipay.sdk.m.y;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class j {
    /**
     * Returns a code for the active connection: a.a when there is no context or no active
     * network, a.b for mobile, a.c for Wi-Fi, and a.d for Wi-Fi when the SIM check, the
     * permission and mobile data all pass.
     */
    public static String a(Context context) {
        String networkType = a.a;
        if (context == null) {
            return networkType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return networkType;
        }
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            networkType = a.b;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            networkType = a.c;
            try {
                // Any SIM state other than SIM_STATE_ABSENT counts as having a SIM card here.
                int hasSimCard = TelephonyManager.SIM_STATE_ABSENT != ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() ? 1 : 0;
                int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                // getMobileDataEnabled is hidden, so it is read via reflection
                Method declaredMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                declaredMethod.setAccessible(true);
                Boolean mobileDataEnabled = (Boolean) declaredMethod.invoke(connectivityManager);
                // All three checks must hold; if reflection throws, the catch keeps the result at
                // a.c.
                if (hasSimCard != 0 && hasPermission != 0 && mobileDataEnabled) {
                    networkType = a.d;
                }
            } catch (Throwable th) {
                g.a(th);
            }
        }
        return networkType;
    }

    /**
     * These are mutable static strings, so a change made anywhere alters every later result of
     * j.a. The SDK's own code reads them under this class's name too (com.alipay.sdk.m.b0.a reads
     * j$a.a), so this class replaces the SDK's j$a together with j.
     */
    public static class a {
        public static String a = "0";
        public static String b = "1";
        public static String c = "2";
        public static String d = "3";
    }
}
