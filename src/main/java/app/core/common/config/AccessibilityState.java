package app.core.common.config;

/** The media kind ("11", "12", "20", "30", "50") of the list being worked on; blank when none. */
public class AccessibilityState {
    /**
     * Starts blank, not null, so type.equals(...) does not throw until something assigns null.
     */
    public static String type = "";
}
