/*
 * Turns content into styled text in which each non-empty keyword with a matching colour is drawn
 * bold in that colour. highlights[i] pairs with textColor[i] by index, so a keyword at an index
 * with no colour is skipped.
 */
package app.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class HighlightUtils {

    public static SpannableStringBuilder highlightKeywords(String content, String[] highlights, int[] textColor) {
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        if (highlights != null) {
            for (int i = 0; i < highlights.length; i++) {
                String highlight = highlights[i];
                if (TextUtils.isEmpty(highlight)) continue;
                // Only the first match of each keyword is styled, because indexOf returns the
                // earliest start; for example "ab" in "abab" gets a span over 0–2 only.
                if (content.contains(highlight)) {
                    if (textColor == null) continue;
                    if (textColor.length <= i) continue;
                    int start = content.indexOf(highlight);
                    int end = start + highlight.length();
                    if (end <= start) continue;
                    if (end > content.length()) continue;
                    style.setSpan(new ForegroundColorSpan(textColor[i]), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return style;
    }
}
