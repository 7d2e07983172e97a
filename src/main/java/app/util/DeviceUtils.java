package app.util;

import android.content.Context;
import android.provider.Settings;

/** The id that stands for this device (and its user) on the server. */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return hashString(androidId == null ? "" : androidId);
    }

    public static String getPhoneId(Context context) {
        return getDeviceId(context);
    }

    public static int getUserId(Context context) {
        return Math.abs(getDeviceId(context).hashCode());
    }

    public static String hashString(String s) {
        return Md5Util.md5(s);
    }
}
