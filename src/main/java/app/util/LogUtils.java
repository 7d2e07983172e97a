/*
 * Three logging methods with empty bodies, so each call discards its tag, format and arguments.
 */
package app.util;

public class LogUtils {
    public static void logDebug(String tag, String format, Object... args) {
    }

    public static void logInfo(String tag, String format, Object... args) {
    }

    public static void logError(String tag, String format, Object... args) {
    }
}
