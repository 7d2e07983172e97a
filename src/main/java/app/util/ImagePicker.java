/*
 * Turns a tap on a nine-grid menu into one of nine media or document selectors, each gated on a
 * storage permission check. onMenuClick reads the menu number and calls requestPermission, which
 * refreshes the shared static permissionGranted flag and, when access is missing, starts a system
 * permission request. Because that request does not update the flag, a tap made without permission
 * ends there, and the user has to tap again once access is granted. Each open* method builds a
 * PictureSelectorBuilder from the activity, using an AppConfig type and two string codes, applies
 * a near-identical set of options, and launches with request code 188.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.calsatro.pic.entity.NineGridMenu;

import java.io.File;

import app.picture.ActivityFragmentHolder;
import app.picture.PictureSelectorBuilder;
import app.config.AppConfig;

public class ImagePicker {

    // Set by requestPermission; every menu action returns early while it is false
    public static boolean permissionGranted;

    /**
     * Re-reads the permission state on every call, so revoking access in system settings is seen
     * on the next tap. Neither request branch writes permissionGranted, so the flag only becomes
     * true on a later call where PermissionUtil.checkPermissions() passes.
     */
    public static void requestPermission(Activity activity, Context context) {
        permissionGranted = PermissionUtil.checkPermissions();
        if (!permissionGranted) {
            // On Android 11 (API 30) and above the all-files access path is used with request code
            // 2900. Older versions ask for the runtime storage permissions with request code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PermissionUtil.requestAllFilesAccess(activity, 2900);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, PermissionNames.STORAGE}, 1);
            }
        }
    }

    /**
     * Menu numbers 0 to 8 each map to one picker, and any other number is ignored. For example,
     * menu number 3 runs the permission check and then openVideoPicker. Any exception from the
     * menu or a builder is caught and printed, so a failed launch shows nothing to the user.
     */
    public static void onMenuClick(Activity activity, Context context, NineGridMenu menu) {
        try {
            int menuId = menu.getMenu_num();
            // 0 is the cached-image picker, 1 and 2 are the two image pickers launched through
            // launchWechatImageSelector, 3 is video, and 4 to 8 are the Excel, PPT, PDF, Word and
            // TXT document pickers.
            switch (menuId) {
                case 0:
                    requestPermission(activity, context);
                    // The method returns here instead of breaking, so the picker stays closed even
                    // if the user grants access in the dialog that was just opened.
                    if (!permissionGranted) {
                        return;
                    }
                    openCachedImagePicker(activity);
                    break;
                case 1:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openWechatImagePicker(activity);
                    break;
                case 2:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openQqImagePicker(activity);
                    break;
                case 3:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openVideoPicker(activity);
                    break;
                case 4:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openExcelPicker(activity);
                    break;
                case 5:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openPptPicker(activity);
                    break;
                case 6:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openPdfPicker(activity);
                    break;
                case 7:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openWordPicker(activity);
                    break;
                case 8:
                    requestPermission(activity, context);
                    if (!permissionGranted) {
                        return;
                    }
                    openTxtPicker(activity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The five document pickers (PDF, PPT, TXT, Word, Excel) share the gallery type, first code
     * "5", two columns, compression off and launchDocumentSelector. They differ only in the second
     * code passed to createSelector.
     */
    public static void openPdfPicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.galleryType(),
            "5",
            "56"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(2);
        builder.setSelectionMode(2);
        builder.setEnableCompress(false);
        builder.setEnablePreview(false);
        // Cropping stays enabled even for documents. The 160 by 160 crop size below matches the
        // 1:1 aspect ratio that is set with it.
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        // Every picker in this class launches with request code 188, so a result handler cannot
        // tell the pickers apart by that code alone.
        builder.launchDocumentSelector(188);
    }

    /**
     * Same settings as openPdfPicker, with only the second code changed.
     */
    public static void openPptPicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.galleryType(),
            "5",
            "54"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(2);
        builder.setSelectionMode(2);
        builder.setEnableCompress(false);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchDocumentSelector(188);
    }

    /**
     * This is the only picker that sets an output file name. It points at the app's external files
     * directory ".ImageCache".
     */
    public static void openCachedImagePicker(Activity activity) {
        String cacheDir = "";
        try {
            // getExternalFilesDir returns null when shared storage is unavailable. The
            // NullPointerException that follows is caught, so cacheDir keeps its initial value and
            // the picker still opens.
            cacheDir = activity.getApplicationContext().getExternalFilesDir(".ImageCache").getPath();
            FileUtils.ensureParentDirectory(new File(cacheDir));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Image pickers use AppConfig.imageType() with first code "1". They lay out four columns
        // and keep compression on, unlike the two-column, uncompressed document pickers.
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.imageType(),
            "1",
            "11"
        );

        // This must run after the try block above, because cacheDir only holds the resolved path
        // if every step in that block succeeded.
        builder.setOutputFileName(cacheDir);
        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(4);
        builder.setSelectionMode(2);
        builder.setEnableCompress(true);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchImageSelector(188);
    }

    /**
     * Differs from openWechatImagePicker only in its second code, "122" instead of "121". Both
     * launch through launchWechatImageSelector.
     */
    public static void openQqImagePicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.imageType(),
            "1",
            "122"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(4);
        builder.setSelectionMode(2);
        builder.setEnableCompress(true);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchWechatImageSelector(188);
    }

    /**
     * Document picker with the same settings as openPdfPicker, except for its second code.
     */
    public static void openTxtPicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.galleryType(),
            "5",
            "55"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(2);
        builder.setSelectionMode(2);
        builder.setEnableCompress(false);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchDocumentSelector(188);
    }

    /**
     * Uses the video type with codes "2" and "20" and launchVideoSelector. Its four columns,
     * compression and crop settings match the image pickers.
     */
    public static void openVideoPicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.videoType(),
            "2",
            "20"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(4);
        builder.setSelectionMode(2);
        builder.setEnableCompress(true);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchVideoSelector(188);
    }

    /**
     * Same settings as the cached-image picker, but with no output file name and with
     * launchWechatImageSelector instead of launchImageSelector.
     */
    public static void openWechatImagePicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.imageType(),
            "1",
            "121"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(4);
        builder.setSelectionMode(2);
        builder.setEnableCompress(true);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchWechatImageSelector(188);
    }

    /**
     * Document picker that differs from openPdfPicker only in its second code.
     */
    public static void openWordPicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.galleryType(),
            "5",
            "52"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(2);
        builder.setSelectionMode(2);
        builder.setEnableCompress(false);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchDocumentSelector(188);
    }

    /**
     * Document picker that differs from openPdfPicker only in its second code.
     */
    public static void openExcelPicker(Activity activity) {
        PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(activity).createSelector(
            AppConfig.galleryType(),
            "5",
            "53"
        );

        builder.setMaxSelectNum(100000);
        builder.setMinSelectNum(1);
        builder.setSpanCount(2);
        builder.setSelectionMode(2);
        builder.setEnableCompress(false);
        builder.setEnablePreview(false);
        builder.setEnableCrop(true);
        builder.setShowCamera(false);
        builder.setEnableSound(true);
        builder.setCropSize(160, 160);
        builder.setAspectRatio(1, 1);
        builder.setEnableRotate(false);
        builder.launchDocumentSelector(188);
    }
}
