package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {
    public static void showToast(Context context, String str) {
        // The application context keeps the toast from holding an Activity. Duration 1 is
        // LENGTH_LONG.
        Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    public static void showCenteredToast(Context context, String str) {
        Toast makeText = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG);
        // Gravity 17 is CENTER, with no offset.
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
    }
}
