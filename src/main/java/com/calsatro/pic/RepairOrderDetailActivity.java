/*
 * Shows a four-column grid of media from the folder resolved from the "businessType" and
 * "businessMimeType" intent extras, and lets the user select items, toggle select-all, preview an
 * item and copy the selected files into an external "Images" directory. onCreate registers on the
 * EventBus, configures a selector, then calls initViews and loadImages in that order, because
 * loadImages needs the folderLoader and adapter that initViews builds. The adapter reports
 * selection changes back through onSelectionChanged, which refreshes the top navigator and the
 * bottom bar. EventBus events of type 2774 and 2771 update the selection or hand finished media on
 * for compression or return.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.picture.ActivityFragmentHolder;
import app.picture.PictureSelectorBuilder;
import app.media.adapter.MediaAdapter;
import app.picture.cache.MediaCache;
import app.config.AppConfig;
import app.picture.decoration.GridSpacingDecoration;
import app.picture.query.FolderLoader;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.util.AppInfoUtils;
import app.util.FileUtils;
import app.util.SafUtils;
import app.util.ScreenUtil;
import app.util.StringUtil;
import app.util.ToastUtils;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.entity.LocalMediaFolder;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RepairOrderDetailActivity extends RepairBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectChangedListener {

    public List<LocalMedia> medias = new ArrayList<>();
    public Animation animation = null;
    public boolean skipAnimation = false;
    public RecyclerView recyclerView;
    public Button saveButton;

    public LinearLayout bottomBar;
    public TextView selectedCountText;
    public TextView selectAllText;
    public TextView emptyView;
    public TextView selectedCountLabel;
    public ImageView backButton;
    public TextView countBadge;

    public TextView countBadgeSuffix;

    public MediaAdapter adapter;
    public FolderLoader folderLoader;
    public String businessType;
    public String mimeType;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };

    /**
     * Static accessor for the activity's adapter, which stays null until initViews has run.
     */
    public static MediaAdapter getAdapter(RepairOrderDetailActivity activity) {
        return activity.adapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second onCreate on the same instance from registering
        // twice; onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Any failure during setup is printed and swallowed, so the activity stays open with only
        // the views set up before the failure.
        try {
            setContentView(R.layout.activity_repair_order_detail);
            mimeType = getIntent().getStringExtra("businessMimeType");
            businessType = getIntent().getStringExtra("businessType");
            AppInfoUtils.getPackageName(context);
            // The directory is derived from the business type and mime type read just above, so
            // both extras must be read before this call.
            String outputFileName = FileUtils.resolveMediaDirectory(context, businessType, mimeType);
            PictureSelectorBuilder selector = ActivityFragmentHolder.fromActivity(this).
                    createSelector(AppConfig.imageType(), "1", "12");

            selector.setOutputFileName(outputFileName);
            // This limit matches the hard-coded 100000 that updateBottomBar shows as the maximum
            // in the count label.
            selector.setMaxSelectNum(100000);
            selector.setMinSelectNum(1);
            selector.setSpanCount(4);
            selector.setSelectionMode(2);
            selector.setEnableCompress(true);
            selector.setEnablePreview(false);
            selector.setEnableCrop(true);
            selector.setEnableSound(true);
            selector.setCropSize(160, 160);
            // initViews must run before loadImages: loadImages reads folderLoader, and it updates
            // the grid only when the adapter already exists.
            initViews(savedInstanceState);
            loadImages();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {
        selectedCountText = (TextView) findViewById(R.id.menu_item2_layout2);
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.top_navigator);
        backButton = (ImageView) findViewById(R.id.back_icon);
        selectedCountLabel = (TextView) findViewById(R.id.top_navigator_text);
        countBadge = (TextView) findViewById(R.id.top_count_badge);
        countBadgeSuffix = (TextView) findViewById(R.id.top_count_label);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        selectAllText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // This call reads selectedCountLabel, so it must come after that view is looked up above.
        updateCountLabel(showCountOnButton);
        backButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        TextView previewButton = (TextView) findViewById(R.id.menu_item2_layout);
        getString(R.string.picture_preview);

        recyclerView.setHasFixedSize(true);
        // The decoration's span count of 4 matches the GridLayoutManager's, so the 2 dp gaps line
        // up with the columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtil.dp2px(this, 2.0F), false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        // loadImages uses folderLoader, so it must be built before onCreate calls loadImages.
        folderLoader = new FolderLoader(this, selectionConfig.chooseMode, selectionConfig.isGif, selectionConfig.videoMaxSecond, selectionConfig.videoMinSecond, selectionConfig.mimeTypeFilter);
        emptyView.setText(getString(R.string.picture_empty));
        StringUtil.setLabelText(emptyView, 1);

        // On a fresh start the inherited selectedMediaList is left as it is; after recreation it
        // is replaced with the selection stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedMediaList = ActivityFragmentHolder.restoreSelectedMedia(savedInstanceState);
        }

        // The listener is attached before the selection and the adapter are set, so it is already
        // in place when the grid first binds.
        adapter = new MediaAdapter(context, selectionConfig, true);
        adapter.setOnPhotoSelectChangedListener(this);
        adapter.setSelectedMedia(selectedMediaList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first and finishWithAnimation runs after it; the back icon
        // reaches finishWithAnimation directly.
        super.onBackPressed();
        finishWithAnimation();
    }


    @Override
    public void onClick(View view) {
        // Each view has a single id, so at most one of the separate if blocks below fires.
        int id = view.getId();
        if (id == R.id.back_icon) {
            finishWithAnimation();
        }
        if (id == R.id.select_all_text) {
            // Select-all toggles by comparing counts only: with 10 items and 10 selected the
            // selection is cleared, and with 9 of 10 selected all 10 become selected.
            if (medias.size() == adapter.getSelectedMedia().size()) {
                adapter.setSelectedMedia(new ArrayList<LocalMedia>());
                // Setting the adapter again rebinds the visible cells, so every check mark is
                // redrawn for the new selection.
                recyclerView.setAdapter(adapter);
                selectAllText.setText(getString(R.string.select_all));
            } else {
                adapter.setSelectedMedia(medias);
                recyclerView.setAdapter(adapter);
                selectAllText.setText(getString(R.string.unselect_all));
            }

        }
        if (id == R.id.save_button) {
            saveImagesToGallery();
        }
    }


    public void saveImagesToGallery() {
        // Without an adapter there is no selection to save, so nothing is copied and no toast is
        // shown.
        if (adapter == null) { return; }
        try {
            // A single worker thread does the file copying off the UI thread; shutdown below lets
            // the submitted task finish but accepts no further tasks.
            ExecutorService executorService = Executors.newFixedThreadPool(1);
            final List<LocalMedia> selected = new ArrayList<LocalMedia>(adapter.getSelectedMedia());
            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Every selected file is copied into this one directory, and the same
                            // name, "Images", is passed to the success message below.
                            File file = FileUtils.getOrCreateExternalDirectory("Images");
                            // The selection is the one taken when Save was tapped, not when the
                            // task runs on the worker thread.
                            for (LocalMedia media : selected) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    String s = media.getName();
                                    // One leading dot is removed so the copy is not a hidden file,
                                    // e.g. ".photo.png" becomes "photo.png".
                                    if (s.startsWith(".")) {
                                        s = s.substring(1);
                                    }
                                    String fileName = file.getAbsolutePath() + "/" + s;
                                    // The extension test ignores case: "IMG.JPG" keeps its name,
                                    // while "clip.webp" becomes "clip.webp.jpg".
                                    if (!fileName.toLowerCase().endsWith(".jpg") &&
                                            !fileName.toLowerCase().endsWith(".png") &&
                                                !fileName.toLowerCase().endsWith(".jpeg")) {
                                        fileName += ".jpg";
                                    }
                                    // Sources that no longer exist are skipped with no copy, no
                                    // broadcast and no message.
                                    if (SafUtils.pathExists(context, media.getPath())) {
                                        // 复制到公共目录并通知媒体库扫描
                                        SafUtils.copyFile(context, media.getPath(), fileName);
                                        Uri uri = Uri.fromFile(new File(fileName));
                                        intent.setData(uri);
                                        RepairOrderDetailActivity.this.context.sendBroadcast(intent);
                                    }
                                } catch (IOException iOException) {
                                    iOException.printStackTrace();
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            executorService.shutdown();

            // The toast is shown right after the task is submitted, before the copies finish, and
            // its number is the selection size at that moment rather than the count of files
            // actually copied.
            if (adapter.getSelectedMedia().size() == 0) {
                String toastText = getString(R.string.image_save_none);
                ToastUtils.showToast(context, toastText);
            } else {
                String toastText = getString(R.string.image_save_success,
                        new Object[]{String.valueOf(adapter.getSelectedMedia().size()), "Images"});
                ToastUtils.showToast(context, toastText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The saved selection is read back by initViews through restoreSelectedMedia when the
            // activity is recreated.
            ActivityFragmentHolder.saveSelectedMedia(outState, adapter.getSelectedMedia());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the shared list that openPreview puts into MediaCache.
        MediaCache.getInstance().clear();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }
    /**
     * Sets the navigator text and chooses the badge animation. In count mode the label gets 0 and
     * the maximum, which is 1 in selection mode 1 and maxSelectNum otherwise, e.g. 0 and 9 for
     * maxSelectNum 9 in mode 2.
     */
    public final void updateCountLabel(boolean countOnButton) {
        int selectCount = 0;
        selectedCountLabel.setText(countOnButton ? getString(R.string.top_navigator_selected_items, new Object[]{Integer.valueOf(selectCount),
                Integer.valueOf(selectionConfig.selectionMode == 1 ? 1 : selectionConfig.maxSelectNum)}) : getString(R.string.top_navigator_text));
        if (!countOnButton) {
            animation = AnimationUtils.loadAnimation(this, R.anim.modal_in);
        }
        // This assignment decides the final value. The animation is null when the count is on the
        // button and modal_in otherwise, and only the badge branch of updateBottomBar plays it.
        animation = countOnButton ? null : AnimationUtils.loadAnimation(this, R.anim.modal_in);
    }
    /**
     * Delivery on the main thread lets both cases touch the adapter and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2774:
                List<LocalMedia> medias = event.medias;
                // A non-empty selection coming back from preview suppresses the badge animation
                // once; updateBottomBar clears the flag after its next badge update.
                skipAnimation = !(medias.size() <= 0);
                // Only the item at this position is refreshed after the new selection is applied,
                // not the whole grid.
                int position = event.position;
                Log.i("刷新下标:", String.valueOf(position));
                adapter.setSelectedMedia(medias);
                adapter.refreshPosition(position);
                break;
            case 2771:
                medias = event.medias;
                // An empty result list is ignored, and the early return skips the switch's
                // remaining code.
                if (medias.size() <= 0) return;
                // The first item's type decides for the whole list: with compression on and a
                // first type starting with "image", every item goes to compressMedia, including
                // any later non-image items.
                String s = medias.get(0).getPictureType();
                if (selectionConfig.isCompress && s.startsWith("image")) {
                    compressMedia(medias);
                } else {
                    returnResult(medias);
                }
                break;
        }
    }
    /**
     * Sorts by byte size, largest first: the comparator returns 1 when the left item is smaller,
     * so sizes 100, 300, 200 become 300, 200, 100. Collections.sort is stable, so items of equal
     * size keep their order.
     */
    public void sortMedias() {
        if (this.medias == null) return;
        Collections.sort(this.medias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia lhs, LocalMedia rhs) {
                if (lhs.getByteSize() < rhs.getByteSize()) {
                    return 1;
                }
                return (lhs.getByteSize() == rhs.getByteSize()) ? 0 : -1;
            }
        });
    }
    public void loadImages() {
        // Only the first folder returned is used, and it is marked as checked.
        List<LocalMediaFolder> folders = this.folderLoader.loadFolders(selectionConfig.outputFileName);
        if (folders.size() > 0) {
            LocalMediaFolder selectedFolder = folders.get(0);
            selectedFolder.setChecked(true);
            List<LocalMedia> newMedias = selectedFolder.getImages();
            // The loaded list replaces the current one only if it is at least as long, e.g. with
            // 12 items shown a reload of 10 keeps the 12.
            if (newMedias.size() >= this.medias.size())
                this.medias = newMedias;
        }
        // Before the adapter exists the list may be replaced but nothing is displayed or sorted.
        if (this.adapter != null) {
            if (this.medias == null)
                this.medias = new ArrayList<LocalMedia>();
            sortMedias();
            this.adapter.setImages(this.medias);
            // The label shows the total number of items in the grid, not the number selected.
            String allImages = getString(R.string.picture_camera_roll_num, new Object[] { String.valueOf(this.medias.size()) });
            this.selectedCountText.setText(allImages);
            // The empty view shows only when the list is empty.
            this.emptyView.setVisibility((this.medias.size() > 0) ? View.INVISIBLE : View.VISIBLE);
        }
        this.handler.sendEmptyMessage(1);
    }
    /**
     * Rebuilds the selection UI from the adapter's current selection. A non-empty selection
     * enables the bottom bar and shows either "n of 100000" in the label or the number badge; an
     * empty one disables the bar and resets the label.
     */
    public void updateBottomBar(List<LocalMedia> selections) {
        if (selections.size() > 0) {
            LocalMedia media = selections.get(0);
            media.getPictureType();
        }
        boolean enable = (selections.size() != 0);
        if (enable) {
            bottomBar.setEnabled(true);
            selectedCountLabel.setSelected(true);
            // The select-all text follows the same count comparison as onClick, so the toggle
            // label and the toggle action stay in step.
            if (selections.size() == medias.size()) {
                selectAllText.setText(getString(R.string.unselect_all));
            } else {
                selectAllText.setText(getString(R.string.select_all));
            }
            if (showCountOnButton) {
                int num = selections.size();
                String text = getString(R.string.top_navigator_selected_items, new Object[]{num, 100000});
                selectedCountLabel.setText(text);
            } else {
                // When the count is not shown on the button, updateCountLabel has set animation to
                // modal_in, and it plays here unless the preview event asked to skip it once.
                if (!skipAnimation)
                    countBadge.startAnimation(animation);
                countBadge.setVisibility(View.VISIBLE);
                countBadgeSuffix.setVisibility(View.VISIBLE);
                String text = String.valueOf(selections.size());
                countBadge.setText(text);
                selectedCountLabel.setText(getString(R.string.top_navigator_title));
                skipAnimation = false;
            }
        } else {
            // With nothing selected the badge and its suffix are hidden but keep their place in
            // the layout, since INVISIBLE is used rather than GONE.
            bottomBar.setEnabled(false);
            selectedCountLabel.setSelected(false);
            if (showCountOnButton) {
                int num = 0;
                String text = getString(R.string.top_navigator_selected_items, new Object[]{num, 100000});
                selectedCountLabel.setText(text);
            } else {
                countBadge.setVisibility(View.INVISIBLE);
                countBadgeSuffix.setVisibility(View.INVISIBLE);
                String text = getString(R.string.top_navigator_text);
                selectedCountLabel.setText(text);
            }
        }
    }
    @Override
    public void onSelectionChanged(List<LocalMedia> selections) {
        // The adapter calls this on every selection change, and the whole bottom bar and label are
        // rebuilt from the list it passes.
        updateBottomBar(selections);
    }
    @Override
    public void onItemClick(LocalMedia media, int position) {
        List<LocalMedia> images = adapter.getImages();
        // A tap is ignored when its position is not below the adapter's current item count.
        if (images.size() > position) {
            openPreview(images, position);
        }
    }

    /**
     * Starts the preview with the tapped item as the only entry in "selectList", while the full
     * list goes through the shared MediaCache rather than the bundle; onDestroy clears that cache.
     */
    public void openPreview(List<LocalMedia> media, int position) {
        LocalMedia localMedia = media.get(position);
        localMedia.getPictureType();
        Bundle bundle = new Bundle();
        ArrayList<LocalMedia> selectMedia = new ArrayList<LocalMedia>();
        selectMedia.add(localMedia);
        MediaCache.getInstance().setItems(media);
        bundle.putSerializable("selectList", selectMedia);
        bundle.putString("businessType", selectionConfig.businessType);
        bundle.putString("businessMimeType", selectionConfig.businessMimeType);
        bundle.putBoolean("preview_from_my_order", true);
        // Request code 1 and the "preview_from_my_order" flag go to RepairPreviewActivity along
        // with the business type and mime type from selectionConfig.
        launchActivityForResult(RepairPreviewActivity.class, bundle, 1);
        // Only the preview's enter animation is set; 0 means no exit animation is applied to this
        // activity.
        overridePendingTransition(R.anim.preview_enter, 0);
    }
}
