package app.util;

public class LogUtils {
    /**
     * Intentionally empty; arguments are still evaluated by callers.
     */
    public static void logDebug(String str, String str2, Object... objArr) {
    }

    public static void logInfo(String str, String str2, Object... objArr) {
    }

    public static void logError(String str, String str2, Object... objArr) {
    }
}
