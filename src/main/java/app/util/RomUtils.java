package app.util;

import android.os.Build;

import java.util.Locale;

/** The phone maker's system, named as the code's switches expect (MIUI, EMUI, VIVO, OPPO ...). */
public class RomUtils {

    /**
     * Null until init runs; getRomName fills it on first use.
     */
    public static String romName;

    /** Reads the maker from Build.MANUFACTURER. */
    public static void init() {
        // Locale.ROOT keeps upper-casing independent of the device language, e.g. "Xiaomi" becomes
        // "XIAOMI" and then "MIUI"; a null maker becomes "NULL".
        String maker = String.valueOf(Build.MANUFACTURER).toUpperCase(Locale.ROOT);
        switch (maker) {
            case "XIAOMI":
            case "REDMI":
                romName = "MIUI";
                break;
            case "HUAWEI":
                romName = "EMUI";
                break;
            case "MEIZU":
                romName = "FLYME";
                break;
            case "360":
                romName = "QIKU";
                break;
            case "LEECO":
                romName = "LETV";
                break;
            default:
                // HONOR, VIVO, OPPO, ONEPLUS, REALME, SMARTISAN, COOLPAD, LENOVO, ZTE, QIKU, LETV ...
                romName = maker;
        }
    }

    public static String getRomName() {
        if (romName == null) {
            init();
        }
        return romName;
    }
}
