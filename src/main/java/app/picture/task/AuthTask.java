package app.picture.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/** The one-click auth page of one screen: set up on the helper before a login token is asked for. */
public class AuthTask {
    public final int uiType;
    private final Activity activity;
    private final PhoneNumberAuthHelper helper;

    private AuthTask(int uiType, Activity activity, PhoneNumberAuthHelper helper) {
        this.uiType = uiType;
        this.activity = activity;
        this.helper = helper;
    }

    public static AuthTask create(int uiType, Activity activity, PhoneNumberAuthHelper helper) {
        return new AuthTask(uiType, activity, helper);
    }

    /** Shows the auth page in the screen's current orientation. */
    public void start() {
        // Read once at start, so the page keeps the orientation the screen had then. The sensor
        // variants still let it turn between the two landscape or the two portrait sides.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        helper.setAuthUIConfig(new AuthUIConfig.Builder().setScreenOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT).create());
    }
}
