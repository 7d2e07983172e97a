/*
 * Sends a local file or content URI to a specific messaging app through an explicit ACTION_SEND
 * intent, and checks whether a file has reached a 2 GiB size limit. shareToQq turns a plain path
 * into a URI and grants the target package read access. It returns true only when the target
 * activity resolves and is started. Both methods swallow every exception and answer false.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class QqShareHelper {

    public static boolean shareToQq(Activity activity, Context context, String uriPath) {
        try {
            Uri mediaUri = null;
            if (!uriPath.startsWith("content:")) {
                File file = new File(uriPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaUri = FileProvider.getUriForFile(context, AppInfoUtils.getPackageName(context) + ".provider", file);
                } else {
                    mediaUri = Uri.fromFile(file);
                }
            } else {
                mediaUri = Uri.parse(uriPath);
            }
            // Read access is granted to the target package before launch so it can open the URI.
            context.grantUriPermission("com.tencent.mobileqq", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            intent.setType("*/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            // If no matching activity is found, the method skips the launch and falls through to
            // return false.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);

                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true only when the size is at least 2048 × 1024 × 1024 = 2,147,483,648 bytes. A
     * missing file, a directory, a null DocumentFile or any exception gives false.
     */
    public static boolean isFileTooLarge(Context context, String uriString) {
        try {
            // 检查 URI 是否以 content: 开头(系统存储)
            if (uriString.startsWith("content:")) {
                Uri uri = Uri.parse(uriString);
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
                if (documentFile != null && documentFile.exists()) {
                    // 文件大小阈值：2.0GB
                    return documentFile.length() >= (2048L * 1024 * 1024); // 2.0GB
                }
            } else {
                // 检查本地文件
                File file = new File(uriString);
                if (file.exists() && file.isFile()) {
                    // 文件大小阈值：2.0GB
                    return file.length() >= (2048L * 1024 * 1024); // 2048MB
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
