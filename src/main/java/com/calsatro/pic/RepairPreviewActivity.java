/*
 * Shows a preview of selected media with its date, size and resolution, then exports it or sends
 * the user to payment. onCreate reads the intent extras, takes the preview list from the intent or
 * MediaCache, and runs prepareMediaPreview on a one-thread executor. That method builds the pager
 * adapter, hands it to the pager through handler, decodes a bitmap for the first selected item and
 * posts event 2810. eventBus takes 2810 on the main thread and fills the image and info texts; on
 * 2770 it hides loading and goes back after 150 ms. onClick uses mimeType and VIP state to choose
 * between saveMediaToGallery and a payment activity, filling PriceConfig.selectedMedia first when
 * it pays.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.media.adapter.PreviewPagerAdapter;
import app.picture.cache.MediaCache;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.config.PriceConfig;
import app.util.DialogHelper;
import app.util.FeatureUtils;
import app.util.FileUtils;
import app.util.SafUtils;
import app.util.StoragePathUtils;
import app.util.MediaUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.renbetia.pic.ImagePaymentActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RepairPreviewActivity extends RepairBaseActivity implements View.OnClickListener, Animation.AnimationListener, PreviewPagerAdapter.TapListener {

    /**
     * Items for the pager adapter; onCreate replaces this list with one from the intent or from
     * MediaCache.
     */
    public List<LocalMedia> previewMedias = new ArrayList();
    /**
     * Items that are exported or handed to payment. onCreate replaces it with the selectList
     * extra, and its first item is the one decoded for the preview.
     */
    public List<LocalMedia> selectedMedias = new ArrayList();
    public PreviewPagerAdapter previewAdapter;
    public Animation exitAnimation;
    /**
     * Created on the main thread in onCreate, before the background task is submitted. It moves
     * work back to the main thread and delays the return on event 2770. onDestroy clears and nulls
     * it.
     */
    public Handler handler;
    public Bitmap previewBitmap;
    public ImageView previewImage;
    public TextView dateText;
    public TextView sizeText;
    public TextView resolutionText;
    public Button checkoutButton;
    /**
     * Set from the preview_from_my_order extra with default false. When true, the checkout and
     * encrypt buttons are hidden and the export button is shown.
     */
    public Boolean fromMyOrder;
    public Button exportButton;
    public ImageView encryptButton;
    /**
     * Taken from the businessMimeType extra. "11" and "12" take their own checkout paths and keep
     * the default title; any other value takes the Trail-folder path.
     */
    public String mimeType;
    public boolean isVip;
    public ImageView backImage;
    public TextView titleText;

    /**
     * Posts event 2771 with the chosen list. It then goes back at once, or, when
     * PictureConstants.stayOnPreview is set, shows loading and waits for event 2770 to hide it and
     * go back.
     */
    @Override
    public void onMediaSelected(List<LocalMedia> list) {
        EventEntity eventEntity = new EventEntity(2771, list);
        EventBus.getDefault().post(eventEntity);
        if (!PictureConstants.stayOnPreview) {
            onBackPressed();
        } else {
            showLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(2131493010);
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // isVip is first reset to false, then overwritten from the wx_is_vip extra, which also
            // defaults to false.
            this.isVip = false;
            this.isVip = getIntent().getBooleanExtra("wx_is_vip", false);
            // A single-thread pool runs the one preview task. The shutdown call after submit lets
            // that task finish but accepts no more work.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            this.handler = new Handler();
            ScreenUtil.setupScreen(this);
            // exitAnimation gets this activity as its listener, whose three callbacks are empty.
            // onDestroy cancels it.
            this.exitAnimation = AnimationUtils.loadAnimation(this, R.anim.modal_out);
            this.exitAnimation.setAnimationListener(this);

            this.backImage = (ImageView) findViewById(R.id.layout_title_leftIv);
            this.backImage.setOnClickListener(this);

            this.titleText = (TextView) findViewById(2131296709);

            this.previewImage = (ImageView) findViewById(R.id.preview_source_imageView);
            this.encryptButton = (ImageView) findViewById(R.id.rightEncryptBtn);
            this.dateText = (TextView) findViewById(R.id.preview_source_tvDate);
            this.sizeText = (TextView) findViewById(R.id.preview_source_tvSize);
            this.resolutionText = (TextView) findViewById(R.id.preview_source_tvResolution);
            this.checkoutButton = (Button) findViewById(R.id.preview_source_btnCheckOut);
            this.checkoutButton.setOnClickListener(this);

            this.fromMyOrder = getIntent().getBooleanExtra("preview_from_my_order", false);
            FeatureUtils.hasFreeExport();

            this.exportButton = (Button) findViewById(R.id.preview_source_btnExport);
            this.exportButton.setOnClickListener(this);
            // When coming from an order, checkout becomes INVISIBLE and so keeps its space in the
            // layout, encrypt becomes GONE, and export is shown.
            if (this.fromMyOrder) {
                this.checkoutButton.setVisibility(View.INVISIBLE);
                this.encryptButton.setVisibility(View.GONE);
                this.exportButton.setVisibility(View.VISIBLE);
            }

            RelativeLayout headerLayout = (RelativeLayout) findViewById(2131296752);
            LinearLayout preview_picture = (LinearLayout) findViewById(R.id.preview_picture);
            LinearLayout preview_video = (LinearLayout) findViewById(R.id.preview_video);

            this.selectedMedias = (List) getIntent().getSerializableExtra("selectList");
            getIntent().getStringExtra("businessType");
            this.mimeType = getIntent().getStringExtra("businessMimeType");

            // With bottom_preview true, the previewed list comes from the previewSelectList extra;
            // otherwise MediaCache supplies it.
            if (getIntent().getBooleanExtra("bottom_preview", false)) {
                this.previewMedias = (List) getIntent().getSerializableExtra("previewSelectList");
            } else {
                this.previewMedias = MediaCache.getInstance().getMedias();
            }

            // Any type other than 11 or 12 switches the title and the checkout label to the
            // preview_picture and out_export strings and removes the encrypt button.
            if (!this.mimeType.equals("11") && !this.mimeType.equals("12")) {
                this.titleText.setText(getString(R.string.preview_picture));
                this.checkoutButton.setText(getString(R.string.out_export));
                this.encryptButton.setVisibility(View.GONE);
            }

            // prepareInBackground runs off the main thread, so prepareMediaPreview hands view work
            // back through handler or through the event bus.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        prepareInBackground(RepairPreviewActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            executor.shutdown();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity<?> eventEntity) {
        // Code 2770 hides loading and goes back after 150 ms, and 2810 fills the preview; other
        // codes are ignored.
        int event_type = eventEntity.what;
        if (event_type != 2770) {
            if (event_type == 2810) {
                Bitmap bitmapResult = (Bitmap) eventEntity.obj;
                // The first item's getDuration value is taken as milliseconds since the epoch. For
                // example, 86,400,000 formats as 1970-01-02 00:00:00 when the device time zone is
                // UTC.
                String formatTimes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(eventEntity.medias.get(0).getDuration()));
                this.dateText.setText(getString(R.string.get_data_time, new Object[]{String.valueOf(formatTimes)}));
                this.sizeText.setText(getString(R.string.use_center_Preferential_pictures, new Object[]{String.valueOf(MediaUtils.formatSize(eventEntity.medias.get(0).getByteSize()))}));
                // Resolution comes from the posted bitmap's width and height. Types 11 and 12
                // format it with user_center_video_time, other types with
                // use_center_Preferential_getPictures.
                if (this.mimeType.equals("11") || this.mimeType.equals("12")) {
                    this.resolutionText.setText(getString(R.string.user_center_video_time, new Object[]{String.valueOf(bitmapResult.getWidth()), String.valueOf(bitmapResult.getHeight())}));
                } else {
                    this.resolutionText.setText(getString(R.string.use_center_Preferential_getPictures, new Object[]{String.valueOf(bitmapResult.getWidth()), String.valueOf(bitmapResult.getHeight())}));
                }
                this.previewImage.setImageBitmap(bitmapResult);
            }
        } else {
            try {
                hideLoading();
                // The delay runs through handler, which onDestroy clears, so a pending return is
                // dropped if the activity is destroyed first.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 150);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the executor thread and needs handler to exist already. The size test is on
     * previewMedias, but the decoded item is selectedMedias.get(0), so both lists must be
     * non-empty for a preview to appear.
     */
    public final void prepareMediaPreview() {
        this.previewAdapter = new PreviewPagerAdapter(this.previewMedias, this, this);
        // Built off the main thread: the pager takes it on the main thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((ViewPager) findViewById(R.id.preview_pager)).setAdapter(previewAdapter);
            }
        });
        if (this.previewMedias.size() > 0) {
            LocalMedia selectedMedia = this.selectedMedias.get(0);
            // Paths starting with content: are loaded through MediaUtils.loadBitmapFromUri; every
            // other path is decoded as a file.
            if (selectedMedia.getPath().startsWith("content:")) {
                this.previewBitmap = MediaUtils.loadBitmapFromUri(this.context, selectedMedia.getPath());
            } else {
                // Larger files are decoded with a different sampling level
                long sizeByte = selectedMedia.getByteSize();
                // Under 1,048,576 bytes the decode uses level 0. Above that and below 3,145,728 it
                // uses 2. Exactly 1,048,576, or 3,145,728 and up, uses 1. For example, 2,000,000
                // bytes gives 2 and 5,000,000 gives 1.
                if (sizeByte < 1048576L) {
                    this.previewBitmap = MediaUtils.decodeBitmapFile(selectedMedia.getPath(), 0);
                } else if (sizeByte <= 1048576L || sizeByte >= 3145728L) {
                    this.previewBitmap = MediaUtils.decodeBitmapFile(selectedMedia.getPath(), 1);
                } else {
                    this.previewBitmap = MediaUtils.decodeBitmapFile(selectedMedia.getPath(), 2);
                }
            }
            List<LocalMedia> medias = new ArrayList<>();
            medias.add(selectedMedia);
            // Event 2810 carries a one-item list and the bitmap to eventBus, which updates the
            // views on the main thread.
            EventEntity eventEntity = new EventEntity(2810, medias, this.previewBitmap);
            EventBus.getDefault().post(eventEntity);
        }
    }

    /**
     * Called from the executor task submitted in onCreate, so prepareMediaPreview runs off the
     * main thread.
     */
    public static void prepareInBackground(RepairPreviewActivity activity) {
        activity.prepareMediaPreview();
    }

    /**
     * Does nothing until prepareMediaPreview has built the adapter. It copies each selected item
     * into the external Images directory and announces each copy with a media-scanner broadcast.
     */
    public void saveMediaToGallery() {
        if (this.previewAdapter != null) {
            try {
                String fileName;
                // One scan intent is reused, with its data reset to the new file before each
                // broadcast.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File img_dir = FileUtils.getOrCreateExternalDirectory("Images");
                for (LocalMedia localMedia : this.selectedMedias) {
                    try {
                        fileName = localMedia.getName();
                        // A leading dot is dropped from the name, so ".IMG_1" becomes "IMG_1".
                        if (fileName.startsWith(".")) {
                            fileName = fileName.substring(1);
                        }
                        String img_dest_Filepath = img_dir.getAbsolutePath() + "/" + fileName;
                        // The extension test ignores case. "IMG_1" becomes "IMG_1.jpg", while
                        // "a.PNG" is kept as it is.
                        if (!(img_dest_Filepath.toLowerCase().endsWith(".jpg") || img_dest_Filepath.toLowerCase().endsWith(".png") || img_dest_Filepath.toLowerCase().endsWith(".jpeg"))) {
                            img_dest_Filepath = img_dest_Filepath + ".jpg";
                        }
                        // Items whose source path does not exist are skipped without a broadcast.
                        // An IOException on one item is printed and the loop moves on to the next.
                        if (SafUtils.pathExists(this.context, localMedia.getPath())) {
                            SafUtils.copyFile(this.context, localMedia.getPath(), img_dest_Filepath);
                            intent.setData(Uri.fromFile(new File(img_dest_Filepath)));
                            this.context.sendBroadcast(intent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An empty selection shows the exported_pictures toast. Otherwise a dialog shows
                // the save tip with "Images" and an OK button.
                if (this.selectedMedias.size() == 0) {
                    fileName = getString(R.string.exported_pictures);
                    ToastUtils.showToast(this.context, fileName);
                    return;
                }
                fileName = getString(R.string.preview_exported_album_save_tip_dialog_msg, new Object[]{"Images"});
                DialogHelper.showMessage(this.context, this, fileName, getString(R.string.OK));
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The title arrow, a pager tap and the system back press all end in closePage.
        closePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pending callbacks, including the delayed return from event 2770, are removed before the
        // handler is dropped.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.exitAnimation != null) {
            this.exitAnimation.cancel();
            this.exitAnimation = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // There is no else, so the later id checks still run; they cannot match the same id.
            if (id == R.id.layout_title_leftIv) {
                onBackPressed();
            }
            if (id == R.id.preview_source_btnCheckOut) {
                // Type 11 is free when FeatureUtils.canExportFree accepts the selection or the
                // user is VIP; type 12 asks hasFreeExport instead. Otherwise RepairPaymentActivity
                // opens with businessType "0" and the mime type.
                if (this.mimeType.equals("11")) {
                    if (FeatureUtils.canExportFree(this.selectedMedias) || this.isVip) {
                        saveMediaToGallery();
                    } else {
                        Bundle bundle = new Bundle();
                        // PriceConfig.selectedMedia is static shared state. It is replaced with a
                        // fresh copy of selectedMedias, and RepairPaymentSuccessActivity later
                        // reads its size for the summary count.
                        PriceConfig.selectedMedia = new ArrayList();
                        PriceConfig.selectedMedia.addAll(this.selectedMedias);
                        bundle.putString("businessType", "0");
                        bundle.putString("businessMimeType", this.mimeType);
                        openActivityForResult(RepairPaymentActivity.class, bundle, 1);
                    }
                } else if (this.mimeType.equals("12")) {
                    if (FeatureUtils.hasFreeExport() || this.isVip) {
                        saveMediaToGallery();
                    } else {
                        Bundle bundle = new Bundle();
                        PriceConfig.selectedMedia = new ArrayList();
                        PriceConfig.selectedMedia.addAll(this.selectedMedias);
                        bundle.putString("businessType", "0");
                        bundle.putString("businessMimeType", this.mimeType);
                        openActivityForResult(RepairPaymentActivity.class, bundle, 1);
                    }
                } else {
                    // Other types count files in the Trail folder. With three or more files and no
                    // VIP, ImagePaymentActivity opens; with two or fewer, or with VIP, the export
                    // runs.
                    String trailPath = StoragePathUtils.getFilePath(this.context, "Trail");
                    List filesList = FileUtils.listAllFiles(new File(trailPath));
                    int listSize = filesList.size();
                    if (!(filesList == null || listSize <= 2) && !this.isVip) {
                        Bundle bundle = new Bundle();
                        PriceConfig.selectedMedia = new ArrayList();
                        PriceConfig.selectedMedia.addAll(this.selectedMedias);
                        bundle.putString("businessType", "0");
                        bundle.putString("businessMimeType", this.mimeType);
                        openActivityForResult(ImagePaymentActivity.class, bundle, 1);
                    } else {
                        saveMediaToGallery();
                    }
                }
            }
            // The export button is made visible when fromMyOrder is set, and it saves without any
            // payment check.
            if (id == R.id.preview_source_btnExport) {
                saveMediaToGallery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTap() {
        onBackPressed();
    }
}
