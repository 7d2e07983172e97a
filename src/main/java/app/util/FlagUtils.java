/*
 * Three boolean setters with empty bodies, so calling any of them has no effect.
 */
package app.util;

public class FlagUtils {
    public static void setFlagOne(boolean z) {
    }

    public static void setFlagTwo(boolean z) {
    }

    public static void setFlagThree(boolean z) {
    }
}
