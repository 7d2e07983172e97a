/*
 * Every check ends in checkPermission, which compares ContextCompat's answer with
 * PERMISSION_GRANTED. Storage access is judged differently by SDK level, and the methods without a
 * Context use Utils.getAppContext instead. The open methods start settings screens; those taking a
 * request code start them for a result, so the caller can check again in onActivityResult.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.calsatro.pic.tools.Utils;

/** Runtime permission checks and the settings screens where the user grants them. */
public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The storage access that exporting needs. */
    public static boolean checkPermissions() {
        return hasAllFilesAccess();
    }

    public static boolean checkAllFilesAccess() {
        return hasAllFilesAccess();
    }

    /** From Android R all-files access; below it, read and write storage granted. */
    public static boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the read and write grants are not consulted; only the all-files
            // status of the primary external storage counts.
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        Context context = Utils.getAppContext();
        // Below R both grants are required; either one alone returns false.
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the all-files access switch of this app (Android R and later). */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        // The package Uri points the settings screen at this app's own switch.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isCameraAvailable(Context context) {
        return checkPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean isLocationAvailable() {
        Context context = Utils.getAppContext();
        // Either precise or approximate location is enough.
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isPhotosAvailable(Context context) {
        // From Android 13 image reading is checked with READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void openCameraSettings(Activity activity, int requestCode) {
        // Camera and photos open the same app settings page through AppInfoUtils.
        AppInfoUtils.openAppSettingsForResult(activity, requestCode);
    }

    public static void openPhotosSettings(Activity activity, int requestCode) {
        AppInfoUtils.openAppSettingsForResult(activity, requestCode);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-activity context, such as the application context, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
