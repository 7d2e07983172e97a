/*
 * Turns a character range of a TextView into an underlined link. addLinkSpan attaches the span
 * that createLinkSpan builds. A click is ignored when ClickGuard reports a fast repeat. Otherwise
 * it starts an ACTION_VIEW activity for the URL, then passes the currently selected text to
 * copyToClipboard, which stores it and shows a centered toast through ToastUtils.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class LinkUtils {

    /**
     * The view's text must already be Spannable, or the cast throws. start and end follow
     * setSpan's rules, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link.
     */
    public static void addLinkSpan(final Context context, final TextView textView, int start, int end, final String url) {
        ((Spannable) textView.getText()).setSpan(createLinkSpan(context, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHighlightColor(ResourceUtils.getColor(context, 2131099844));
    }

    public static ClickableSpan createLinkSpan(final Context context, final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String selectedText;
                if (!ClickGuard.isFastClick()) {
                    TextView textView = (TextView) view;
                    int selectionStart = textView.getSelectionStart();
                    int selectionEnd = textView.getSelectionEnd();
                    try {
                        // If the selection indices are out of range for subSequence, the catch
                        // falls back to an empty string, and that empty string is what gets
                        // copied.
                        selectedText = textView.getText().subSequence(selectionStart, selectionEnd).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectedText = "";
                    }
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Copying runs only after startActivity returns. If no activity handles
                        // the URI, the exception skips the copy and is printed.
                        LinkUtils.copyToClipboard(context, selectedText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                try {
                    // Because super is not called, ClickableSpan's default link color is not
                    // applied, so the only change made to the paint is the underline.
                    textPaint.setUnderlineText(true);
                } catch (Exception unused) {
                }
            }
        };
    }

    /**
     * The cast needs the legacy android.text.ClipboardManager, which is what
     * getSystemService(Context.CLIPBOARD_SERVICE) returns on current platforms as a subclass.
     */
    public static void copyToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        // The toast text is a string resource looked up on the same context.
        ToastUtils.showCenteredToast(context, context.getString(2131820583));
    }
}
