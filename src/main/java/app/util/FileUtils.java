/*
 * Static helpers for local files: creating files and folders, reading a stream or file fully into
 * memory, writing text or Base64 data over a file, walking a folder tree, mapping a picked Uri to
 * a path and handing a file to a viewer. The write helpers call ensureFileExists first, so a path
 * whose folders are missing still gets written.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** File reading, writing and copying. */
public class FileUtils {

    /**
     * Reads the whole stream into memory and decodes it as UTF-8; the try-with-resources also
     * closes the caller's stream, so it cannot be read again after this call.
     */
    public static String readStreamAsString(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Creates the file, and its folders, when it does not exist yet. */
    public static void ensureFileExists(File file) throws IOException {
        File parent = file.getParentFile();
        // A bare file name has no parent, so folder creation is skipped; mkdirs builds every
        // missing ancestor at once.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void ensureDirectory(String dir) {
        ensureDirectory(new File(dir));
    }

    public static void ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDirectory(parent);
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A folder of the public pictures area (DCIM) where exported media go, created when missing. */
    public static File getOrCreateExternalDirectory(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        ensureDirectory(dir);
        return dir;
    }

    /** The app's folder for one business type and media kind, created when missing. */
    public static String resolveMediaDirectory(Context context, String businessType, String mimeType) {
        // The folder key joins the two codes with an underscore, e.g. business type "1" and media
        // kind "12" give "1_12", which StoragePathUtils.getFilePath turns into a path.
        return StoragePathUtils.getFilePath(context, businessType + "_" + mimeType);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Every file under the folder, sub-folders included; empty when the folder is missing. */
    public static List<File> listAllFiles(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a missing path, a plain file or an I/O error, so each of
        // these yields an empty list.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Sub-folders are walked recursively and their files flattened into one list;
                    // folders themselves are never added.
                    files.addAll(listAllFiles(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    public static byte[] readFileBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void overwriteStringToFile(String path, String text) throws IOException {
        ensureFileExists(new File(path));
        // Append mode false truncates the old contents, so a shorter text leaves no tail of the
        // previous one.
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static boolean decodeBase64ToFile(String base64, String path) {
        try {
            // Decoding runs before the file is created, so malformed Base64 returns false without
            // leaving an empty file behind.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            ensureFileExists(new File(path));
            try (FileOutputStream out = new FileOutputStream(path, false)) {
                out.write(bytes);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file path behind a picked file:// or MediaStore content:// Uri; null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are asked for the MediaStore DATA column; a null cursor, an empty result or
        // any exception during the query gives null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Opens the file in an app that views its type. */
    public static void openFile(Context context, String path) {
        // Paths starting with content: are parsed as Uris directly; plain paths go through
        // FileProvider, whose authority, the package name plus ".provider", must match the
        // provider the app declares.
        Uri uri = path.startsWith("content:") ? Uri.parse(path)
                : FileProvider.getUriForFile(context, AppInfoUtils.getPackageName(context) + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeUtil.getMimeType(path));
        // The read grant lets the viewer open the provider Uri; NEW_TASK allows starting from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
