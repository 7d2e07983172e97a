package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.picture.dialog.CustomDialog;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    public static class Screen {
        final List<EventEntity> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void eventBus(EventEntity event) {
            events.add(event);
        }
    }

    @Test
    public void twoButtonDialogConfirmPostsPaymentRequestWithTheTag() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        try {
            DialogHelper.showTwoButtonDialog(activity, activity, "used up", "later", "buy", "Repair");
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_helper_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(screen.events.isEmpty());

            DialogHelper.showTwoButtonDialog(activity, activity, "used up", "later", "buy", "Repair");
            dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_helper_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(1, screen.events.size());
            assertEquals(2851, screen.events.get(0).what);
            assertEquals("Repair", screen.events.get(0).attach);
        } finally {
            EventBus.getDefault().unregister(screen);
        }
    }

    @Test
    public void mobileNumbers() {
        assertTrue(PhoneUtils.isMobileNumber("13912345678"));
        assertTrue(PhoneUtils.isMobileNumber("19912345678"));
        assertFalse(PhoneUtils.isMobileNumber("12912345678"));
        assertFalse(PhoneUtils.isMobileNumber("1391234567"));
        assertFalse(PhoneUtils.isMobileNumber("oX2a-unionid"));
    }

    @Test
    public void romNameFromTheMaker() {
        ShadowBuild.setManufacturer("Xiaomi");
        RomUtils.init();
        assertEquals("MIUI", RomUtils.getRomName());
        ShadowBuild.setManufacturer("vivo");
        RomUtils.init();
        assertEquals("VIVO", RomUtils.getRomName());
        RomUtils.romName = null;
    }

    @Test
    public void cameraPermissionGrantedOrDenied() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionUtil.isCameraAvailable(app));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.isCameraAvailable(app));
    }
}
