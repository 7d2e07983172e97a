package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafUtilsTest {

    @Test
    public void copyFileCopiesBetweenPlainFilesAndFailsOnAMissingSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File src = File.createTempFile("src", ".jpg");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        File dst = new File(src.getParentFile(), "copy_" + src.getName());
        assertTrue(SafUtils.copyFile(context, src.getPath(), dst.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(dst.toPath()));
        assertTrue(SafUtils.pathExists(context, dst.getPath()));
        assertFalse(SafUtils.copyFile(context, src.getPath() + ".gone", dst.getPath() + "2"));
    }
}
