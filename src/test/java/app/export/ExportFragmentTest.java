/*
 * Robolectric tests that launch PictureMainActivity against LocalServer and drive its home
 * ExportFragment. They cover the first-run agreement dialog, the parcel form of the registered
 * user, the storage-permission path from the menu grid, the grid after its view is rebuilt, and
 * the export popup. Before each test the server is started and reset. After each test the
 * "phone_init_finish10" key is removed, because a stored "finish" value is what lets a launch go
 * straight to the home screen without the agreement. launch and home are used in that order: home
 * needs an activity that launch has already set up and idled.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import app.util.KvStoreFacade;
import app.util.PermissionNames;

import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.R;
import com.calsatro.pic.entity.User;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExportFragmentTest {

    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10"); // prefs are kept in a static cache between tests
    }

    @Before
    public void server() {
        // reset empties the server's records, so counts such as users().size() reflect only this
        // test's requests.
        LocalServer.start();
        LocalServer.get().reset();
    }

    private static PictureMainActivity launch() {
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        // setup only runs the lifecycle; idling the main looper runs work posted during it, so
        // dialogs and fragment views exist before the caller looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ExportFragment home(PictureMainActivity activity) {
        // The cast assumes the default tab puts an ExportFragment in main_fragment_container; any
        // other fragment there throws ClassCastException.
        return (ExportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Test
    public void agreementOnFirstRunRegistersTheUserOnAgree() throws Exception {
        KvStoreFacade.remove("phone_init_finish10"); // an earlier test may have agreed
        PictureMainActivity activity = launch();
        // getLatestDialog returns the most recently shown dialog, here the agreement raised by a
        // first launch.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        // Refusing does not close the agreement; it opens an exit dialog on top, and cancelling
        // that leaves the agreement still showing underneath.
        agreement.findViewById(R.id.refuseButton).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && exit.findViewById(R.id.exitButton) != null);
        exit.findViewById(R.id.cancelButton).performClick();
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.agreeButton).performClick();
        // Agreeing registers the user on the fragment's executor; awaitTermination blocks until
        // that executor has terminated or 10 seconds pass, giving the request time to reach
        // LocalServer.
        home(activity).executor.awaitTermination(10, TimeUnit.SECONDS);
        assertFalse(agreement.isShowing());
        assertEquals("finish", KvStoreFacade.getStringOrEmpty("phone_init_finish10"));
        // Exactly one user on the server shows that one agreement sends one registration.
        assertEquals(1, LocalServer.get().users().size());

        // With the flag now stored, a second launch shows no new dialog, so the latest dialog is
        // still the dismissed agreement.
        launch();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRegisteredUserCrossesAParcelWithoutAnId() {
        User user = User.GetUserInfo(RuntimeEnvironment.getApplication());
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start of what writeToParcel
        // wrote; without it reading begins past the data.
        parcel.setDataPosition(0);
        User back = User.CREATOR.createFromParcel(parcel);
        // The id must come back null, while apkId 10 and the phone id survive the round trip.
        assertNull(back.getId());
        assertEquals(Integer.valueOf(10), back.getApkId());
        assertEquals(user.getPhoneId(), back.getPhoneId());
    }

    @Test
    public void gridItemWithoutStoragePermissionOnlyAsksForIt() {
        // Storing "finish" skips the agreement dialog so the grid can be clicked.
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = launch();
        // MODE_ERRORED on OPSTR_MANAGE_EXTERNAL_STORAGE for this uid and package makes the app
        // lack all-files access.
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        RecyclerView grid = activity.findViewById(R.id.menu_list);
        grid.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // A second null from getNextStartedActivity proves the click started nothing besides the
        // settings screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuGridKeepsItsNineItemsWhenItsViewIsMadeAgain() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = launch();
        ExportFragment home = home(activity);
        // Detaching and then attaching rebuilds the fragment's view while keeping the same
        // fragment instance, so the grid's adapter is set up again on an existing fragment.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.menu_list);
        // The count must still be nine after the view is made a second time.
        assertEquals(9, grid.getAdapter().getItemCount());
    }

    @Test
    public void popupOpensUserAgreementAndTogglesCareMode() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = launch();
        activity.findViewById(R.id.export_button).performClick();
        // The popup is read from the fragment's popupMenu field after export_button has opened it.
        ExportMenu menu = home(activity).popupMenu;
        assertTrue(menu.isShowing());
        menu.views.optionOne.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calsatro.pic.RepairUserAgreementActivity", started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("useragree"));
        // Choosing an option dismisses the popup, which is why each later option click is preceded
        // by another export_button click.
        assertFalse(menu.isShowing());

        activity.findViewById(R.id.export_button).performClick();
        // optionNine flips the static old-care flag in PermissionNames; a second click flips it
        // back, and the label follows each state.
        menu.views.optionNine.performClick();
        assertTrue(PermissionNames.isOldCareVersion());
        assertEquals(activity.getString(2131820963), menu.getOldCareLabel());
        activity.findViewById(R.id.export_button).performClick();
        menu.views.optionNine.performClick();
        assertFalse(PermissionNames.isOldCareVersion());
        assertEquals(activity.getString(2131820965), menu.getOldCareLabel());
    }
}
