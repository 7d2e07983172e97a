package com.alipay.sdk.m.y;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class j {
    /**
     * Returns a code for the active connection: a.a when there is no context or no active
     * network, a.b for type 0, a.c for type 1, and a.d for type 1 when the SIM check, the
     * permission and mobile data all pass.
     */
    public static String a(Context context) {
        String networkType = a.a;
        if (context == null) {
            return networkType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return networkType;
        }
        int type = activeNetworkInfo.getType();
        if (type == 0) {
            networkType = a.b;
        } else if (type == 1) {
            networkType = a.c;
            try {
                // Any SIM state other than 1 counts as having a SIM card here.
                int hasSimCard = 1 != ((TelephonyManager) context.getSystemService("phone")).getSimState() ? 1 : 0;
                int hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.CHANGE_NETWORK_STATE") == 0 ? 1 : 0;
                // getMobileDataEnabled is hidden, so it is read via reflection
                Method declaredMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                declaredMethod.setAccessible(true);
                Boolean bool = (Boolean) declaredMethod.invoke(connectivityManager);
                // All three checks must hold; if reflection throws, the catch keeps the result at
                // a.c.
                if (hasSimCard != 0 && hasPermission != 0 && bool) {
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
