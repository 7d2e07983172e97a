/*
 * Checks that MediaExporter.exportImages copies each LocalMedia file into the external Images
 * folder under a cleaned name and sends a media-scan broadcast for each file. The media helper
 * writes the given bytes to a temp file and wraps its path, byte length and display name in a
 * LocalMedia.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.calsatro.pic.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaExporterTest {

    private static LocalMedia media(String name, byte[] data) throws Exception {
        File file = File.createTempFile("media", null);
        Files.write(file.toPath(), data);
        return new LocalMedia(file.getPath(), 0, 0, "", 0, 0, data.length, name);
    }

    @Test
    public void exportImagesCopiesIntoThePublicFolderUnderCleanedNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expected files show the cleaning: the leading dot of ".a.png" is dropped, and "b"
        // gains a .jpg extension.
        File hidden = new File(FileUtils.getOrCreateExternalDirectory("Images"), "a.png");
        File plain = new File(FileUtils.getOrCreateExternalDirectory("Images"), "b.jpg");
        MediaExporter.exportImages(app, Arrays.asList(media(".a.png", new byte[]{1}), media("b", new byte[]{2})));
        // The copies finish after exportImages returns; polling up to 50 times at 100 ms for two
        // broadcasts waits for both files.
        for (int i = 0; i < 50 && shadowOf(app).getBroadcastIntents().size() < 2; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(hidden.toPath()));
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(plain.toPath()));
        // The second broadcast is the scan of the second file in the list, so broadcasts follow
        // list order.
        Intent scan = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(plain), scan.getData());
    }
}
