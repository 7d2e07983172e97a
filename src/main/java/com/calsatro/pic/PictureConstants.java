package com.calsatro.pic;

/** Settings of the preview screen. */
public final class PictureConstants {
    /** Whether the preview stays open after handing its selection back. */
    public static boolean stayOnPreview;

    /**
     * Holds only static state and is never instantiated.
     */
    private PictureConstants() {
    }
}
