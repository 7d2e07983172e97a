package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {
    public static void showToast(Context context, String message) {
        // The application context keeps the toast from holding an Activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        // Centered, with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
