/*
 * Checks that RepairPermissionManageActivity's camera row reflects the camera permission when the
 * screen is created. When the permission is granted, the row shows the details label, and a tap
 * starts the app details settings for result with request code 2873 and without
 * FLAG_ACTIVITY_NEW_TASK. When it is denied, the row shows the closed label and a tap starts
 * nothing.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RepairPermissionManageActivityTest {

    private RepairPermissionManageActivity start() {
        // Each call builds a new instance, so the row is set up under the permission state current
        // at that moment.
        return Robolectric.buildActivity(RepairPermissionManageActivity.class, new Intent()).setup().get();
    }

    @Test
    public void grantedCameraIsOpenAndATapStartsItsSettingsDeniedIsClosed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RepairPermissionManageActivity a = start();
        TextView camera = a.findViewById(R.id.cameraOpen);
        assertEquals(a.getString(R.string.Click_for_details), camera.getText().toString());
        camera.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(2873, started.requestCode);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.intent.getAction());
        // Masking with FLAG_ACTIVITY_NEW_TASK gives 0 only if that flag is not set.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // A new screen is built after denying, so its label is computed under the denied state.
        a = start();
        camera = a.findViewById(R.id.cameraOpen);
        assertEquals(a.getString(R.string.permission_closed), camera.getText().toString());
        camera.performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
