/*
 * Applies a locale chosen in preferences to both the application context and a given Activity.
 * applyAppLocale reads the stored value, resolves it to a Locale and calls updateLocale on each
 * context. updateLocale rewrites the Resources configuration only when the language or country
 * differs, comparing them with equalsCharSequence.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calsatro.pic.tools.Utils;

import java.util.Locale;

public class LocaleUtils {
    public static void applyAppLocale(Activity activity) {
        String localeString = Utils.getPreferences().getString("KEY_LOCALE");
        if (TextUtils.isEmpty(localeString)) {
            return;
        }
        if ("VALUE_FOLLOW_SYSTEM".equals(localeString)) {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            updateLocale(Utils.getAppContext(), locale);
            updateLocale(activity, locale);
            return;
        }
        // The stored value is a language and a country joined by a literal dollar sign, escaped
        // because split takes a regex. "zh$CN" gives two parts. "en" and "en$" each give one part,
        // because split drops the trailing empty string, so both are rejected.
        String[] split = localeString.split("\\$");
        if (split.length != 2) {
            Log.e("LanguageUtils", "The string of " + localeString + " is not in the correct format.");
            return;
        }
        Locale locale = new Locale(split[0], split[1]);
        updateLocale(Utils.getAppContext(), locale);
        updateLocale(activity, locale);
    }

    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale current = configuration.locale;
        // When the language and country already match, nothing is changed, so repeated calls do no
        // work. The variant is never compared, so two locales that differ only in variant count as
        // equal.
        if (equalsCharSequence(current.getLanguage(), locale.getLanguage()) && equalsCharSequence(current.getCountry(), locale.getCountry())) {
            return;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
        }
        // The configuration object taken from these Resources is modified and then written back
        // here, which updates the context's Resources in place.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static boolean equalsCharSequence(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int length = a.length();
        if (length != b.length()) {
            return false;
        }
        // Two Strings are compared with equals. Any other CharSequence pair goes through the
        // char-by-char loop, so a StringBuilder holding "en" equals the String "en".
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        for (int i = 0; i < length; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
