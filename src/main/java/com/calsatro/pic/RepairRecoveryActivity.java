/*
 * Lets the user pick one gallery image and send it for a remote repair or recovery chosen by
 * businessMimeType, then opens a preview of the returned image. Tapping a pick target first checks
 * storage access; if it is missing, a dialog leads to all-files access (request 2900), a runtime
 * request or app settings, and each granted path starts the gallery pick returned under request
 * 2852. Tapping restore authorizes at once for members, or uses up a local trial slot, before
 * calling PayApi.postAuthorization with TAG. Replies arrive as EventEntity events on the bus,
 * which the screen joins in onCreate and leaves in onDestroy.
 */
package com.calsatro.pic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.picture.cache.MediaCache;
import app.config.PriceConfig;
import app.picture.dialog.CustomDialog;
import app.picture.core.permission.PermissionRequester;
import app.util.AppInfoUtils;
import app.util.PermissionNames;
import app.util.DeviceUtils;
import app.util.DialogHelper;
import app.util.FileUtils;
import app.util.StoragePathUtils;
import app.util.KvStoreFacade;
import app.util.PayApi;
import app.util.PermissionUtil;
import app.util.ScreenUtil;
import app.util.ToastUtils;

import android.util.Base64;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the user picks one image, which is then sent off for repair or recovery according
 * to businessMimeType. The outcome arrives as EventEntity messages on the event bus, filtered by TAG.
 */
public class RepairRecoveryActivity extends RepairBaseActivity implements View.OnClickListener {
    /**
     * Sent as the attach tag with each PayApi call and dialog, and compared with event.attach so
     * that only events tagged for this screen are handled.
     */
    public static final String TAG = RepairRecoveryActivity.class.getSimpleName();
    public Button pickButton;
    public ImageView previewView;
    public RelativeLayout pickLayout;
    public LinearLayout secondActionLayout;
    public Button repairButton;
    public ImageView backButton;
    /**
     * Chooses the header texts in initViews and the body options in the 2853 upload, and is
     * forwarded to the payment and preview screens.
     */
    public String businessMimeType;
    /**
     * Holds the single decoded result file handed to the preview screen; it is rebuilt as a new
     * list on each successful 2856 event.
     */
    public List<LocalMedia> selectList;
    /**
     * Built anew each time showPermissionDialog runs; its confirm button picks the access route by
     * SDK level.
     */
    public CustomDialog permissionDialog;
    public TextView permissionMessageView;
    public Button permissionConfirmButton;
    public Button permissionCancelButton;
    public PermissionRequester permissionHelper;
    /**
     * Shown only while the runtime request in requestStoragePermission is pending, and dismissed
     * in its onNext.
     */
    public CustomDialog loadingDialog;
    /**
     * Written by checkStoragePermission, onActivityResult and the permission result; onClick reads
     * it right after the check to decide whether the gallery can open now.
     */
    public boolean storagePermitted;
    /**
     * Filesystem path resolved from the picked URI; restore and the 2853 upload both stop unless a
     * file exists at this path.
     */
    public String imagePath;
    public Uri imageUri;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public TextView actionTextView;
    public TextView emptyHintView;
    public LinearLayout emptyHintLayout;
    /**
     * Maps message 0 to onSuccessMessage and 1 to onFailureMessage, both inherited from
     * RepairBaseActivity; other codes are ignored.
     */
    private Handler wxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    onSuccessMessage();
                    break;
                case 1:
                    onFailureMessage();
                    break;
            }
        }
    };
    private Handler resetHandler = new Handler();
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Path of the last decoded result file under the external Temp directory, set in the 2856
     * case.
     */
    public String tempPath = "";
    /**
     * Loading dialog opened when restore starts authorization; the failure events and the final
     * 2856 result dismiss it.
     */
    public CustomDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so this instance is registered on the bus at most once; onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.repair_recovery_activity);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each clickable view to onClick, then fills the header from businessMimeType; the pick
     * button, the pick area and the second action area all lead to the same gallery flow.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception{
        storagePermitted = false;
        getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.l_title);
        subtitleView = findViewById(R.id.target_subtitle);
        iconView = findViewById(R.id.target_logo);
        actionTextView = findViewById(R.id.action_text);
        previewView = findViewById(R.id.image);
        pickButton = findViewById(R.id.pick);
        pickButton.setOnClickListener(this);
        pickLayout = findViewById(R.id.pick_layout);
        pickLayout.setOnClickListener(this);
        secondActionLayout = findViewById(R.id.action_two);
        secondActionLayout.setOnClickListener(this);
        repairButton = findViewById(R.id.restore);
        repairButton.setOnClickListener(this);
        emptyHintView = findViewById(R.id.action_text_empty);
        emptyHintLayout = findViewById(R.id.action_text_empty_layout);
        LinearLayout actionLayout = findViewById(R.id.action_layout);
        // Each known business code sets its own title, subtitle, icon and action text; an unknown
        // code falls to default and keeps the layout's texts. Case "16" also hides the empty-state
        // hint.
        switch (businessMimeType) {
            case "13":
                titleView.setText(getString(2131820818));
                subtitleView.setText(getString(2131820757));
                iconView.setImageResource(2131230890);
                actionTextView.setText(getString(2131820772));
                break;
            case "14":
                titleView.setText(getString(2131820641));
                subtitleView.setText(getString(2131820759));
                iconView.setImageResource(2131230886);
                actionTextView.setText(getString(2131820772));
                break;
            case "181":
                titleView.setText(getString(2131821094));
                subtitleView.setText(getString(2131820760));
                iconView.setImageResource(2131230884);
                actionTextView.setText(getString(2131820775));
                break;
            case "182":
                titleView.setText(getString(2131820573));
                subtitleView.setText(getString(2131820761));
                iconView.setImageResource(2131230887);
                actionTextView.setText(getString(2131820775));
                break;
            case "191":
                titleView.setText(getString(2131820608));
                subtitleView.setText(getString(2131820762));
                iconView.setImageResource(2131230889);
                actionTextView.setText(getString(2131820772));
                break;
            case "18":
                titleView.setText(getString(2131821339));
                subtitleView.setText(getString(2131820763));
                iconView.setImageResource(2131230891);
                actionTextView.setText(getString(2131820775));
                break;
            case "19":
                titleView.setText(getString(2131821338));
                subtitleView.setText(getString(2131820764));
                iconView.setImageResource(2131230892);
                actionTextView.setText(getString(2131820772));
                break;
            case "192":
                titleView.setText(getString(2131820574));
                subtitleView.setText(getString(2131820765));
                iconView.setImageResource(2131230893);
                actionTextView.setText(getString(2131820772));
                break;
            case "193":
                titleView.setText(getString(2131821096));
                subtitleView.setText(getString(2131820766));
                iconView.setImageResource(2131230894);
                actionTextView.setText(getString(2131820772));
                break;
            case "16":
                titleView.setText(getString(2131820811));
                subtitleView.setText(getString(2131820758));
                iconView.setImageResource(2131230885);
                actionTextView.setText(getString(2131820774));
                emptyHintLayout.setVisibility(View.INVISIBLE);
                emptyHintView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // Asks for the member status of this device's user. The result is read elsewhere through
        // PermissionNames.oldCareVersion when restore is tapped.
        try {
            final int userId = DeviceUtils.getUserId(context);
            PayApi.checkVipMembers(String.valueOf(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 2852) {
                imageUri = data.getData();
                if (null != imageUri) {
                    // A real path is needed because restore and the upload read the file directly
                    // rather than through the URI.
                    imagePath = FileUtils.getPathFromUri(context, imageUri);
                    if (FileUtils.fileExists(imagePath)) {
                        previewView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    } else {
                        // If the URI does not map to an existing file, the view loads it through
                        // the URI; clearing it first makes ImageView reload even when the same URI
                        // is picked again.
                        previewView.setImageURI(null);
                        previewView.setImageURI(imageUri);
                    }
                    // The pick button is hidden, but pick_layout and action_two keep their
                    // listeners and can still start another pick.
                    previewView.setVisibility(View.VISIBLE);
                    pickButton.setVisibility(View.INVISIBLE);
                }
            }
            if (requestCode == 2900) {
                // The user may come back from settings without granting access, so the flag is
                // recomputed here and the gallery opens only on a grant.
                if(PermissionUtil.checkAllFilesAccess()){
                    storagePermitted = true;
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2852);
                }else{
                    storagePermitted = false;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Each exception in a tap handler ends in the empty catch, so a failing tap does nothing
        // visible.
        try {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.pick:
                case R.id.pick_layout:
                case R.id.action_two:
                    // checkStoragePermission sets storagePermitted before returning; when access
                    // is missing it opens the dialog, and the gallery is later started from
                    // onActivityResult (2900) or the permission result instead of here.
                    checkStoragePermission();
                    if(!storagePermitted){
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2852);
                    break;
                case R.id.restore:
                    // Restore needs a picked image that resolves to an existing file; otherwise a
                    // toast is shown and no request is made.
                    if(!FileUtils.fileExists(imagePath)){
                        ToastUtils.showToast(context, getString(R.string.txt_nofile));
                        break;
                    }
                    // Members skip the trial count and go straight to authorization.
                    if(PermissionNames.oldCareVersion){
                        progressDialog = DialogHelper.showLoadingDialog(context, RepairRecoveryActivity.this, getString(R.string.recongizing));
                        PayApi.postAuthorization(businessMimeType, TAG);
                    }else{
                        // Free use is counted in two ways: by the number of files in the app's
                        // Trail directory and by an integer under a prefixed key-value key. The
                        // key counter is raised on every non-member tap, including taps that end
                        // in the dialog.
                        final String AD_PATH_NAME="Trail";
                        String parentPath = StoragePathUtils.getFilePath(context, AD_PATH_NAME);
                        List<File> imgList = FileUtils.listAllFiles(new File(parentPath));
                        String takePhotoNoticeKey = KvStoreFacade.prefixKey("SP_TRAIL_IMAGE_KEY");
                        boolean hasKey = KvStoreFacade.getBoolean(takePhotoNoticeKey);
                        int oldCount = 0;
                        // On the first tap the counter is stored as 1 and oldCount stays 0; on
                        // later taps oldCount is the stored value and the key is rewritten as
                        // oldCount + 1.
                        if(!hasKey){
                            KvStoreFacade.putInt(takePhotoNoticeKey, 1);
                        }else{
                            oldCount = KvStoreFacade.getInt(takePhotoNoticeKey);
                            KvStoreFacade.remove(takePhotoNoticeKey);
                            KvStoreFacade.putInt(takePhotoNoticeKey, oldCount + 1);
                        }
                        // free trial while fewer than two trial files and fewer than two prior attempts
                        boolean adAvailable =
                                ((imgList.size() < 2)
                                        && (oldCount < 2));
                        if(adAvailable || imgList == null){
                            // Writes a new Trail file named after the next count, with that count
                            // as its content, so the directory grows by one per free use. Example:
                            // with no files, size + 1 = 1 and file "1" is written; after two free
                            // uses the directory holds two files and the next tap shows the dialog
                            // instead.
                            String fileName = parentPath+ File.separator +String.valueOf((imgList.size()+1));
                            FileUtils.overwriteStringToFile(fileName, String.valueOf((imgList.size()+1)));
                            progressDialog = DialogHelper.showLoadingDialog(context, RepairRecoveryActivity.this, getString(R.string.recongizing));
                            PayApi.postAuthorization(businessMimeType, TAG);
                        }else{
                            // No free use left: a two-button dialog tagged with TAG is shown
                            // instead of authorizing.
                            DialogHelper.showTwoButtonDialog(context, RepairRecoveryActivity.this, getString(R.string.txt_photo_letter), getString(R.string.pickup), getString(R.string.currentrestore), TAG);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the cases can touch views and dialogs
     * directly. Each case acts only when event.attach equals TAG, so events tagged for other
     * screens are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        try {
            switch (event.what) {
                // 2851 opens the payment screen with a new empty PriceConfig.priceList,
                // businessType "0" and the current businessMimeType.
                case 2851:
                    if (event.attach.equals(TAG)) {
                        Bundle bundle = new Bundle();
                        PriceConfig.priceList = new ArrayList<>();
                        bundle.putString("businessType", "0");
                        bundle.putString("businessMimeType", businessMimeType);
                        launchActivity(RepairPaymentActivity.class, bundle, 1);
                    }
                    break;
                case 2853:
                    // 2853 uploads the image: event.remark is passed to PayApi.recognizeImage as
                    // its first argument, together with a form body built from the file.
                    if (event.attach.equals(TAG)) {
                        if(FileUtils.fileExists(imagePath)){
                            byte[] imageInputBytes = FileUtils.readFileBytes(imagePath);
                            // NO_WRAP keeps the Base64 text on one line, and URL-encoding then
                            // escapes its '+', '/' and '=' characters so they survive as a form
                            // value.
                            String base64String = Base64.encodeToString(imageInputBytes, Base64.NO_WRAP);
                            String encodedImage = URLEncoder.encode(base64String, "UTF-8");
                            String requestBody = "image=" + encodedImage;
                            // The body depends on the code, for example "191" gives
                            // "option=color_pencil&image=<encoded>", "18" gives
                            // "image=<encoded>&option=30", and codes not listed send only
                            // "image=<encoded>". Later ifs would overwrite earlier ones, but their
                            // code sets do not overlap.
                            if(businessMimeType.equals("18")||businessMimeType.equals("181")||businessMimeType.equals("182")){
                                requestBody = "image=" + encodedImage + ("&option=30");
                            }
                            if(businessMimeType.equals("191")){
                                String colorfulType = "color_pencil";
                                requestBody = "option=" + colorfulType + "&image=" + encodedImage;
                            }
                            if(businessMimeType.equals("192")){
                                requestBody = "option=" + "mononoke" + "&image=" + encodedImage;
                            }
                            PayApi.recognizeImage(event.remark, requestBody, TAG);
                        }else{
                            // If the file has disappeared since restore was tapped, a toast is
                            // shown and the progress dialog is closed, which ends the flow.
                            ToastUtils.showToast(context, getString(2131820623));
                            DialogHelper.dismissDialog(progressDialog);
                        }
                    }
                    break;
                case 2854:
                    // 2854 and 2855 both end the flow with a toast and close the progress dialog;
                    // they differ only in the message.
                    if (event.attach.equals(TAG)) {
                        ToastUtils.showToast(context, getString(R.string.txt_payment_error));
                        DialogHelper.dismissDialog(progressDialog);
                    }
                    break;
                case 2855:
                    if (event.attach.equals(TAG)) {
                        ToastUtils.showToast(context, getString(R.string.txt_unable));
                        DialogHelper.dismissDialog(progressDialog);
                    }
                    break;
                // 2856 decodes the result from PermissionNames.tag into a new file under
                // the app's external "Temp" directory. It then passes that file, as a one-item
                // list, to the preview screen through MediaCache and the bundle.
                case 2856:
                    if (event.attach.equals(TAG)) {
                        // Each result gets a new name from the current time in milliseconds, so
                        // earlier results in Temp are not overwritten.
                        tempPath  = context.getExternalFilesDir("Temp").getPath() + File.separator + "img_" + System.currentTimeMillis();
                        if (FileUtils.decodeBase64ToFile(PermissionNames.tag, tempPath)) {
                            ToastUtils.showToast(context, getString(R.string.txt_save));
                            File previewFile = new File(tempPath);
                            Bundle bundle = new Bundle();
                            selectList = new ArrayList<>();
                            LocalMedia localMedia = new LocalMedia(previewFile.getAbsolutePath(), previewFile.lastModified(), 0, "", 0, 0, previewFile.length(), previewFile.getName());
                            selectList.add(localMedia);
                            // The list goes both into MediaCache and into the bundle, and
                            // wx_is_vip carries the membership flag to the preview screen.
                            MediaCache.getInstance().setItems(selectList);
                            bundle.putSerializable("selectList", (Serializable) selectList);
                            bundle.putString("businessType", "0");
                            bundle.putString("businessMimeType", businessMimeType);
                            bundle.putBoolean("wx_is_vip", PermissionNames.oldCareVersion);
                            launchActivity(RepairPreviewActivity.class, bundle, 1);
                        } else {
                            ToastUtils.showToast(context, getString(R.string.txt_unable));
                        }
                        // Dismissed whether the decoding succeeded or failed.
                        DialogHelper.dismissDialog(progressDialog);
                    }
                    break;
            }
        } catch (Exception e) {}
    }

    /**
     * Used below Android R: shows loadingDialog, asks for read and write storage through
     * PermissionRequester, and on a grant opens the gallery under 2852. The loading dialog is
     * closed in onNext whatever the answer.
     */
    public void requestStoragePermission() {
        try{
            showLoadingDialog();
            permissionHelper = new PermissionRequester(this);
            permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                storagePermitted = true;
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2852);
                            }else{
                                storagePermitted = false;
                            }
                            try {
                                if(loadingDialog!=null&&loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onComplete() {}

                    });
        }catch (Exception e){}
    }

    /**
     * Answers synchronously through storagePermitted: from Android R on it requires all-files
     * access, below R both read and write storage grants. When access is missing it also opens
     * showPermissionDialog, whose buttons carry the flow on.
     */
    public void checkStoragePermission(){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!PermissionUtil.hasAllFilesAccess()) {
                    storagePermitted = false;
                    showPermissionDialog();
                }else{
                    storagePermitted = true;
                }
            } else {
                int readStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(readStorage == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED){
                    storagePermitted = true;
                }else{
                    storagePermitted = false;
                    showPermissionDialog();
                }
            }
        }catch (Exception e){}
    }

    /**
     * The message text differs by SDK level because the confirm button leads to all-files access
     * on R and later, and to storage permissions before it.
     */
    public final void showPermissionDialog(){
        try{
            LayoutInflater layoutInflater = getLayoutInflater();
            View permissionDialogView = layoutInflater.inflate(R.layout.confirm_dialog, null);
            permissionDialog = new CustomDialog(context, 800, ViewGroup.LayoutParams.WRAP_CONTENT, permissionDialogView, R.style.AlertDialogStyle);
            permissionMessageView = permissionDialog.findViewById(R.id.message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissionMessageView.setText(R.string.txt_permission_label2);
            }else{
                permissionMessageView.setText(R.string.txt_permission_label);
            }
            permissionCancelButton = permissionDialog.findViewById(R.id.cancel);
            permissionCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        permissionDialog.dismiss();
                    } catch (Exception e){}
                }
            });
            permissionConfirmButton = permissionDialog.findViewById(R.id.confirm);
            permissionConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The settings screen returns to onActivityResult under 2900, which
                        // rechecks access and opens the gallery.
                        PermissionUtil.requestAllFilesAccess(RepairRecoveryActivity.this, 2900);
                    }else{
                        // Only the first confirm before R goes through the runtime request; later
                        // ones open the app's settings page, where a denied permission can still
                        // be granted.
                        if(isFirstPermissionRequest()){
                            requestStoragePermission();
                        }else{
                            AppInfoUtils.openAppSettings(context);
                        }
                    }
                }
            });
            permissionDialog.show();
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = permissionDialog.getWindow().getAttributes(); // 获取对话框当前的参值
            p.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8); // 宽度设置为屏幕的0.8
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            permissionDialog.getWindow().setAttributes(p); // 设置生效
        }catch (Exception e){}
    }

    /**
     * Returns true when getBoolean reports the key unset, writing a marker under that key before
     * returning.
     */
    public boolean isFirstPermissionRequest(){
        if(!KvStoreFacade.getBoolean("PHONE_GRANT_FIRST_DONE10")){
            KvStoreFacade.putString("PHONE_GRANT_FIRST_DONE10", "done");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Builds the top-aligned loading dialog kept in loadingDialog, so the permission result can
     * dismiss it.
     */
    public void showLoadingDialog(){
        try{
            LayoutInflater layoutInflater = getLayoutInflater();
            View permissionDialogView = layoutInflater.inflate(R.layout.loading_dialog, null);
            loadingDialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, permissionDialogView, R.style.AlertDialogStyle);
            loadingDialog.show();
            WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes(); // 获取对话框当前的参值
            p.width = (int) (ScreenUtil.getScreenWidth(context) * 0.9); // 宽度设置为屏幕的0.9
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.TOP;
            loadingDialog.getWindow().setAttributes(p); // 设置生效
        }catch (Exception e){}
    }
}
