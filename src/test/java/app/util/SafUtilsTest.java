/*
 * Tests SafUtils on plain paths and through the Storage Access Framework. copyFile copies bytes
 * between ordinary files and returns false when the source is missing, and pathExists sees the
 * copy. copyCacheFiles reads a gallery cache file through a persisted grant on the Android/data
 * tree. It returns a map whose values are paths of local copies, checked here at two SDK levels.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SafUtilsTest {

    @Test
    public void copyFileCopiesBetweenPlainFilesAndFailsOnAMissingSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File src = File.createTempFile("src", ".jpg");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        // The copy sits beside the source under a prefixed name, so both files are in the temp
        // folder.
        File dst = new File(src.getParentFile(), "copy_" + src.getName());
        assertTrue(SafUtils.copyFile(context, src.getPath(), dst.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(dst.toPath()));
        assertTrue(SafUtils.pathExists(context, dst.getPath()));
        // A missing source makes copyFile return false rather than throw.
        assertFalse(SafUtils.copyFile(context, src.getPath() + ".gone", dst.getPath() + "2"));
    }

    /** A gallery cache file is read through the granted Android/data tree under its document id, on Android 13+ and before. */
    @Test
    public void copyCacheFilesReadsAGalleryCacheFileThroughTheGrantedTree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        // A persistable read grant on the Android/data tree is what hasDataAccess looks for.
        context.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertTrue(SafUtils.hasDataAccess(context));
        File cache = File.createTempFile("imgcache", ".0");
        Files.write(cache.toPath(), new byte[]{7, 8});
        // The document id combines the primary volume, the Android/data path and the gallery cache
        // file name, and the resolver shadow answers only this exact URI.
        Uri document = DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Android/data/com.android.gallery3d/cache/imgcache.0");
        int sdk = Build.VERSION.SDK_INT;
        try {
            // The second pass sets SDK_INT to S, which is below Android 13, so when the real level
            // is 13 or higher the two passes take both branches.
            for (int version : new int[]{sdk, Build.VERSION_CODES.S}) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", version);
                // The stream is registered again on each pass because the previous pass has
                // consumed it.
                shadowOf(context.getContentResolver()).registerInputStream(document, new FileInputStream(cache));
                Map<String, String> files = SafUtils.copyCacheFiles(context);
                assertEquals(1, files.size());
                File copy = new File(files.values().iterator().next());
                assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(copy.toPath()));
                // The copy is deleted so the second pass can't be satisfied by the first pass's
                // file.
                copy.delete();
            }
        } finally {
            // SDK_INT is restored in finally, so later tests see the real level even when an
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
