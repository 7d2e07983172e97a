/*
 * Checks that QqShareHelper.isFileTooLarge returns false both for a 1 KB file and for a path with
 * no file behind it.
 */
package app.util;

import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QqShareHelperTest {

    @Test
    public void smallOrMissingFileIsNotTooLarge() throws Exception {
        File file = File.createTempFile("small", ".jpg");
        Files.write(file.toPath(), new byte[1024]);
        assertFalse(QqShareHelper.isFileTooLarge(RuntimeEnvironment.getApplication(), file.getPath()));
        // A missing file counts as not too large, so the caller gets false rather than an
        // exception.
        assertFalse(QqShareHelper.isFileTooLarge(RuntimeEnvironment.getApplication(), file.getPath() + ".gone"));
    }
}
