/*
 * Tests PictureMainActivity's tab switching, the home entries and grid cell that start other
 * screens, the folder-grant flow leading to the picture selector, and order listing after a paid
 * checkout. Every test stores "finish" under the same key before building the main screen, and
 * forgetAgreement removes it after each test. StorageDocuments is registered as the external
 * storage documents provider, so granted tree URIs resolve to real files under Robolectric's
 * external storage directory. Order and media loading finish asynchronously, so listsOrders and
 * wechatPicker's loop sleep and drain the main looper until the expected counts appear.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.PriceConfig;
import app.export.ExportFragment;
import app.picture.MineFragment;
import app.picture.OrdersFragment;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.KvStoreFacade;
import app.util.SafUtils;

import com.calsatro.pic.entity.LocalMedia;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PictureMainActivityTest {

    @After
    public void forgetAgreement() {
        // Runs after every test so a later test starts without the stored value.
        KvStoreFacade.remove("phone_init_finish10"); // prefs are kept in a static cache between tests
    }

    /**
     * Returns the first visible fragment in the manager's order, or null if none is visible, so
     * each assertion expects exactly one visible tab fragment.
     */
    private static Class<?> shown(PictureMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    @Test
    public void switchTabAndTabIdPickTheFragment() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a tab_id extra, the screen opens on ExportFragment.
        assertEquals(ExportFragment.class, shown(activity));
        activity.switchTab(0);
        assertEquals(MineFragment.class, shown(activity));
        // On the tab switchTab(0) selects, the home entries are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.home_entries).getVisibility());
        activity.switchTab(2);
        assertEquals(ExportFragment.class, shown(activity));

        Intent intent = new Intent(activity, PictureMainActivity.class).putExtra("tab_id", 1);
        // tab_id 1 opens OrdersFragment, and picture_button switches back to ExportFragment.
        PictureMainActivity orders = Robolectric.buildActivity(PictureMainActivity.class, intent).setup().get();
        assertEquals(OrdersFragment.class, shown(orders));
        orders.findViewById(R.id.picture_button).performClick();
        assertEquals(ExportFragment.class, shown(orders));
    }

    @Test
    public void homeEntriesStartTheirScreensWithExtras() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        LinearLayout entries = activity.findViewById(R.id.home_entry_list);
        // Twelve entries; the one at index 5 starts recovery with mime type "181".
        assertEquals(12, entries.getChildCount());
        entries.getChildAt(5).performClick();
        Intent recovery = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairRecoveryActivity.class.getName(), recovery.getComponent().getClassName());
        assertEquals("181", recovery.getStringExtra("businessMimeType"));
        entries.getChildAt(10).performClick();
        Intent clear = shadowOf(activity).getNextStartedActivity();
        // The entry at index 10 opens the cleaning payment with type "6" and mime type "65".
        assertEquals(RepairPaymentClearActivity.class.getName(), clear.getComponent().getClassName());
        assertTrue("6".equals(clear.getStringExtra("businessType")) && "65".equals(clear.getStringExtra("businessMimeType")));
        entries.getChildAt(11).performClick();
        // The entry at index 11 starts a screen in another package, checked by class name.
        assertEquals("com.renbetia.pic.ImageOrderComboActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's storage as its documents provider serves a granted folder: ids "primary:path". */
    public static class StorageDocuments extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A document id is "primary:" followed by a path relative to external storage; the
            // prefix is cut off to find the file.
            String id = DocumentsContract.getDocumentId(uri);
            File file = new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
            // Children URIs list the folder's files, each with id parent id + "/" + name. Any
            // other URI returns one row for the document itself. This assumes the folder exists.
            boolean children = uri.getPath().endsWith("/children");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : children ? file.listFiles() : new File[]{file}) {
                // Folders get the directory MIME type. Every other file is served as "image/jpeg"
                // whatever its extension, including note.txt.
                Map<String, Object> values = Map.of(Document.COLUMN_DOCUMENT_ID, children ? id + "/" + f.getName() : id,
                        Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg",
                        Document.COLUMN_DISPLAY_NAME, f.getName(), Document.COLUMN_SIZE, f.length(),
                        Document.COLUMN_LAST_MODIFIED, f.lastModified());
                Object[] row = new Object[projection.length];
                // Columns follow the requested projection; a column not in the map gets null.
                for (int i = 0; i < row.length; i++) {
                    row[i] = values.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Only query has behaviour. The other overrides return empty results, and onCreate
            // reports the provider ready.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The WeChat cell, its folder granted through the screens, opens the picker listing that folder's images. */
    private static PictureSelectorActivity wechatPicker() throws Exception {
        // Registered under the external storage documents authority, which the tree URI below
        // uses.
        Robolectric.setupContentProvider(StorageDocuments.class, "com.android.externalstorage.documents");
        File wechat = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm");
        wechat.mkdirs();
        // Two images and one text file, so the picker must filter out the text file.
        for (String name : new String[]{"a.jpg", "b.png", "note.txt"}) {
            Files.write(new File(wechat, name).toPath(), new byte[]{1});
        }
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.menu_list);
        // The first tap on grid cell 1 starts the dialog screen and then the folder-tree picker,
        // both for result.
        grid.getChildAt(1).performClick();
        assertEquals(PictureGlobalDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The tree URI encodes "primary:Android/data/com.tencent.mm", which StorageDocuments maps
        // onto the folder created above.
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fcom.tencent.mm");
        // Delivers the picker result with read and write grant flags, as the system would for a
        // chosen folder.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(folder).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertTrue(SafUtils.hasAccessForPath(activity, "com.tencent.mm"));
        // With access now held, the same cell opens the picture selector.
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        PictureSelectorActivity list = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
        // Waits up to 100 × 50 ms for two media items, then returns either way. Callers assert on
        // the result.
        for (int i = 0; i < 100 && list.medias.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void theWechatFolderGrantIsKeptAndThePickerListsItsImages() throws Exception {
        Set<String> names = new HashSet<>();
        for (LocalMedia m : wechatPicker().medias) {
            names.add(m.getName());
        }
        // note.txt is absent even though the provider reports it as "image/jpeg".
        assertEquals(Set.of("a.jpg", "b.png"), names);
    }

    @Test
    public void wechatImagesGoFromThePreviewsCheckoutToPaymentAndAreNotExportedUnpaid() throws Exception {
        PictureSelectorActivity list = wechatPicker();
        list.findViewById(R.id.select_all_text).performClick();
        list.findViewById(R.id.save_button).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // Selecting all and saving hands mime type "12" to the preview screen.
        assertEquals("12", next.getStringExtra("businessMimeType"));
        RepairPreviewActivity preview = Robolectric.buildActivity(RepairPreviewActivity.class, next).setup().get();
        preview.findViewById(R.id.preview_source_btnCheckOut).performClick();
        Intent pay = shadowOf(preview).getNextStartedActivity();
        assertEquals(RepairPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue("0".equals(pay.getStringExtra("businessType")) && "12".equals(pay.getStringExtra("businessMimeType")));
        // The Images directory is still empty after reaching payment, so nothing was exported
        // before paying.
        assertEquals(List.of(), FileUtils.listAllFiles(FileUtils.getOrCreateExternalDirectory("Images")));
    }

    /**
     * Polls for up to about 5 s for an adapter with exactly count items, draining the main looper
     * between tries.
     */
    private static boolean listsOrders(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() == count) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    @Test
    public void checkMyOrdersBringsTheOneMainScreenToItsOrdersTabShowingTheNewOrder() throws Exception {
        // This class has no setUp, so the server is started and cleared here.
        LocalServer.start().reset();
        KvStoreFacade.putString("phone_init_finish10", "finish");
        // The controller is kept so a new intent can later reach this same instance.
        ActivityController<PictureMainActivity> main = Robolectric.buildActivity(PictureMainActivity.class).setup();
        // The orders tab is loaded once showing zero orders and then left, keeping the list view
        // for the final check.
        main.get().switchTab(1);
        RecyclerView list = main.get().findViewById(R.id.orders_list);
        assertTrue(listsOrders(list, 0));
        main.get().switchTab(2);

        // With no selected media, this payment has nothing to export.
        PriceConfig.selectedMedia.clear();
        ClickGuard.lastClickTime = 0;
        RepairPaymentActivity pay = Robolectric.buildActivity(RepairPaymentActivity.class, new Intent()
                .putExtra("businessType", "1").putExtra("businessMimeType", "11")).setup().get();
        pay.payTypeLayout3.performClick();
        pay.payButton.performClick();
        // Waits only for the order to reach the server; the main looper is not drained here.
        for (int i = 0; i < 100 && LocalServer.get().orders().isEmpty(); i++) {
            Thread.sleep(50);
        }
        LocalServer.get().markPaid(pay.outTradeNo);
        Intent paid = null;
        // Drains the looper between sleeps until the payment screen starts the success page.
        for (int i = 0; i < 100 && paid == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            paid = shadowOf(pay).getNextStartedActivity();
        }
        ClickGuard.lastClickTime = 0;
        RepairPaymentSuccessActivity success = Robolectric.buildActivity(RepairPaymentSuccessActivity.class, paid).setup().get();
        success.checkVipButton.performClick();
        Intent check = shadowOf(success).getNextStartedActivity();
        // The check intent targets a singleTask activity, so it goes to the existing main screen;
        // newIntent delivers it there.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.get().getPackageManager().getActivityInfo(check.getComponent(), 0).launchMode);
        main.newIntent(check);
        assertEquals(OrdersFragment.class, shown(main.get()));
        // The orders list already held by the test refreshes to show the new paid order.
        assertTrue(listsOrders(list, 1));
    }
}
