/*
 * Static shortcuts to the App singleton, its application context and the default PrefsStore, so
 * code without a Context can reach them.
 */
package com.calsatro.pic.tools;

import android.content.Context;

import app.util.PrefsStore;

import com.calsatro.pic.App;

/** The running application and its default preferences. */
public final class Utils {
    public static App getApp() {
        return App.getInstance();
    }

    public static Context getAppContext() {
        return getApp().getApplicationContext();
    }

    public static PrefsStore getPreferences() {
        return PrefsStore.getDefault();
    }
}
