/*
 * Lists the files of one media directory as selectable rows and converts the chosen audio files on
 * a background thread. onCreate registers with the event bus, resolves the directory from the
 * intent's businessType and businessMimeType extras, and builds the views. It then fills mediaList
 * through loadMedia and scanFolders. Selection lives in two places kept in step: selectedList and
 * each LocalMedia's checked flag, changed by onClick and eventBus and drawn by updateSelection.
 * Submitting shows a progress dialog, and the worker posts EVENT_CONVERT_COMPLETE back through the
 * bus, whose main-thread handler dismisses the dialog; onDestroy unregisters and clears the cache.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.adapter.MediaAdapter.OnPhotoSelectChangedListener;
import app.media.adapter.SelectableMediaAdapter;
import app.picture.cache.MediaCache;
import app.picture.dialog.CustomDialog;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.picture.query.FolderLoader;
import app.util.AppInfoUtils;
import app.util.FileUtils;
import app.util.ScreenUtil;
import app.util.StringUtil;
import app.util.ToastUtils;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.entity.LocalMediaFolder;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.calsatro.pic.tools.audioConvertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own click listener for the back, select-all and submit controls, and as the
 * adapter's selection-change listener.
 */
public class RepairOrderDetailAudioActivity extends RepairBaseActivity implements View.OnClickListener, OnPhotoSelectChangedListener {

    /**
     * Bundle keys used when an EVENT_AUDIO_READY event arrives.
     */
    private static final String AUDIO_PATH = "audio_path";
    private static final String AUDIO_NAME = "audio_name";
    private static final String WX_IS_VIP = "wx_is_vip";
    private static final String IS_FROM_AUDIO_ORDERDETAIL = "is_from_audio_orderdetail";
    /**
     * Codes matched against EventEntity.what in eventBus; of these, this class itself posts only
     * EVENT_CONVERT_COMPLETE.
     */
    private final int EVENT_OPEN_PREVIEW = 2826;
    private final int EVENT_PREVIEW_BACK = 2827;
    private final int EVENT_AUDIO_READY = 2839;
    private final int EVENT_CONVERT_COMPLETE = 2840;
    private final int EVENT_CHANGE_PROGRESS = 2841;
    public SelectableMediaAdapter adapter;
    public ImageView backButton;
    public Button submitButton;
    public RecyclerView recyclerView;
    /**
     * Replaced by loadMedia with the scanned file list when that list is at least as long;
     * adapters are built over this list.
     */
    public List<LocalMedia> mediaList = new ArrayList<>();
    public TextView progressText;
    public TextView selectedCountText;
    public TextView selectAllText;
    public TextView confirmText;
    public TextView countText;
    public TextView countLabel;
    public LinearLayout confirmLayout;
    public TextView emptyText;
    public CustomDialog progressDialog;
    /**
     * Can be swapped for the adapter's list in onClick, so later reads go through the field rather
     * than a kept reference.
     */
    public List<LocalMedia> selectedList = new ArrayList<>();
    /**
     * Played on countText when the count is shown as a badge instead of on the confirm button;
     * null when the count is on the button.
     */
    public Animation badgeAnimation = null;
    /**
     * When true, the next badge update skips the animation once; updateSelection resets it to
     * false after each badge update.
     */
    public boolean animationPending = false;

    /**
     * Message 0 shows the loading dialog and 1 dismisses it; loadMedia sends 1 once scanning ends,
     * whether or not files were found.
     */
    public Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    showLoadingDialog();
                    break;
                case 1:
                    dismissLoadingDialog();

                    break;

            }

        };
    };
    public String businessMimeType;

    public String businessType;

    /**
     * With the count on the button, the text shows 0 of the maximum, where the maximum is 1 when
     * config.selectionMode is 1 and config.maxSelectNum otherwise. Without it, a prompt is shown
     * and the badge animation is loaded. Any failure is swallowed and leaves the previous text.
     */
    public final void updateSelectMode(boolean countOnButton){
        try{
            if(countOnButton){
                confirmText.setText(getString(R.string.picture_done_front_num, 0, config.selectionMode==1?1: config.maxSelectNum));
                badgeAnimation = null;
            }
            else{
                confirmText.setText(getString(R.string.picture_please_select));
                badgeAnimation = AnimationUtils.loadAnimation(this, R.anim.media_item_select_animator);
            }
            badgeAnimation = countOnButton?null:AnimationUtils.loadAnimation(this, R.anim.media_item_select_animator);
        }catch(Exception e){

        }
    }

    /**
     * 更新选择状态的UI：根据选择数量更新按钮和计数显示
     */
    public void updateSelection(List<LocalMedia> selectedList){
        try{
            int size = selectedList.size();
            if(size>0){
                LocalMedia image = selectedList.get(0);
                image.getPictureType();
            }
            // Any non-empty selection enables the confirm area; an empty one disables it and hides
            // the badge.
            boolean enabled = selectedList.size()!= 0;
            if(enabled){
                confirmLayout.setEnabled(true);
                confirmText.setSelected(true);
                //判断是否全选状态效果
                if(this.selectedList.size()==mediaList.size()){
                    selectAllText.setText(getString(R.string.full_text));
                }else{
                    selectAllText.setText(getString(R.string.select_all_text));
                }
                if (showCountOnButton) {
                    // For example, 3 selected with maxSelectNum 9 formats the done text with (3,
                    // 9); with selectionMode 1 it uses (3, 1).
                    confirmText.setText(getString(R.string.picture_done_front_num, selectedList.size(), config.selectionMode==1?1: config.maxSelectNum));
                } else {
                    // The badge animates on each change unless a skip was requested;
                    // animationPending is cleared right after.
                    if (!animationPending) {
                        countText.startAnimation(badgeAnimation);
                    }
                    countText.setVisibility(View.VISIBLE);
                    countLabel.setVisibility(View.VISIBLE);
                    countText.setText(String.valueOf(selectedList.size()));
                    confirmText.setText(getString(R.string.picture_completed_text));
                    animationPending = false;
                }
            }
            else{
                confirmLayout.setEnabled(false);
                confirmText.setSelected(false);
                if (showCountOnButton) {
                    confirmText.setText(getString(R.string.picture_done_front_num, 0, config.selectionMode==1?1: config.maxSelectNum));
                } else {
                    countText.setVisibility(View.INVISIBLE);
                    countLabel.setVisibility(View.INVISIBLE);
                    confirmText.setText(getString(R.string.picture_please_select));
                }
            }

        }catch (Exception e){

        }
    }

    /**
     * Orders folders by item count, largest first: counts 2, 5, 3 become 5, 3, 2. A folder whose
     * image list is null compares equal to every other folder.
     */
    public final void sortFolders(List<LocalMediaFolder> imageFolders) {
        try{
            Collections.sort(imageFolders, new Comparator<LocalMediaFolder>() {
                @Override
                public int compare(final LocalMediaFolder lhs, final LocalMediaFolder rhs) {
                    List<LocalMedia> images1 = lhs.getImages();
                    List<LocalMedia> images2 = rhs.getImages();
                    int result = 0;
                    if (images1 != null && images2 != null) {
                        int lsize = lhs.getImageNum();
                        int rsize = rhs.getImageNum();
                        if(lsize == rsize){
                            return 0;
                        }else{
                            result = lsize < rsize ? 1 : -1;
                        }
                    }
                    return result;
                }
            });
        }catch(Exception e){
        }
    }

    /**
     * Delivered on the main thread, so the view updates below need no handler. Each branch has its
     * own try, so a malformed payload only drops that one event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            // Adds the media to the selection and ticks its row only when it is not already
            // selected, so duplicate events change nothing. The lookup relies on LocalMedia
            // equality.
            case EVENT_OPEN_PREVIEW: {
                try{
                    LocalMedia media = (LocalMedia) event.obj;
                    if(!this.selectedList.contains(media)){
                        this.selectedList.add(media);
                        this.mediaList.get(this.mediaList.indexOf(media)).setChecked(true);
                        updateSelection(this.selectedList);
                    }
                }
                catch(Exception e){

                }
                break;
            }
            // Mirror of the branch above: removes and unticks only when the media is currently
            // selected.
            case EVENT_PREVIEW_BACK: {
                try{

                    LocalMedia media = (LocalMedia) event.obj;
                    if(this.selectedList.contains(media)){
                        this.selectedList.remove(media);
                        this.mediaList.get(this.mediaList.indexOf(media)).setChecked(false);
                        updateSelection(this.selectedList);
                    }

                }
                catch(Exception e){

                }
                break;
            }

            case EVENT_CHANGE_PROGRESS:
                try{
                    // Looks up the text view from the dialog when it was not cached by
                    // showProgress; with no dialog at all, the null text view throws and the
                    // update is dropped.
                    if (progressText == null && progressDialog != null) {
                        progressText = progressDialog.findViewById(R.id.progressText);
                    }

                    // event.position is inserted as the value of the progress string.
                    progressText.setText(getString(R.string.already_complete_progress, String.valueOf(event.position)));
                }catch(Exception e){

                }

                break;
            case EVENT_CONVERT_COMPLETE:
                try{
                    dismissProgress();
                    // Reports the size of selectedList when the event arrives, which may differ
                    // from the snapshot that convertAudio actually converted.
                    String backAddAudiosStr = getString(R.string.backAddAudiosStr, String.valueOf(selectedList.size()) , "_Audios");
                    ToastUtils.showToast(context, backAddAudiosStr);
                }catch(Exception e){

                }
                break;
            case EVENT_AUDIO_READY:

                try{

                    Bundle bundle = new Bundle();
                    LocalMedia media = (LocalMedia) event.obj;
                    bundle.putString(AUDIO_PATH, media.getPath());
                    bundle.putString(AUDIO_NAME, media.getName());
                    bundle.putBoolean(WX_IS_VIP, true);
                    bundle.putBoolean(IS_FROM_AUDIO_ORDERDETAIL, true);
                    ArrayList<LocalMedia> mediaList = new ArrayList<>();
                    mediaList.add(media);
                    bundle.putSerializable("selectList", mediaList);
                    // Hands the media's path to FileUtils.openFile with the activity context.
                    FileUtils.openFile(context, media.getPath());

                }
                catch(Exception e){

                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sorts mediaList longest duration first: 30, 90, 60 become 90, 60, 30. Collections.sort is
     * stable, so equal durations keep their scanned order.
     */
    public void sortByDuration() {
        try{
            if (mediaList == null) return;
            Collections.sort(mediaList, new Comparator<LocalMedia>() {
                @Override
                public int compare(LocalMedia lhs, LocalMedia rhs) {
                    long lhsDuration = lhs.getDuration();
                    long rhsDuration = rhs.getDuration();
                    if (lhsDuration < rhsDuration) {
                        return 1;
                    }else if (lhsDuration > rhsDuration) {
                        return -1;
                    }else {
                        return 0;
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing, so both the completion event and
     * onDestroy can call it.
     */
    public void dismissProgress(){
        try{
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView, because every field here comes from findViewById. Exceptions
     * propagate to onCreate's catch, which then skips loadMedia.
     */
    public final void initViews() throws Exception {

        selectedCountText = findViewById(R.id.selectedCountText);
        Environment.getExternalStorageDirectory().getAbsolutePath();

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        backButton = (ImageView) findViewById(R.id.backButton);
        confirmText = (TextView) findViewById(R.id.confirmText);
        countText = (TextView) findViewById(R.id.countText);
        countLabel = (TextView) findViewById(R.id.countLabel);
        selectAllText = (TextView) findViewById(R.id.selectAllText);
        selectAllText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.pictureRecycler);
        confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);
        emptyText = (TextView) findViewById(R.id.emptyText);

        // Placed after confirmText is found, since updateSelectMode writes to it.
        updateSelectMode(showCountOnButton);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        getString(R.string.audio_title);
        // Reassigns recyclerView to the view with id recyclerView; that view is the one the layout
        // manager and adapters below are attached to.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectableMediaAdapter(this, mediaList, false);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
        new FolderLoader(this, this.config.chooseMode, this.config.isGif, this.config.videoMaxSecond, this.config.videoMinSecond, this.config.filterWidth, this.config.filterHeight, this.config.filterFileSize);
        emptyText.setText(getString(R.string.picture_empty));
        StringUtil.setLabelText(emptyText, this.config.chooseMode);
        this.adapter = new SelectableMediaAdapter(context, mediaList, false);
        this.adapter.refresh();
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Creates a new dialog on each call and caches its progress text view for
     * EVENT_CHANGE_PROGRESS.
     */
    public final void showProgress(){
        try{
            View view = getLayoutInflater().inflate(R.layout.picture_wechat_style_loading_dialog, null);
            progressDialog = new CustomDialog(this, 600, 600, view, R.style.MyDialog);
            progressText = progressDialog.findViewById(R.id.progressText);
            progressDialog.show();
            // Window size is set after show(). On a 1080-pixel-wide screen the dialog becomes 864
            // by 324 pixels, since both sizes derive from screen width.
            WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            params.height = (int) (ScreenUtil.getScreenWidth(context) * 0.3);
            progressDialog.getWindow().setAttributes(params);
        }catch(Exception e){

        }
    }

    /**
     * Runs one conversion task on a new single-thread executor per call. shutdown() lets the
     * submitted task finish but accepts no more work.
     */
    public void convertAudio() {

        try{
            ExecutorService executor = Executors.newFixedThreadPool(1);
            // Copy taken on the UI thread before submitting.
            final List<LocalMedia> selected = new ArrayList<LocalMedia>(selectedList);

            try{
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Makes sure the _Audios output directory exists before converting;
                            // the completion toast names the same suffix.
                            FileUtils.getOrCreateExternalDirectory("_Audios");
                            // Converts the selection as it was when submit was tapped; the UI may
                            // change selectedList while a conversion runs.
                            audioConvertUtil.convertAudioFiles(context ,selected);
                            //进行音频转换
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        // Posted after the catch, so the completion event is sent whether or not
                        // conversion threw, and eventBus can dismiss the dialog.
                        EventEntity event = new EventEntity(EVENT_CONVERT_COMPLETE , null);
                        EventBus.getDefault().post(event);

                    }
                });
            }
            catch(Exception e){
                e.printStackTrace();
            }
            executor.shutdown();

        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        try{
            // Each id is tested with its own if, so exactly one branch matches a given view.
            int id = view.getId();
            if (id == R.id.backButton) {
                closeActivity();
            }
            if (id == R.id.selectAllText) {
                // Equal sizes mean everything is selected, so the tap clears the selection;
                // otherwise it selects every item. Both branches update the checked flags and
                // attach a new adapter so the rows redraw with those flags.
                if(mediaList.size() == selectedList.size()){
                    // 全不选
                    adapter.setSelectedList(new ArrayList<LocalMedia>());
                    selectedList = adapter.getSelectedList();
                    setAllChecked(false);
                    adapter = new SelectableMediaAdapter(context, mediaList, false);
                    recyclerView.setAdapter(adapter);
                    selectAllText.setText(getString(R.string.select_all_text));
                    updateSelection(selectedList);

                }
                else{
                    //全选
                    adapter.setSelectedList(mediaList);
                    selectedList = adapter.getSelectedList();
                    setAllChecked(true);
                    adapter = new SelectableMediaAdapter(context, mediaList, false);
                    recyclerView.setAdapter(adapter);
                    selectAllText.setText(getString(R.string.full_text));
                    updateSelection(selectedList);
                }
            }

            if(id == R.id.submitButton){
                // An empty selection shows a prompt toast and starts neither the dialog nor the
                // conversion.
                if(selectedList.size()==0){
                    String select_title_prompt = getString(R.string.select_title_prompt);
                    ToastUtils.showToast(context,select_title_prompt);
                    return;
                }
                // The dialog is shown before the background task starts, so progress and
                // completion events find a dialog to update and dismiss.
                showProgress();
                convertAudio();
            }
        }catch(Exception e){

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so events arrive as soon as the screen exists; the isRegistered
        // check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.repair_order_detail_audio_main);
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            businessType = getIntent().getStringExtra("businessType");
            AppInfoUtils.getPackageName(context);
            String path = FileUtils.resolveMediaDirectory(context, businessType, businessMimeType);
            // initViews must run before loadMedia, because loadMedia only rebuilds the list when
            // an adapter already exists.
            initViews();
            loadMedia(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering stops bus events reaching a destroyed activity; the dialog and badge
            // animation are released too.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            MediaCache.getInstance().clear();
            dismissProgress();
            if (badgeAnimation != null) {
                badgeAnimation.cancel();
                badgeAnimation= null;
            }
        } catch (Exception e) {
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

    @Override
    public void onSelectionChanged(List<LocalMedia> selectList) {
        // Adapter callback: redraws the confirm area for the adapter's current selection.
        updateSelection(selectList);
    }

    @Override
    public void onItemClick(LocalMedia media, int position) {

    }

    /**
     * Lists only the direct files of folderPath; subdirectories are skipped and not descended
     * into. A missing or empty folder yields an empty list.
     */
    public List<LocalMediaFolder> scanFolders(String folderPath) {
        // The extra folder built here aggregates every file found and is put first in the result.
        List<LocalMediaFolder> folders = new ArrayList<LocalMediaFolder>();
        LocalMediaFolder selflocalMediaFolder = new LocalMediaFolder();
        List<LocalMedia> audioList1 = new ArrayList<>();
        try {
            File folder = new File(folderPath);

            // A missing folder prints a message and returns an empty list.
            if (folder.exists()) {
                File[] fileArray = folder.listFiles();
                if (fileArray == null || fileArray.length == 0) {

                }
                else{
                    for (File f : fileArray) {
                        String oPath = f.getName().toLowerCase();
                        // Only plain files become entries, each carrying its absolute path,
                        // last-modified time, size and name.
                        if(!f.isDirectory()){
                            if (oPath.contains(".")) {
                                int lastIndexOfPeriod = oPath.lastIndexOf(".");
                                oPath.substring(lastIndexOfPeriod + 1);
                            }
                            LocalMedia localMedia = new LocalMedia(f.getAbsolutePath(), f.lastModified(), false, 0, "", 10 ,10,f.length(),f.getName());
                            LocalMediaFolder folder1 = getImageFolder(f.getAbsolutePath(), folders);
                            List<LocalMedia> images = folder1.getImages();

                            images.add(localMedia);
                            // The per-folder count and the aggregate count are both raised by one
                            // for every file, so these counts match the list sizes.
                            folder1.setImageNum(folder1.getImageNum() + 1);
                            audioList1.add(localMedia);
                            selflocalMediaFolder.setImageNum(selflocalMediaFolder.getImageNum() + 1);
                        }
                    }
                    // With, for example, 3 files found, folders are sorted by count and the
                    // aggregate entry, named audio_title, is inserted at index 0 with imageNum 3
                    // and all three files.
                    if (audioList1.size() > 0) {
                        sortFolders(folders);
                        folders.add(0, selflocalMediaFolder);
                        selflocalMediaFolder.setFirstImagePath(audioList1.get(0).getPath());
                        String fileName = getString(R.string.audio_title);
                        selflocalMediaFolder.setName(fileName);
                        selflocalMediaFolder.setImages(audioList1);
                    }
                }
            }
            else{
                System.out.println("文件不存在!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folders;
    }

    public void loadMedia(String folderPath) {

        try{
            List<LocalMediaFolder> result = scanFolders(folderPath);
            int folderSize = result.size();
            // Takes the first entry, the aggregate of all files, and marks it checked.
            if (folderSize > 0) {
                LocalMediaFolder folderWrapper = result.get(0);
                folderWrapper.setChecked(true);
                List<LocalMedia> firstImages = folderWrapper.getImages();
                // mediaList is replaced only when the scanned list is at least as large, so a
                // shorter result keeps the current list.
                if(firstImages.size()>=mediaList.size()){
                    mediaList = firstImages;
                }
            }

            // adapter is non-null only after initViews succeeded; without it, only the loading
            // dialog is dismissed.
            if (this.adapter != null) {
                if (mediaList == null) {
                    mediaList = new ArrayList<>();
                }

                // Sorted before the new adapter is built, so rows appear longest first.
                sortByDuration();
                this.adapter = new SelectableMediaAdapter(context, mediaList, false);
                this.adapter.refresh();

                recyclerView.setAdapter(this.adapter);
                selectedCountText.setText(getString(R.string.have_selected_count_audio_text, String.valueOf(mediaList.size())));
                // The empty label shows only when no files were found.
                emptyText.setVisibility(mediaList.size() > 0 ? View.INVISIBLE : View.VISIBLE);

            }
            handler.sendEmptyMessage(1);
        }catch (Exception e){

        }

    }

    /**
     * Sets the checked flag of every item in mediaList. indexOf finds the first equal element, so
     * equal duplicates resolve to that first one.
     */
    public void setAllChecked(boolean checked){
        for (LocalMedia model : mediaList) {
            try{
                int index = this.mediaList.indexOf(model);
                this.mediaList.get(index).setChecked(checked);
            }
            catch(Exception e){

            }
        }
    }
}
