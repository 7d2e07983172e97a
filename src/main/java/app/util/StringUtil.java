/*
 * Groups small text and UI helpers: a prefixed label with a shrunk tail, marking today's
 * accessibility run as done, placing a compound drawable, a clamping substring, a blank check and
 * picking a cache folder name. The accessibility helpers key off the shared
 * AccessibilityState.type code. They map "11", "12", "20", "30" and "50" to separate keys or
 * folders.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.calsatro.pic.R;

import java.util.Date;

import app.core.common.config.AccessibilityState;
import app.config.AppConfig;

public class StringUtil {
    public static void setLabelText(TextView txt, int labelType) {
        // The old text is trimmed before it is appended, so surrounding spaces are lost. A repeat
        // call adds the prefix again onto the already prefixed text.
        String oldTxt = txt.getText().toString().trim();
        String labelTypeTxt = "";
        if (labelType == AppConfig.getLabelType()) {
            labelTypeTxt = txt.getContext().getString(R.string.bottom_title_text1);
        } else {
            labelTypeTxt = txt.getContext().getString(R.string.bottom_title_text);
        }
        labelTypeTxt += oldTxt;
        Spannable sp = new SpannableString(labelTypeTxt);
        // The span covers only the appended old text, from total length minus old length up to the
        // end, so the prefix keeps full size; for example a 3-character prefix plus "12" spans 3
        // to 5.
        sp.setSpan(new RelativeSizeSpan(0.8f)
                , labelTypeTxt.length() - oldTxt.length(),
                labelTypeTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(sp);
    }


    public static void markAccessibilityDone() {
        String mType = AccessibilityState.type;
        if (isBlank(mType)) {
            return;
        }
        String today = DateUtils.format(new Date(), "yyyyMMdd");
        // Each known type code maps to a key ending in today's yyyyMMdd date, so the mark starts
        // afresh each day; an unknown code passes "" to prefixKey.
        mType = KvStoreFacade.prefixKey(mType.equals("11") ? "ACCESSIBILITY_COMPLETE" + today : mType.equals("20") ? "ACCESSIBILITY_COMPLETE_VIDEO" + today : mType.equals("50") ? "ACCESSIBILITY_COMPLETE_FILE" + today : mType.equals("30") ? "ACCESSIBILITY_COMPLETE_AUDIO" + today : mType.equals("12") ? "ACCESSIBILITY_COMPLETE_WXQQ_IMAGE" + today : "");
        // The value is written only when getBoolean reports false for the key.
        if (!KvStoreFacade.getBoolean(mType)) {
            KvStoreFacade.putString(mType, "done");
        }
    }

    public static void setCompoundDrawable(TextView textView, Drawable drawable, int index) {
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Index 0 places the drawable on the left, 1 on top, 2 on the right, and any other value
        // at the bottom.
        if (index == 0) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else if (index == 1) {
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if (index == 2) {
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            textView.setCompoundDrawables(null, null, null, drawable);
        }
    }


    /**
     * Negative indexes count back from the end, then both are clamped into [0, length] with start
     * never past end, so the substring call stays in bounds. For example ("abc", 0, -1) gives
     * "ab", ("abc", 2, 10) gives "c", and ("abc", 5, 1) gives "". A null input returns null.
     */
    public static String safeSubstring(String myString, int startIndex, int endIndex) {
        if (myString == null) return null;
        if (endIndex < 0) endIndex = myString.length() + endIndex;
        if (startIndex < 0) startIndex = myString.length() + startIndex;
        endIndex = endIndex > myString.length() ? myString.length() : endIndex;
        startIndex = startIndex > endIndex ? endIndex : startIndex;
        startIndex = startIndex < 0 ? 0 : startIndex;
        endIndex = endIndex < 0 ? 0 : endIndex;
        return myString.substring(startIndex, endIndex);
    }

    public static boolean isBlank(String str) {
        if (str == null) return true;
        if (str.isEmpty()) return true;
        // trim strips only characters up to U+0020, so other Unicode whitespace still counts as
        // content.
        if (str.trim().equals("")) return true;
        return false;
    }

    public static String getCacheDirName() {
        String cacheDirName = "cacheFile";
        try {
            // A null type throws here and is caught, leaving the default "cacheFile"; codes other
            // than the five listed also get "cacheFile".
            if (AccessibilityState.type.equals("11")) {
                cacheDirName = "cacheFile";
            } else if (AccessibilityState.type.equals("12")) {
                cacheDirName = "wxgallery";
            } else if (AccessibilityState.type.equals("30")) {
                cacheDirName = "audios";
            } else if (AccessibilityState.type.equals("50")) {
                cacheDirName = "files";
            } else if (AccessibilityState.type.equals("20")) {
                cacheDirName = "videos";
            }
        } catch (Exception e) {
        }
        return cacheDirName;
    }

}
