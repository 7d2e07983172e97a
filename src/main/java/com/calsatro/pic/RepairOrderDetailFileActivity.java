/*
 * Shows the files of one directory, chosen from the two intent extras, as a selectable list, and
 * copies the chosen files to an external folder. onCreate registers with the event bus, binds the
 * views and then scans the directory, so the adapter and header exist before loadMedia fills them.
 * mediaList holds what is shown and selectedList what is checked. Selection arrives from the
 * adapter callback, from add/remove events on the bus and from the select-all toggle, and
 * updateSelection redraws the bottom bar after each. The save button hands a snapshot of the
 * selection to a one-thread executor that copies each file and asks the media scanner to index it.
 */
package com.calsatro.pic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.adapter.MediaAdapter;
import app.media.adapter.ShareableMediaAdapter;
import app.picture.cache.MediaCache;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.picture.query.FolderLoader;
import app.util.AppInfoUtils;
import app.util.FileTypeUtils;
import app.util.FileUtils;
import app.util.SafUtils;
import app.util.ResourceUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import com.calsatro.pic.config.PictureSelectionConfig;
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

/**
 * 文件详情
 */
public class RepairOrderDetailFileActivity extends RepairBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectChangedListener {


    /**
     * Bound first to media_list_recyclerview and then rebound in initViews to
     * file_list_recyclerview, which is the view that receives every adapter.
     */
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TextView titleText,selectedCountText;
    public TextView selectAllText;
    public RelativeLayout bottomBar;
    public TextView headerText;
    public TextView emptyText;
    public Button saveButton;
    /**
     * Holds the selected count as text; it is shown only when the count is not on the send button.
     */
    public TextView badgeCount;//统计付勾选的照片
    public TextView badgeLabel;//统计付勾选的照片


    /**
     * A new instance is built on each load and on each select-all toggle, so any reference kept to
     * an older adapter no longer drives the list.
     */
    public ShareableMediaAdapter adapter;
    /**
     * loadMedia can swap this for the folder's own list, so its identity changes after loading.
     */
    public List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Grown and shrunk by the bus events, and replaced by the adapter's list on select-all.
     */
    public List<LocalMedia> selectedList = new ArrayList<>();

    /**
     * This and businessMimeType together pick the directory through
     * FileUtils.resolveMediaDirectory.
     */
    public String businessType; //业务分类的key
    public String businessMimeType; //业务分类的key

    public LinearLayout confirmLayout;
    //右下角提示图片动画
    public Animation badgeAnimation = null;
    /**
     * Reset to false after each badge update, so a skip would apply to one update only.
     */
    public boolean animationSkipped = false;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showProgressDialog();
                    break;
                case 1: //完成媒体文件加载
                     dismissProgressDialog();
                     break;
            }
        }
    };

    /**
     * Called once from initViews with the inherited showCountOnButton flag. For example, with
     * maxSelectNum 9 and selectionMode 2 the string gets 0 and 9, and with selectionMode 1 it gets
     * 0 and 1.
     */
    public final void updateCountText(boolean countOnButton) {
        try {
            // With the count on the button the label shows "0 of max". When selectionMode is 1
            // the max is forced to 1.
            selectedCountText.setText(countOnButton ? getString(R.string.repair_picture_preview_send_count_num, 0, config.selectionMode == 1 ? 1 : config.maxSelectNum)
                    : getString(R.string.app_picture_send));

            // The badge animation is loaded only in badge mode, and onDestroy cancels it.
            badgeAnimation = countOnButton ? null : AnimationUtils.loadAnimation(this, R.anim.repair_modal_in);
        } catch (Exception e) {
        }
    }

    /**
     * Adapter callback; the adapter's list is passed on, but the select-all label inside
     * updateSelection compares the selectedList field, not this argument.
     */
    @Override public void onSelectionChanged(List<LocalMedia> mediaList) {
        updateSelection(mediaList);
    }

    /**
     * Taps on an item need no handling here; selection goes through onSelectionChanged.
     */
    @Override public void onItemClick(LocalMedia media, int position) {

    }

    /**
     * 底部数字更新 动画效果
     */
    @SuppressLint("StringFormatInvalid")
    public void updateSelection(List<LocalMedia> list) {
        // Any exception ends the update silently and can leave the bar half updated.
        try {
            if (list.size() > 0) {
                list.get(0).getPictureType();
            }
            boolean hasSelection = list.size() != 0;
            if (hasSelection) {
                confirmLayout.setEnabled(true);
                selectedCountText.setSelected(true);
                //全选
                if (selectedList.size() == mediaList.size()) {
                    selectAllText.setText(getString(R.string.app_lang_selectAll_cancel));
                } else {
                    selectAllText.setText(getString(R.string.app_lang_selectAll));
                }
                // In button mode a list of 3 with maxSelectNum 9 gives the string the arguments 3
                // and 9.
                if (showCountOnButton) {
                    selectedCountText.setText(getString(R.string.repair_picture_preview_send_count_num, list.size(),
                            config.selectionMode == 1 ? 1 : config.maxSelectNum));
                } else {
                    if (!animationSkipped) {
                        // badgeAnimation is null when the count is on the button, so the animation
                        // only runs with the badge.
                        badgeCount.startAnimation(badgeAnimation);
                    }
                    //设置角标数量
                    badgeCount.setVisibility(View.VISIBLE);//角标统计数量
                    badgeLabel.setVisibility(View.VISIBLE);
                    badgeCount.setText(String.valueOf(list.size()));
                    selectedCountText.setText(getString(R.string.app_uploadData));
                    animationSkipped = false;
                }
            } else {
                // With nothing selected the confirm area is disabled.
                confirmLayout.setEnabled(false);
                selectedCountText.setSelected(false);
                if (showCountOnButton) {
                    selectedCountText.setText(getString(R.string.repair_picture_preview_send_count_num, 0,
                            config.selectionMode == 1 ? 1 : config.maxSelectNum));
                } else {
                    // INVISIBLE keeps the badge's space in the layout, so the bar does not shift
                    // when it appears again.
                    badgeCount.setVisibility(View.INVISIBLE);
                    badgeLabel.setVisibility(View.INVISIBLE);
                    selectedCountText.setText(getString(R.string.app_picture_send));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts in place by getImageNum, largest first; counts of 2, 5 and 3 end up as 5, 3, 2. A
     * folder with a null image list compares as equal to any other.
     */
    public final void sortFolders(List<LocalMediaFolder> imageFolders) {
        try {
            Collections.sort(imageFolders, new Comparator<LocalMediaFolder>() {
                @Override
                public int compare(LocalMediaFolder lhs, LocalMediaFolder rhs) {
                    List<LocalMedia> localImg1 = lhs.getImages();
                    List<LocalMedia> localImg2 = rhs.getImages();
                    if (localImg1 == null || localImg2 == null) {
                        return 0;
                    }
                    int lsize = lhs.getImageNum();
                    int rsize = rhs.getImageNum();
                    return lsize == rsize ? 0 : (lsize < rsize ? 1 : -1);
                }
            });
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        try{
            switch (event.what) {
                case 2826:
                    LocalMedia in = (LocalMedia) event.obj;
                    // The contains check keeps an item from being added twice, and it stops a
                    // repeated event from redrawing the bar.
                    if (!selectedList.contains(in)) {
                        selectedList.add(in);
                        mediaList.get(mediaList.indexOf(in)).setChecked(true);
                        updateSelection(selectedList);
                    }
                    break;
                case 2827:
                    LocalMedia out = (LocalMedia) event.obj;
                    if (selectedList.contains(out)) {
                        selectedList.remove(out);
                        mediaList.get(mediaList.indexOf(out)).setChecked(false);
                        updateSelection(selectedList);
                    }
                    break;
            }
        }catch (Exception e){
        }

    }


    /**
     * initViews must run before loadMedia, because loadMedia rebuilds the adapter only when one
     * already exists and it writes to headerText and emptyText.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second register call if the bus already holds this activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.repair_activity_file_detai);
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            businessType = getIntent().getStringExtra("businessType");
            AppInfoUtils.getPackageName(activity);
            // The directory comes from both extras; a failure anywhere in this block is only
            // printed and leaves the screen partly set up.
            String parentFolderPath = FileUtils.resolveMediaDirectory(activity, businessType, businessMimeType);
            initViews();
            loadMedia(parentFolderPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Any failure in a lookup or call throws out to onCreate, where it is printed and loadMedia is
     * then skipped.
     */
    public final void initViews() throws Exception {
        headerText = (TextView) findViewById(R.id.header_text);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTextColor(ResourceUtils.getColor(activity, R.color.app_color_orange));
        Environment.getExternalStorageDirectory().getAbsolutePath();
        bottomBar = (RelativeLayout) findViewById(R.id.repair_bottom_bar);
        bottomBar.setBackgroundColor(ResourceUtils.getColor(activity, R.color.app_color_orange));
        backButton = (ImageView) findViewById(R.id.back_button);
        selectedCountText = (TextView) findViewById(R.id.selectedCount_text);
        badgeCount = (TextView) findViewById(R.id.badge_count);
        badgeLabel = (TextView) findViewById(R.id.badge_label);

        selectAllText = (TextView) findViewById(R.id.selectAll_text);
        selectAllText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.media_list_recyclerview);
        confirmLayout = (LinearLayout) findViewById(R.id.repair_bottom_layout);
        emptyText = (TextView) findViewById(R.id.empty_textview);

        // Must come after selectedCountText is bound, because it writes to that view.
        updateCountText(showCountOnButton);

        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.repair_button_back);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        getString(R.string.app_lang_all_file);

        // The list view set up from here on replaces the one bound above.
        recyclerView = (RecyclerView) findViewById(R.id.file_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(RepairOrderDetailFileActivity.this));
        adapter = new ShareableMediaAdapter(RepairOrderDetailFileActivity.this, mediaList, false);
        recyclerView.setAdapter(adapter);
        adapter.refresh();

        PictureSelectionConfig originConfig = config;
        new FolderLoader(this, originConfig.chooseMode, originConfig.isGif, originConfig.videoMaxSecond, originConfig.videoMinSecond, originConfig.filterWidth, originConfig.filterHeight, originConfig.filterFileSize);

        emptyText.setText(getString(R.string.repair_empty_text_common));

        // Sets the empty-list label according to the inherited chooseMode.
        StringUtil.setLabelText(emptyText, config.chooseMode);

        adapter = new ShareableMediaAdapter(activity, mediaList, false);
        adapter.refresh();
        recyclerView.setAdapter(adapter);



    }


    /**
     * Scans one directory level and skips subdirectories. The result is empty when the path is
     * missing, cannot be listed, or holds only directories; otherwise index 0 is a folder named
     * after all files that holds every file found.
     */
    public List<LocalMediaFolder> loadFolders(String folderPath) {
        List<LocalMediaFolder> folders = new ArrayList<>();
        LocalMediaFolder allMediaFolder = new LocalMediaFolder();
        List<LocalMedia> allMediaList = new ArrayList<>();
        try {
            // 获取文件夹
            File folder = new File(folderPath);
            // 判断文件夹是否存在
            if (folder.exists()) {
                // 获取文件夹下的所有文件
                File[] files = folder.listFiles();
                // listFiles returns null when the path cannot be listed, which this check treats
                // like an empty folder.
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        // 排除目录
                        String fileName = file.getName().toLowerCase();
                        if (!file.isDirectory()) {
                            String suffix = "";
                            // The suffix comes from the lowercased name: "Photo.JPG" gives "jpg",
                            // "a.tar.gz" gives "gz", and a name without a dot gives "".
                            if (fileName.contains(".")) {
                                suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                            }
                            // The stored name keeps its original case; only the suffix used for
                            // the mime type is lowercased.
                            LocalMedia media = new LocalMedia(file.getAbsolutePath(), file.lastModified(), false, FileTypeUtils.getMimeType(suffix), "",
                                    10, 10, file.length(), file.getName());
                            // Gets the folder entry for this path from folders; each file then
                            // raises that folder's count and the all-files count by one.
                            LocalMediaFolder mediaFolder = getImageFolder(file.getAbsolutePath(), folders);
                            mediaFolder.getImages().add(media);
                            mediaFolder.setImageNum(mediaFolder.getImageNum() + 1);
                            allMediaList.add(media);
                            allMediaFolder.setImageNum(allMediaFolder.getImageNum() + 1);

                        }
                    }
                    if (allMediaList.size() > 0) {
                        // Sorting happens before the all-files folder is inserted, so that folder
                        // stays first whatever its count.
                        sortFolders(folders);// 文件夹按图片数量排序
                        folders.add(0, allMediaFolder);// 把当前所有图片作为第1个文件夹
                        allMediaFolder.setFirstImagePath(allMediaList.get(0).getPath());
                        allMediaFolder.setName(getString(R.string.app_lang_all_file));
                        allMediaFolder.setImages(allMediaList);
                    }
                }
            } else {
                System.out.println("文件不存在!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return folders;
    }


    public void loadMedia(String folderPath) {
        try {
            List<LocalMediaFolder> folders = loadFolders(folderPath);

            if (folders.size() > 0) {
                LocalMediaFolder folder = folders.get(0);
                folder.setChecked(true);
                List<LocalMedia> localImg = folder.getImages();
                // mediaList starts empty, so the first load always takes the folder's list; with 7
                // files found and 0 shown, mediaList becomes the 7-item list.
                if (localImg.size() >= mediaList.size()) {
                    mediaList = localImg;
                }
            }
            // adapter is null only when initViews failed, and then the list, header and empty
            // label are left alone.
            if (adapter != null) {
                if (mediaList == null) {
                    mediaList = new ArrayList<LocalMedia>();
                }
                sortMedia();
                adapter = new ShareableMediaAdapter(activity, mediaList, false);
                adapter.refresh();
                recyclerView.setAdapter(adapter);
                // The header is filled with the number of items now shown.
                String topBarText = getString(R.string.repair_top_bar_template, String.valueOf(mediaList.size()));
                headerText.setText(topBarText);
                // The empty label is visible only when no file was found.
                emptyText.setVisibility(mediaList != null && mediaList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
            }
            // Sent only when loading did not throw, because an exception skips it.
            messageHandler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }



    /**
     * Sets every item in mediaList to the given state; a failure on one item is skipped so the
     * rest still change.
     */
    public void setAllChecked(boolean isAllChecked){
        for (LocalMedia localMedia : mediaList) {
            try {

                mediaList.get(mediaList.indexOf(localMedia)).setChecked(isAllChecked);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Orders by mime type, lowest first, and within one mime type by duration, longest first. For
     * example, (mime 2, 5), (mime 1, 3), (mime 2, 9) sort to (1, 3), (2, 9), (2, 5).
     */
    public void sortMedia(){
        try {
            if(mediaList == null) {
                return;
            }
            Collections.sort(mediaList, new Comparator<LocalMedia>() {
                @Override
                public int compare(LocalMedia o1, LocalMedia o2) {
                    int result = 0;
                    if (o1.getMimeType() < o2.getMimeType()) {
                        result = -1;/*这里按照升序排列，如果要是按照降序排列就把-1改成1*/
                    } else if (o1.getMimeType() > o2.getMimeType()) {
                        result = 1;
                    } else if (o1.getDuration() < o2.getDuration()) {
                        result = 1;
                    } else if (o1.getDuration() > o2.getDuration()) {
                        result = -1;
                    }
                    return result;
                }
            });
        }catch (Exception e){
        }

    }
    
    /**
     * Copies on a one-thread executor while the toast is shown at once, so the message reports the
     * count of the selection, not files already copied.
     */
    public void saveSelectedFiles(){
        if (adapter == null) {
            return;
        }
        try {

            ExecutorService executorService = Executors.newFixedThreadPool(1);
            // The copy is the snapshot the background loop reads.
            final List<LocalMedia> selected = new ArrayList<LocalMedia>(selectedList);

            try {

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every file goes into the "_Files" directory that the toast names.
                            File folder = FileUtils.getOrCreateExternalDirectory("_Files");
                            // The loop reads the selection as it was when Save was tapped; the UI
                            // thread may change selectedList meanwhile.
                            for (LocalMedia media : selected) {

                                try {
                                    Intent media_scanner_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    String fileName = media.getName();
                                    //把文件插入到系统图库
                                    if (fileName.startsWith(".")){
                                        fileName = fileName.substring(1);
                                    }
                                    String targetPath = folder.getAbsolutePath()+"/"+fileName;
                                    // Sources that no longer exist are skipped without a message,
                                    // though the toast still counts them.
                                    if(!SafUtils.pathExists(activity, media.getPath())){
                                        continue;
                                    }
                                    SafUtils.copyFile(activity,  media.getPath(), targetPath);
                                    // The scan intent points at the copy, not the source, so the
                                    // system index picks up the new file.
                                    media_scanner_intent.setData(Uri.fromFile(new File(targetPath)));
                                    activity.sendBroadcast(media_scanner_intent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // 捕获异常并进行处理
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 关闭线程池
            executorService.shutdown();

            if(selectedList.size() == 0){
                String tip = getString(R.string.repair_no_item_selected);
                ToastUtils.showToast(activity, tip);
            }else {
                String tip = getString(R.string.repair_total_selected, String.valueOf(selectedList.size()), "_Files");
                ToastUtils.showToast(activity, tip);
            }
        } catch (Exception e) {
            // 捕获异常并进行处理
            e.printStackTrace();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The ids are checked one after another, not as exclusive branches, and any exception from the
     * handlers is swallowed.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.back_button) {
                closeActivity();
            }
            if (id == R.id.selectAll_text) {
                int size = mediaList.size();
                int selectedCount = selectedList.size();
                // If all are selected the tap clears the selection; otherwise it selects all. For
                // example, 4 of 4 clears, and 2 of 4 selects the remaining 2.
                if (size == selectedCount) {
                    adapter.setSelectedList(new ArrayList<>());
                    selectedList = adapter.getSelectedList();
                    // The checked flags on the items are updated before the new adapter is built,
                    // so the rebuilt list draws the new state.
                    setAllChecked(false);

                    adapter = new ShareableMediaAdapter(activity, mediaList, false);
                    recyclerView.setAdapter(adapter);
                    selectAllText.setText(getString(R.string.app_lang_selectAll));
                    updateSelection(selectedList);

                } else {
                    // The adapter is given mediaList itself as the selection.
                    adapter.setSelectedList(mediaList);
                    selectedList = adapter.getSelectedList();
                    setAllChecked(true);

                    adapter = new ShareableMediaAdapter(activity, mediaList, false);
                    recyclerView.setAdapter(adapter);
                    selectAllText.setText(getString(R.string.app_lang_selectAll_cancel));
                    updateSelection(selectedList);

                }
            }
            if (id == R.id.save_button) {
                saveSelectedFiles();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Unregisters from the bus so no event reaches this activity after it is gone, clears the
     * shared MediaCache and stops the badge animation.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            MediaCache.getInstance().clear();
            if (badgeAnimation != null) {
                badgeAnimation.cancel();
                badgeAnimation = null;
            }
        } catch (Exception e) {
        }
    }

}
