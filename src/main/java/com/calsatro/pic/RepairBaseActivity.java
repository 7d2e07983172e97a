package com.calsatro.pic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.picture.dialog.CustomDialog;
import app.util.DialogHelper;

import com.calsatro.pic.config.PictureSelectionConfig;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.entity.LocalMediaFolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's screens: the screen as a Context under the names the screens use, the
 * picker's configuration, a busy dialog, closing, starting screens for a result and returning the
 * selected media.
 */
public class RepairBaseActivity extends FragmentActivity {
    /** The extra that carries the selected media back to the caller. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    /**
     * All five names refer to this same activity.
     */
    public Context context = this;
    public Context mContext = this;
    public Context activity = this;
    public Context baseContext = this;
    public Context activityContext = this;

    /**
     * The shared picker configuration, read once when the screen is created; config is the same
     * object.
     */
    public PictureSelectionConfig selectionConfig = PictureSelectionConfig.getInstance();
    public PictureSelectionConfig config = selectionConfig;

    public List<LocalMedia> selectedMediaList = new ArrayList<>();
    /**
     * The same list object: a change through either name shows in both, until one is reassigned.
     */
    public List<LocalMedia> savedSelection = selectedMediaList;

    /** Show "n/max" on the confirm button instead of animating a badge. */
    public boolean showCountOnButton;

    private CustomDialog busyDialog;

    public void showLoadingDialog() {
        // No dialog is shown on a screen that is already finishing.
        if (isFinishing()) {
            return;
        }
        // An earlier dialog is closed first, so at most one is shown.
        dismissLoadingDialog();
        busyDialog = DialogHelper.showLoadingDialog(this, this, getString(R.string.loading));
    }

    public void dismissLoadingDialog() {
        DialogHelper.dismissDialog(busyDialog);
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void showProgressDialog() {
        showLoadingDialog();
    }

    public void showProgress() {
        showLoadingDialog();
    }

    public void refreshState() {
        showLoadingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissProgressDialog() {
        dismissLoadingDialog();
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    public void onDialogDismiss() {
        dismissLoadingDialog();
    }

    public void closeActivity() {
        finish();
    }

    public void closePage() {
        closeActivity();
    }

    public void finishWithAnimation() {
        closeActivity();
    }

    public void goBack() {
        closeActivity();
    }

    /** Nothing in the app sends these handler messages; the screens keep the hooks. */
    public void onSuccessMessage() {
    }

    public void onFailureMessage() {
    }

    /**
     * A null bundle starts the screen without extras.
     */
    public void launchActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        launchActivityForResult(cls, bundle, requestCode);
    }

    /**
     * Despite the name, this also starts for a result.
     */
    public void launchActivity(Class<?> cls, Bundle bundle, int requestCode) {
        launchActivityForResult(cls, bundle, requestCode);
    }

    /** The media are used as they are: nothing is compressed. */
    public void compressMedia(List<LocalMedia> images) {
        onResult(images);
    }

    public void handleImages(List<LocalMedia> images) {
        compressMedia(images);
    }

    /** Hands the selection back to the caller and closes. */
    public void onResult(List<LocalMedia> images) {
        Intent data = new Intent();
        // Copied into an ArrayList because the extra must be Serializable; every LocalMedia must
        // be Serializable too for the intent to be written.
        data.putExtra(EXTRA_RESULT_SELECTION, (Serializable) new ArrayList<>(images));
        setResult(RESULT_OK, data);
        closeActivity();
    }

    public void returnResult(List<LocalMedia> images) {
        onResult(images);
    }

    public void onMediaSelected(List<LocalMedia> images) {
        onResult(images);
    }

    /** The folder of the list that holds the file at path, added to the list when it is new. */
    public LocalMediaFolder getImageFolder(String path, List<LocalMediaFolder> folders) {
        // Folders match by name only, so /a/Camera/x.jpg and /b/Camera/y.jpg share one folder; a
        // path without a parent goes to the folder named "".
        File folderFile = new File(path).getParentFile();
        String name = folderFile == null ? "" : folderFile.getName();
        for (LocalMediaFolder folder : folders) {
            if (name.equals(folder.getName())) {
                return folder;
            }
        }
        LocalMediaFolder folder = new LocalMediaFolder();
        folder.setName(name);
        // Only a new folder records this path as its first image.
        folder.setFirstImagePath(path);
        // The caller's list is changed in place.
        folders.add(folder);
        return folder;
    }
}
