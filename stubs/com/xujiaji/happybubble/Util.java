/*
 * Stand-in for com.xujiaji.happybubble.Util of the HappyBubble library (not served here):
 * only the dp-to-pixel conversion the app calls.
 */
package com.xujiaji.happybubble;

import android.content.Context;

public class Util {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
