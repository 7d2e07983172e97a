/*
 * Robolectric tests for the repair screen, opened with an effect code as businessMimeType: each
 * code gets its own title, and tapping restore leads to a toast, the payment screen or the
 * preview. An image is picked by handing the screen a picker result for request 2852. setUp resets
 * the local server and clears PermissionNames.oldCareVersion, which the paid-order test waits on.
 * The screen answers asynchronously, so restoreAndWait alternates main-looper idling with sleeps
 * until something is started or a toast shows.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.util.KvStoreFacade;
import app.util.OrderUtils;
import app.util.PermissionNames;
import app.util.StoragePathUtils;

import com.calsatro.pic.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairRecoveryActivityTest {
    private RepairRecoveryActivity activity;
    /**
     * Every screen opened through open() is kept here so restartServer can destroy it, including
     * the one the paid-order test closes early.
     */
    private final List<ActivityController<RepairRecoveryActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // start() hands back the server, and reset() clears any orders and trial state a previous
        // test left on it.
        LocalServer.start().reset();
        PermissionNames.oldCareVersion = false;
    }

    @After
    public void restartServer() {
        for (ActivityController<RepairRecoveryActivity> controller : opened) {
            controller.destroy(); // off the event bus, so no screen answers a later test's events
        }
        // Brings the server back after a test such as anUnreachableServer… has stopped it, so
        // later tests find it running.
        LocalServer.start();
        PermissionNames.oldCareVersion = false;
    }

    /**
     * businessType is always "0" here; setup() runs the screen through create, start and resume
     * before it is returned.
     */
    private RepairRecoveryActivity open(String effect) {
        Intent intent = new Intent().putExtra("businessType", "0").putExtra("businessMimeType", effect);
        ActivityController<RepairRecoveryActivity> controller = Robolectric.buildActivity(RepairRecoveryActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private File pickImage() throws Exception {
        // An 8x8 PNG is written into the app's own Pictures folder, so the file can be read
        // through a file Uri.
        File image = new File(activity.getExternalFilesDir("Pictures"), "photo.png");
        image.getParentFile().mkdirs();
        BufferedImage pixels = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        pixels.setRGB(1, 1, 0x3366cc);
        ImageIO.write(pixels, "png", image);
        // Hands the file back as a successful result for request 2852, as a picker would, so the
        // screen takes it as the chosen image.
        activity.onActivityResult(2852, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return image;
    }

    /**
     * Polls for up to 200 × 50 ms, about 10 s. It returns the started intent, null as soon as a
     * toast exists when untilToast is set, or null on timeout.
     */
    private Intent restoreAndWait(boolean untilToast) throws Exception {
        activity.findViewById(R.id.restore).performClick();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null || (untilToast && ShadowToast.getLatestToast() != null)) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void eachEffectCodeSetsItsOwnTitle() {
        Set<String> titles = new HashSet<>();
        for (String code : new String[]{"13", "14", "16", "18", "19", "181", "182", "191", "192", "193"}) {
            titles.add(((TextView) open(code).findViewById(R.id.l_title)).getText().toString());
        }
        // Ten codes give ten distinct titles, so no two effect codes share a title.
        assertEquals(10, titles.size());
    }

    @Test
    public void restoreWithoutAnImageAsksForOne() {
        activity = open("13");
        activity.findViewById(R.id.restore).performClick();
        assertEquals(activity.getString(R.string.txt_nofile), ShadowToast.getTextOfLatestToast());
        // With no image picked, restore only shows the toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFreeTrialRepairsThroughTheServerAndOpensThePreview() throws Exception {
        activity = open("191");
        File image = pickImage();
        Intent preview = restoreAndWait(false);
        assertNotNull(preview);
        assertEquals(RepairPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview reads its images from the serializable "selectList" extra. The first entry
        // must lie in the app's Temp folder, decode as an image and differ byte for byte from the
        // input.
        List<LocalMedia> media = (List<LocalMedia>) preview.getSerializableExtra("selectList");
        File result = new File(media.get(0).getPath());
        assertEquals(activity.getExternalFilesDir("Temp"), result.getParentFile());
        assertNotNull(ImageIO.read(result));
        assertFalse(java.util.Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(result.toPath())));
    }

    @Test
    public void withTheTrialUsedUpOnlyAPaidOrderGoesOn() throws Exception {
        activity = open("13");
        // Two files in the "Trail" folder mark the free trial as used up, so restore asks first in
        // a dialog instead of repairing.
        File trial = new File(StoragePathUtils.getFilePath(activity, "Trail"));
        trial.mkdirs();
        Files.write(new File(trial, "1").toPath(), "1".getBytes());
        Files.write(new File(trial, "2").toPath(), "2".getBytes());
        pickImage();
        activity.findViewById(R.id.restore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_helper_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Confirming opens payment for the same effect code.
        assertEquals("13", payment.getStringExtra("businessMimeType"));

        // The first screen is destroyed before the order is placed, so only the reopened screen
        // reacts.
        opened.remove(0).destroy();
        // The order 10777 for effect "13" is submitted and then marked paid on the server.
        OrderUtils.submitOrder(activity, "10777", "0", "13", 0, 1990, "", 1);
        LocalServer.get().markPaid("10777");
        activity = open("13");
        // Waits up to 5 s for the reopened screen to set the flag that setUp cleared, before
        // picking and restoring.
        for (int i = 0; i < 100 && !PermissionNames.oldCareVersion; i++) {
            Thread.sleep(50);
        }
        pickImage();
        Intent preview = restoreAndWait(false);
        assertEquals(RepairPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void anUnreachableServerClosesTheLoadingDialogWithAToast() throws Exception {
        activity = open("13");
        pickImage();
        LocalServer.stop();
        // With the server stopped, nothing is started; a toast ends the wait.
        assertNull(restoreAndWait(true));
        assertEquals(activity.getString(R.string.txt_payment_error), ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed on failure, not left spinning.
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void anAnswerWithoutAnImageClosesTheLoadingDialogWithAToast() throws Exception {
        KvStoreFacade.remove(KvStoreFacade.prefixKey("SP_TRAIL_IMAGE_KEY")); // prefs outlive a test: a first try
        activity = open("13");
        File notAnImage = new File(activity.getExternalFilesDir("Pictures"), "note.jpg");
        notAnImage.getParentFile().mkdirs();
        Files.write(notAnImage.toPath(), "not a picture".getBytes()); // the effect service answers an error
        // This is the same pick path as pickImage, but the chosen file is text with a .jpg name.
        activity.onActivityResult(2852, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        assertNull(restoreAndWait(true));
        assertEquals(activity.getString(R.string.txt_unable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
    }
}
