package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** Screen size and unit conversion. */
public class ScreenUtil {

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: 2 dp at density 2.75 is
        // 5.5, giving 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Shows the activity full screen, without the status bar. */
    public static void setupScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
