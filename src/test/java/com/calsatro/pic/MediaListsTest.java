/*
 * End-to-end flows of the media picker, checkout and order list screens under Robolectric. A fake
 * MediaStore provider, backed by an in-memory SQLite table, is registered for the "media"
 * authority. addMedia writes real files plus their rows so the picker can list them, and pick
 * opens the picker from a home grid cell. Payment runs against LocalServer, where an order stays
 * unpaid until markPaid. After that, the bought files are copied in the background into the folder
 * FileUtils.resolveMediaDirectory gives for the business type and mime code, and the hub's list
 * screens read them from there. Polling loops idle the main looper so background results reach the
 * UI.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsatro.pic.config.PictureSelectionConfig;
import com.calsatro.pic.entity.LocalMedia;
import com.renbetia.pic.ImageOrderComboActivity;
import com.renbetia.pic.ImagePaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.PriceConfig;
import app.media.adapter.PreviewPagerAdapter;
import app.util.FileUtils;
import app.util.KvStoreFacade;
import app.util.MediaUtils;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    /** The device's MediaStore: one files table, queried as the platform queries it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so addMedia can insert rows straight into the table the provider queries. It is
         * replaced whenever setUp creates the provider, so rows do not carry over between tests.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as this handle.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, width INTEGER,"
                    + " height INTEGER, duration INTEGER, _size INTEGER, _display_name TEXT, date_modified INTEGER,"
                    + " media_type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every MediaStore uri the app queries sees the same files
            // table; selection and sort order come from the app's own query.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through the provider do nothing; tests fill the table directly through db.
         */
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

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers under "media", the authority of MediaStore content uris, so the app's media
        // queries land here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A real file of that many bytes (a PNG for images) and its MediaStore row. */
    private File addMedia(String dir, String name, int mediaType, String mime, int bytes, long duration) throws Exception {
        // Files go under the emulated external storage, so _data holds absolute paths the app can
        // open.
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Type 1 starts with a real 4x3 PNG so the image can be decoded; other types are all
            // zero bytes. The padding loop then grows the file to the requested size.
            if (mediaType == 1) {
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Flushing after each byte keeps file.length() current, so the loop stops at exactly
            // bytes. A PNG already larger than bytes is left as it is.
            while (file.length() < bytes) {
                out.write(0);
                out.flush();
            }
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("mime_type", mime);
        row.put("width", 4);
        row.put("height", 3);
        row.put("duration", duration);
        row.put("_size", file.length());
        row.put("_display_name", name);
        // MediaStore keeps date_modified in seconds, so the millisecond timestamp is divided by
        // 1000.
        row.put("date_modified", file.lastModified() / 1000);
        row.put("media_type", mediaType);
        MediaStoreProvider.db.insert("files", null, row);
        return file;
    }

    /**
     * Writes a small file, whose content is its own name, straight into the bought folder for the
     * given codes. This skips MediaStore and checkout.
     */
    private File addFile(String businessType, String mimeType, String name) throws Exception {
        File file = new File(FileUtils.resolveMediaDirectory(context, businessType, mimeType), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /** A copy of a phone file in the folder an order of that kind bought, as checkout makes it. */
    private File buy(String businessType, String mimeType, File file) throws Exception {
        // Files.copy throws FileAlreadyExistsException if that name is already in the folder.
        File copy = new File(FileUtils.resolveMediaDirectory(context, businessType, mimeType), file.getName());
        Files.copy(file.toPath(), copy.toPath());
        return copy;
    }

    /** The background copies are done when every file is there; events posted meanwhile are handled. */
    private static void waitFor(File... files) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds. A file counts only once it exists and is
        // non-empty, because a copy in progress may have created it empty.
        for (int i = 0; i < 100; i++) {
            boolean all = true;
            for (File f : files) {
                all &= f.exists() && f.length() > 0;
            }
            if (all) {
                break;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs events posted as the copies finished, such as toasts, before the
        // existence asserts.
        shadowOf(Looper.getMainLooper()).idle();
        for (File f : files) {
            assertTrue(f.getPath(), f.exists());
        }
    }

    /**
     * setup() drives the activity to resumed, and the idle then runs work posted during creation.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> names(List<LocalMedia> medias) {
        List<String> names = new ArrayList<>();
        for (LocalMedia m : medias) {
            names.add(m.getName());
        }
        return names;
    }

    /** The home's grid cell, tapped with storage allowed, opens the picker for result 188. */
    private static PictureSelectorActivity pick(int cell) {
        // Storing the agreement flag first lets the home screen start as it would after consent;
        // forgetAgreement removes the flag after each test.
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity home = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        ((RecyclerView) home.findViewById(R.id.menu_list)).getChildAt(cell).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).clearNextStartedActivities();
        assertEquals(188, started.requestCode);
        // The picker starts with the intent the home screen built, so that intent's extras decide
        // which media it lists.
        return start(PictureSelectorActivity.class, started.intent);
    }

    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10");
    }

    /** The hub's Photos list, as its entry opens it. */
    private List<String> hubPhotos() {
        // Builds a fresh hub on each call, so the list reflects the folder contents at that
        // moment.
        ImageOrderComboActivity hub = start(ImageOrderComboActivity.class, new Intent(context, ImageOrderComboActivity.class));
        hub.findViewById(R.id.ll_image).performClick();
        // Follows the entry's started intent into the list screen and returns the names its
        // adapter holds.
        return names(start(RepairOrderDetailActivity.class, shadowOf(hub).getNextStartedActivity()).adapter.getImages());
    }

    @Test
    public void twoOfThreeGridPhotosGoThroughThePreviewsCheckoutAndOncePaidShowInTheHubsPhotoList() throws Exception {
        // Three images in different folders plus one video; cell 0 must list only the images.
        addMedia("DCIM/Camera", "a.png", 1, "image/png", 300, 0);
        addMedia("Pictures", "b.png", 1, "image/png", 500, 0);
        addMedia("Pictures", "c.png", 1, "image/png", 700, 0);
        addMedia("Movies", "clip.mp4", 3, "video/mp4", 900, 4000);
        PictureSelectorActivity picker = pick(0);
        assertEquals(Set.of("a.png", "b.png", "c.png"), new HashSet<>(names(picker.medias)));
        // Iterates over a copy in case onItemClick alters picker.medias. a.png and b.png are
        // picked and c.png is left out.
        for (LocalMedia m : new ArrayList<>(picker.medias)) {
            if (!m.getName().equals("c.png")) {
                picker.onItemClick(m, picker.medias.indexOf(m));
            }
        }
        picker.findViewById(R.id.save_button).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        // The mime code "11" carries through preview and checkout, and matches the folder resolved
        // for "1" and "11" at the end.
        assertEquals("11", next.getStringExtra("businessMimeType"));
        RepairPreviewActivity preview = start(RepairPreviewActivity.class, next);
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // The preview fills its pager adapter after background loading, so wait up to about 5
        // seconds for it.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_source_btnExport).getVisibility());
        preview.findViewById(R.id.preview_source_btnCheckOut).performClick();
        RepairPaymentActivity pay = start(RepairPaymentActivity.class, shadowOf(preview).getNextStartedActivity());
        // Reset just before the pay button places the order.
        LocalServer.start().reset();
        pay.payTypeLayout3.performClick();
        pay.payButton.performClick();
        // Waiting for a non-zero pollCount means the order was placed and checked at least once
        // while still unpaid.
        for (int i = 0; i < 100 && pay.pollCount == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // While the order is unpaid nothing has been copied, so the hub's Photos list is empty.
        assertEquals(List.of(), hubPhotos());

        LocalServer.get().markPaid(pay.outTradeNo);
        // After markPaid, a later check sees the order paid and the payment screen starts another
        // activity; that start is the signal to go on.
        for (int i = 0; i < 100 && shadowOf(pay).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File bought = new File(FileUtils.resolveMediaDirectory(context, "1", "11"));
        // Only the two picked files are expected, since c.png was never selected.
        waitFor(new File(bought, "a.png"), new File(bought, "b.png"));
        assertEquals(Set.of("a.png", "b.png"), new HashSet<>(hubPhotos()));
    }

    @Test
    public void gridVideosListOnlyVideosRefuseAnEmptyChoiceAndGoToPayment() throws Exception {
        // One photo among two videos checks that the video cell filters by type.
        addMedia("Movies", "a.mp4", 3, "video/mp4", 100, 1000);
        addMedia("DCIM/Camera", "b.mp4", 3, "video/mp4", 100, 9000);
        addMedia("DCIM/Camera", "photo.png", 1, "image/png", 100, 0);
        PictureSelectorActivity picker = pick(3);
        assertEquals(Set.of("a.mp4", "b.mp4"), new HashSet<>(names(picker.medias)));
        picker.findViewById(R.id.save_button).performClick();
        // An empty choice shows a toast and starts no activity.
        assertEquals(context.getString(2131820923), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        picker.findViewById(R.id.select_all_text).performClick();
        picker.findViewById(R.id.save_button).performClick();
        // Select-all followed by save starts payment with mime code "20".
        assertEquals("20", shadowOf(picker).getNextStartedActivity().getStringExtra("businessMimeType"));
        // The selection is also held statically in PriceConfig.selectedMedia, with both videos in
        // it.
        assertEquals(2, PriceConfig.selectedMedia.size());
    }

    /** Pays on the QR option given: while the server has the order unpaid nothing reaches the folder; then it is marked paid. */
    private static void payByQrThenMarkPaid(ImagePaymentActivity pay, View qrOption, File bought) throws Exception {
        // Resets the server so the order placed by the pay button below starts unpaid.
        LocalServer.start().reset();
        qrOption.performClick();
        pay.payButton.performClick();
        // Waits up to about 5 seconds for the first status check, which shows the order exists and
        // is being watched.
        for (int i = 0; i < 100 && pay.pollCount == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pay.pollCount > 0);
        // The order is still unpaid, so the bought folder must be empty. After markPaid, the
        // caller waits for the copies.
        assertEquals(List.of(), FileUtils.listAllFiles(bought));
        LocalServer.get().markPaid(pay.orderNo);
    }

    @Test
    public void gridPdfsListOnlyPdfsAndTheirPaidOrderCopiesThemIntoTheHubsFileList() throws Exception {
        addMedia("Download", "a.pdf", 0, "application/pdf", 100, 0);
        addMedia("Documents", "b.pdf", 0, "application/pdf", 100, 0);
        addMedia("Download", "sheet.xlsx", 0, "application/vnd.ms-excel", 100, 0);
        PictureSelectorActivity picker = pick(6);
        assertEquals(Set.of("a.pdf", "b.pdf"), new HashSet<>(names(picker.medias)));
        picker.findViewById(R.id.select_all_text).performClick();
        picker.findViewById(R.id.save_button).performClick();
        ImagePaymentActivity pay = start(ImagePaymentActivity.class, shadowOf(picker).getNextStartedActivity());
        // The bought folder is resolved for codes "5" and "50", where the paid PDFs are expected
        // to land.
        pay.group50Option1.performClick();
        File bought = new File(FileUtils.resolveMediaDirectory(context, "5", "50"));
        payByQrThenMarkPaid(pay, pay.alipayScanOption, bought);
        waitFor(new File(bought, "a.pdf"), new File(bought, "b.pdf"));

        ImageOrderComboActivity hub = start(ImageOrderComboActivity.class, new Intent(context, ImageOrderComboActivity.class));
        hub.findViewById(R.id.ll_file).performClick();
        // The hub's file entry opens the file list, which must read the copied PDFs from that
        // folder.
        RepairOrderDetailFileActivity files = start(RepairOrderDetailFileActivity.class, shadowOf(hub).getNextStartedActivity());
        assertEquals(Set.of("a.pdf", "b.pdf"), new HashSet<>(names(files.mediaList)));
    }

    @Test
    public void gridVideosBoughtWithTheDefaultOptionShowInTheHubsVideoListOnceTheOrderIsPaid() throws Exception {
        addMedia("Movies", "a.mp4", 3, "video/mp4", 100, 1000);
        addMedia("DCIM/Camera", "b.mp4", 3, "video/mp4", 100, 9000);
        PictureSelectorActivity picker = pick(3);
        picker.findViewById(R.id.select_all_text).performClick();
        picker.findViewById(R.id.save_button).performClick();
        ImagePaymentActivity pay = start(ImagePaymentActivity.class, shadowOf(picker).getNextStartedActivity());
        // No option is clicked, so the videos are expected in the folder for codes "2" and "20".
        File bought = new File(FileUtils.resolveMediaDirectory(context, "2", "20"));
        payByQrThenMarkPaid(pay, pay.wechatScanOption, bought);
        waitFor(new File(bought, "a.mp4"), new File(bought, "b.mp4"));

        ImageOrderComboActivity hub = start(ImageOrderComboActivity.class, new Intent(context, ImageOrderComboActivity.class));
        hub.findViewById(R.id.ll_video).performClick();
        RepairOrderDetailVideoActivity videos = start(RepairOrderDetailVideoActivity.class, shadowOf(hub).getNextStartedActivity());
        assertEquals(Set.of("a.mp4", "b.mp4"), new HashSet<>(names(videos.mediaAdapter.getImages())));
    }

    @Test
    public void phonePhotoPreviewShowsItsOwnDate() throws Exception {
        File photo = addMedia("DCIM/Camera", "a.png", 1, "image/png", 300, 0);
        PictureSelectorActivity picker = pick(0);
        picker.findViewById(R.id.select_all_text).performClick();
        picker.findViewById(R.id.save_button).performClick();
        RepairPreviewActivity preview = start(RepairPreviewActivity.class, shadowOf(picker).getNextStartedActivity());
        // date_modified is stored in whole seconds, so the expected date truncates lastModified to
        // seconds before formatting.
        String date = context.getString(R.string.get_data_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(photo.lastModified() / 1000 * 1000)));
        TextView dateText = preview.findViewById(R.id.preview_source_tvDate);
        // The date is set after background loading; keep polling until the text matches or about 5
        // seconds pass.
        for (int i = 0; i < 100 && !date.contentEquals(dateText.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(date, dateText.getText().toString());
    }

    @Test
    public void boughtPhotosListLargestFirstSaveAndPreview() throws Exception {
        // Three bought images of 300, 5000 and 2000 bytes plus one unbought image. The list must
        // show only the bought ones, largest first: big, mid, small.
        buy("1", "11", addMedia("DCIM/Camera", "small.png", 1, "image/png", 300, 0));
        File big = buy("1", "11", addMedia("DCIM/Camera", "big.png", 1, "image/png", 5000, 0));
        buy("1", "11", addMedia("Pictures", "mid.png", 1, "image/png", 2000, 0));
        addMedia("Pictures", "unbought.png", 1, "image/png", 900, 0);
        RepairOrderDetailActivity list = start(RepairOrderDetailActivity.class, new Intent(context, RepairOrderDetailActivity.class)
                .putExtra("businessType", "1").putExtra("businessMimeType", "11"));
        assertEquals(List.of("big.png", "mid.png", "small.png"), names(list.adapter.getImages()));

        list.findViewById(R.id.select_all_text).performClick();
        // Saving copies the selection into the "Images" folder and reports the count 3 in a toast.
        list.findViewById(R.id.save_button).performClick();
        assertEquals(context.getString(R.string.image_save_success, "3", "Images"), ShadowToast.getTextOfLatestToast());
        File images = FileUtils.getOrCreateExternalDirectory("Images");
        waitFor(new File(images, "big.png"), new File(images, "mid.png"), new File(images, "small.png"));

        list.findViewById(R.id.select_all_text).performClick();
        list.findViewById(R.id.save_button).performClick();
        assertEquals(context.getString(R.string.image_save_none), ShadowToast.getTextOfLatestToast());

        // Item 0 is big.png, the largest, so the preview's size text must contain its formatted
        // size.
        list.onItemClick(list.adapter.getImages().get(0), 0);
        RepairPreviewActivity preview = start(RepairPreviewActivity.class, shadowOf(list).getNextStartedActivity());
        // The size text is filled after loading, so poll until it is non-empty.
        for (int i = 0; i < 100 && ((TextView) preview.findViewById(R.id.preview_source_tvSize)).length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String size = ((TextView) preview.findViewById(R.id.preview_source_tvSize)).getText().toString();
        assertTrue(size, size.contains(MediaUtils.formatSize(big.length())));
    }

    @Test
    public void styleElevenListWithTheCameraSlotGivesEachPhotoItsOwnCell() throws Exception {
        buy("1", "11", addMedia("DCIM/Camera", "a.png", 1, "image/png", 300, 0));
        buy("1", "11", addMedia("DCIM/Camera", "RCVFLS_b.png", 1, "image/png", 200, 0));
        // PictureSelectionConfig is a shared instance, so the finally block restores these fields
        // for later tests.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        config.showCamera = true;
        config.itemStyle = "11";
        try {
            RepairOrderDetailActivity list = start(RepairOrderDetailActivity.class, new Intent(context, RepairOrderDetailActivity.class)
                    .putExtra("businessType", "1").putExtra("businessMimeType", "11"));
            assertEquals(List.of("a.png", "RCVFLS_b.png"), names(list.adapter.getImages()));
            // The two photos are expected at adapter positions 1 and 2, with different view types.
            assertEquals(3, list.adapter.getItemViewType(1));
            assertEquals(2, list.adapter.getItemViewType(2));
        } finally {
            config.showCamera = false;
            config.itemStyle = "";
        }
    }

    @Test
    public void videoListShowsOnlyTheBoughtVideosNewestFirstAndExportsThem() throws Exception {
        // After the copy, old.mp4's time is set to a fixed earlier instant, so it sorts after
        // new.mp4 in the newest-first list.
        buy("2", "20", addMedia("Movies", "old.mp4", 3, "video/mp4", 100, 1000)).setLastModified(1600000000000L);
        buy("2", "20", addMedia("DCIM/Camera", "new.mp4", 3, "video/mp4", 100, 9000));
        addMedia("DCIM/Camera", "unbought.mp4", 3, "video/mp4", 100, 5000);
        Intent intent = new Intent(context, RepairOrderDetailVideoActivity.class)
                .putExtra("businessType", "2").putExtra("businessMimeType", "20");
        RepairOrderDetailVideoActivity list = start(RepairOrderDetailVideoActivity.class, intent);
        assertEquals(List.of("new.mp4", "old.mp4"), names(list.mediaAdapter.getImages()));

        list.findViewById(2131296953).performClick();
        list.findViewById(2131296378).performClick();
        File videos = FileUtils.getOrCreateExternalDirectory("_Videos");
        waitFor(new File(videos, "new.mp4"), new File(videos, "old.mp4"));
        assertEquals(context.getString(2131820924, "2", "_Videos"), ShadowToast.getTextOfLatestToast());

        // Tapping a video item hands it to an outside viewer through an ACTION_VIEW intent.
        list.onItemClick(list.mediaAdapter.getImages().get(0), 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());
        LocalMedia clip = list.mediaAdapter.getImages().get(0);
        // A standalone PreviewPagerAdapter page for the first video; its play icon must also start
        // an ACTION_VIEW intent typed video/mp4.
        View page = (View) new PreviewPagerAdapter(List.of(clip), list, null).instantiateItem(new FrameLayout(list), 0);
        page.findViewById(R.id.icon_play).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void fileListSavesAndAudioListConverts() throws Exception {
        // Two PDFs under code "56" and one file under "53"; only the two "56" files may be listed.
        addFile("5", "56", "a.pdf");
        addFile("5", "56", "b.pdf");
        addFile("5", "53", "other.xls");
        Intent intent = new Intent(context, RepairOrderDetailFileActivity.class)
                .putExtra("businessType", "5").putExtra("businessMimeType", "56");
        RepairOrderDetailFileActivity files = start(RepairOrderDetailFileActivity.class, intent);
        assertEquals(2, files.mediaList.size());
        files.findViewById(R.id.selectAll_text).performClick();
        files.findViewById(R.id.save_button).performClick();
        File saved = FileUtils.getOrCreateExternalDirectory("_Files");
        waitFor(new File(saved, "a.pdf"), new File(saved, "b.pdf"));
        assertEquals(context.getString(R.string.repair_total_selected, "2", "_Files"), ShadowToast.getTextOfLatestToast());

        addFile("3", "30", "voice.amr");
        intent = new Intent(context, RepairOrderDetailAudioActivity.class)
                .putExtra("businessType", "3").putExtra("businessMimeType", "30");
        RepairOrderDetailAudioActivity audio = start(RepairOrderDetailAudioActivity.class, intent);
        // Submitting before anything is selected shows select_title_prompt and copies nothing.
        audio.findViewById(R.id.submitButton).performClick();
        assertEquals(context.getString(R.string.select_title_prompt), ShadowToast.getTextOfLatestToast());
        audio.findViewById(R.id.selectAllText).performClick();
        audio.findViewById(R.id.submitButton).performClick();
        waitFor(new File(FileUtils.getOrCreateExternalDirectory("_Audios"), "voice.amr"));
        // The completion toast can come after the copied file appears, so keep polling for that
        // exact text.
        for (int i = 0; i < 100 && !context.getString(R.string.backAddAudiosStr, "1", "_Audios")
                .equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(context.getString(R.string.backAddAudiosStr, "1", "_Audios"), ShadowToast.getTextOfLatestToast());
        // Tapping the first row opens the audio with an ACTION_VIEW intent.
        audio.recyclerView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(audio).getNextStartedActivity().getAction());
    }

    @Test
    public void fileListSavesEveryFileSelectedAtSaveThoughOneIsUntickedDuringTheCopy() throws Exception {
        // A hundred files make the copy run long enough for the untick below to happen during it;
        // saved holds each expected destination.
        File[] saved = new File[100];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = new File(FileUtils.getOrCreateExternalDirectory("_Files"), addFile("5", "56", i + ".pdf").getName());
        }
        Intent intent = new Intent(context, RepairOrderDetailFileActivity.class)
                .putExtra("businessType", "5").putExtra("businessMimeType", "56");
        RepairOrderDetailFileActivity files = start(RepairOrderDetailFileActivity.class, intent);
        files.findViewById(R.id.selectAll_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        files.findViewById(R.id.save_button).performClick();
        // Unticking the first row after save was pressed drops the live selection to 99. All 100
        // files must still be copied and reported, so the save must work from what was selected
        // when it was pressed.
        files.recyclerView.getChildAt(0).findViewById(R.id.check_media_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(99, files.selectedList.size());
        waitFor(saved);
        // The toast counts 100, the size of the selection at the moment of saving.
        assertEquals(context.getString(R.string.repair_total_selected, "100", "_Files"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderHubOpensTheListScreens() {
        ImageOrderComboActivity hub = start(ImageOrderComboActivity.class, new Intent(context, ImageOrderComboActivity.class));
        // Parallel arrays: each entry's click must start the matching screen with the matching
        // mime code, for example ll_video opens the video list with "20".
        int[] entries = {R.id.ll_image, R.id.ll_image_alt, R.id.ll_video, R.id.ll_file, R.id.ll_audio};
        Class<?>[] screens = {RepairOrderDetailActivity.class, RepairOrderDetailActivity.class,
                RepairOrderDetailVideoActivity.class, RepairOrderDetailFileActivity.class, RepairOrderDetailAudioActivity.class};
        String[] codes = {"11", "12", "20", "50", "30"};
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(codes[i], next.getStringExtra("businessMimeType"));
        }
    }
}
