package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {
    public static void showToast(Context context, String message) {
        // The application context keeps the toast from holding an Activity. Duration 1 is
        // LENGTH_LONG.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        // Gravity 17 is CENTER, with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
