/*
 * Stands in for androidx.appcompat's ContextThemeWrapper (appcompat is not served here). Glide's
 * DrawableDecoderCompat names it, and the JVM's bytecode verifier under Robolectric rejects Glide's
 * placeholder loading while the class is missing. Without the rest of appcompat Glide falls back to
 * its own drawable loading, as on a device without appcompat.
 */
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
