package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.picture.dialog.CustomDialog;

import b.c.a.rxbus.EventBus;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.EventEntity;

/** The app's small dialogs: loading, message, and a two-button choice that posts its answer. */
public class DialogHelper {

    /** A loading dialog with the given text, shown at once. */
    public static CustomDialog showLoadingDialog(Context context, Activity activity, String message) {
        // Built on the Activity, which supplies the dialog's window. With no buttons the spinner
        // shows, and only dismissDialog closes it.
        CustomDialog dialog = create(activity, null, message, null, null);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(CustomDialog dialog) {
        // Null and already closed dialogs are ignored, so this may be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The message with one button that closes it. */
    public static void showMessage(Context context, Activity activity, String message, String buttonText) {
        create(activity, null, message, null, buttonText).show();
    }

    public static void showTitledDialog(Context context, Activity activity, String title, String message, String buttonText) {
        create(activity, title, message, null, buttonText).show();
    }

    /**
     * Cancel closes the dialog; confirm closes it and posts 2851 with the tag, so the screen
     * that showed it (the tag's owner) goes on to payment.
     */
    public static void showTwoButtonDialog(Context context, Activity activity, String message,
                                           String cancelText, String confirmText, final String tag) {
        final CustomDialog dialog = create(activity, null, message, cancelText, confirmText);
        // Replaces the closing listener that create set, so confirm both closes the dialog and
        // posts.
        dialog.findViewById(R.id.dialog_helper_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventBus.getDefault().post(new EventEntity(2851, tag, null));
            }
        });
        dialog.show();
    }

    /**
     * One layout for every kind: a null title or button text hides that view; without buttons
     * the progress spinner shows. Both buttons close the dialog.
     */
    private static CustomDialog create(Activity activity, String title, String message, String cancelText, String confirmText) {
        // Inflated without a parent because the dialog has none yet; CustomDialog sizes the window
        // instead of the layout's root params.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_helper, null);
        final CustomDialog dialog = new CustomDialog(activity, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, view, R.style.AlertDialogStyle);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        setText((TextView) view.findViewById(R.id.dialog_helper_title), title, null);
        setText((TextView) view.findViewById(R.id.dialog_helper_message), message, null);
        // Buttons get the closing listener here; a null text hides the button.
        setText((Button) view.findViewById(R.id.dialog_helper_cancel), cancelText, close);
        setText((Button) view.findViewById(R.id.dialog_helper_confirm), confirmText, close);
        // The spinner shows only when both button texts are null, so showMessage, which passes a
        // button text, shows none.
        view.findViewById(R.id.dialog_helper_progress)
                .setVisibility(cancelText == null && confirmText == null ? View.VISIBLE : View.GONE);
        return dialog;
    }

    private static void setText(TextView view, String text, View.OnClickListener listener) {
        // setText(null) leaves the text empty, and the view is hidden as well.
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setOnClickListener(listener);
    }
}
