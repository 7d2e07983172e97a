package app.util;

import android.content.Context;
import android.provider.Settings;

/** The id that stands for this device (and its user) on the server. */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return String.valueOf(getUserId(context));
    }

    public static String getPhoneId(Context context) {
        return getDeviceId(context);
    }

    /** A number made from the device's Android id; the other ids are this number as text. */
    public static int getUserId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.hashCode is fixed by the language, so the id stays the same across runs. Clearing
        // the sign bit keeps it in 0..Integer.MAX_VALUE.
        return hashString(androidId == null ? "" : androidId).hashCode() & Integer.MAX_VALUE;
    }

    public static String hashString(String s) {
        return Md5Util.md5(s);
    }
}
