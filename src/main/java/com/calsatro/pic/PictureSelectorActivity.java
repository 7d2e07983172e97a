/*
 * Items come from one of two sources picked in onCreate: a FolderLoader query run at once, or a
 * background walk of a granted data folder whose results arrive later as events. Both fill medias,
 * which the grid shows and showCount counts. Selection lives in the adapter: onItemClick and the
 * select-all button replace it, onSelectionChanged refreshes the badge and label, and checkout
 * copies it before starting the next screen with request code 1.
 */
package com.calsatro.pic;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.PriceConfig;
import app.media.adapter.MediaAdapter;
import app.picture.decoration.GridSpacingDecoration;
import app.picture.query.FolderLoader;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import b.c.a.threading.BackgroundTask;
import app.util.SafUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.entity.LocalMediaFolder;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.renbetia.pic.ImagePaymentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The export grid's picker: lists the phone's items of the kind PictureSelectorBuilder configured
 * and hands the chosen ones to checkout, images to the preview, videos and documents to the
 * category's payment screen.
 */
public class PictureSelectorActivity extends RepairBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectChangedListener {

    /** The extensions of the document kinds 52 Word, 53 Excel, 54 PPT, 55 TXT and 56 PDF. */
    private static final String[][] DOCUMENTS = {{"doc", "docx"}, {"xls", "xlsx"}, {"ppt", "pptx"}, {"txt"}, {"pdf"}};

    public List<LocalMedia> medias = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView selectAllText;
    public TextView countText;
    public TextView emptyView;
    public MediaAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the folder walk starts, so events posted by the background
        // walk reach eventBus; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_repair_order_detail);
        findViewById(R.id.back_icon).setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        selectAllText.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.menu_item2_layout2);
        emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setText(getString(R.string.picture_empty));
        Button checkoutButton = (Button) findViewById(R.id.save_button);
        checkoutButton.setText(getString(R.string.out_export));
        checkoutButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Four columns with 2 dp gaps; the decoration and the layout manager use the same column
        // count.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtil.dp2px(this, 2.0F), false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MediaAdapter(context, selectionConfig, false);
        adapter.setOnPhotoSelectChangedListener(this);
        adapter.setImages(medias);
        recyclerView.setAdapter(adapter);

        // Title index: business type "5" maps document codes 52 to 56 onto 4 to 8 (e.g. "53" gives
        // 5); otherwise 121 gives 1, 122 gives 2, business type "2" gives 3 and everything else 0.
        String mimeType = selectionConfig.businessMimeType;
        ((TextView) findViewById(R.id.top_navigator_text)).setText(getResources().getStringArray(R.array.picker_kinds)[selectionConfig.businessType.equals("5")
                ? Integer.parseInt(mimeType) - 48 : mimeType.equals("121") ? 1 : mimeType.equals("122") ? 2 : selectionConfig.businessType.equals("2") ? 3 : 0]);
        // Codes 121 and 122 walk an app data folder instead of querying; 122 selects the first
        // package named here, 121 the second.
        if (mimeType.equals("121") || mimeType.equals("122")) {
            walkGrantedFolder(mimeType.equals("122") ? "com.tencent.mobileqq" : "com.tencent.mm");
        } else {
            // Document kinds index DOCUMENTS by code minus 52, e.g. "55" selects {"txt"}; other
            // business types filter by the configured mode, GIF switch, video length bounds and
            // MIME filter.
            FolderLoader loader = selectionConfig.businessType.equals("5")
                    ? new FolderLoader(this, DOCUMENTS[Integer.parseInt(mimeType) - 52])
                    : new FolderLoader(this, selectionConfig.chooseMode, selectionConfig.isGif, selectionConfig.videoMaxSecond, selectionConfig.videoMinSecond, selectionConfig.mimeTypeFilter);
            List<LocalMediaFolder> folders = loader.loadFolders();
            // Only the first folder the loader returns supplies items; with no folders the grid
            // stays empty.
            if (folders.size() > 0) {
                medias.addAll(folders.get(0).getImages());
            }
        }
        showCount();
    }

    /** The WeChat/QQ images of the granted Android/data folder arrive one by one as event 2843. */
    public void walkGrantedFolder(String dataPackage) {
        // The tree Uri is built from the package name, with the path Android/data/<package> on
        // primary storage percent-encoded.
        final Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F" + dataPackage);
        // The walk runs off the main thread; its results come back through the event bus, not as a
        // return value.
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                SafUtils.walkTree(context, tree);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // Other event codes on the shared bus are ignored; each 2843 batch is appended, redrawn
        // and recounted on the main thread.
        if (event.what == 2843) {
            medias.addAll(event.medias);
            adapter.notifyDataSetChanged();
            showCount();
        }
    }

    public void showCount() {
        countText.setText(getString(R.string.picker_found, String.valueOf(medias.size())));
        emptyView.setVisibility(medias.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_icon) {
            finishWithAnimation();
        }
        if (id == R.id.select_all_text) {
            // A toggle: when every item is selected the selection is cleared, otherwise all items
            // are selected, e.g. 3 of 5 selected becomes 5 of 5; resetting the adapter redraws
            // every cell.
            adapter.setSelectedMedia(medias.size() == adapter.getSelectedMedia().size() ? new ArrayList<LocalMedia>() : medias);
            recyclerView.setAdapter(adapter);
        }
        if (id == R.id.save_button) {
            checkout();
        }
    }

    /**
     * Images go to the preview, whose checkout decides on payment; videos and documents go to the
     * payment screen under the kind the order hub lists, so the files it copies land in its lists.
     */
    public void checkout() {
        // A copy, so later changes to the adapter's selection do not alter what was handed on.
        ArrayList<LocalMedia> selected = new ArrayList<>(adapter.getSelectedMedia());
        String businessType = selectionConfig.businessType;
        if (selected.isEmpty()) {
            // The empty-selection message depends on the business type: "1", "2" and any other
            // each have their own.
            int none = businessType.equals("1") ? R.string.image_save_none : businessType.equals("2") ? 2131820923 : R.string.repair_no_item_selected;
            ToastUtils.showToast(context, getString(none));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("businessType", businessType);
        if (businessType.equals("1")) {
            // Both app-folder codes travel as "12", e.g. a 122 selection reaches the preview as
            // businessMimeType "12"; other codes pass unchanged.
            bundle.putString("businessMimeType", selectionConfig.businessMimeType.startsWith("12") ? "12" : selectionConfig.businessMimeType);
            bundle.putSerializable("selectList", selected);
            bundle.putBoolean("bottom_preview", true);
            bundle.putSerializable("previewSelectList", selected);
            launchActivityForResult(RepairPreviewActivity.class, bundle, 1);
        } else {
            // For videos and documents the selection travels in the static
            // PriceConfig.selectedMedia, not in the bundle; business type "2" sends kind "20",
            // every other "50".
            PriceConfig.selectedMedia = selected;
            bundle.putString("businessMimeType", businessType.equals("2") ? "20" : "50");
            launchActivityForResult(ImagePaymentActivity.class, bundle, 1);
        }
    }

    @Override
    public void onSelectionChanged(List<LocalMedia> selections) {
        ((TextView) findViewById(R.id.top_count_badge)).setText(String.valueOf(selections.size()));
        // The label flips to unselect-all only for a non-empty selection as large as the list, so
        // an empty grid always offers select-all.
        boolean all = selections.size() > 0 && selections.size() == medias.size();
        selectAllText.setText(getString(all ? R.string.unselect_all : R.string.select_all));
    }

    /** A tap on a cell selects it, or clears it when selected. */
    @Override
    public void onItemClick(LocalMedia media, int position) {
        // Copied so the adapter's list changes only through setSelectedMedia; remove reports
        // whether the item was there, which turns the tap into a toggle.
        List<LocalMedia> selected = new ArrayList<>(adapter.getSelectedMedia());
        if (!selected.remove(media)) {
            selected.add(media);
        }
        adapter.setSelectedMedia(selected);
        adapter.refreshPosition(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering to a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
