/*
 * Tests MediaUtils' classifiers and formatters. Sizes are bucketed by whole kilobytes, paths are
 * matched to a source category and name by the same ordered rules, and ages are bucketed by whole
 * days in either direction. Byte counts are formatted with units, and audio format names are
 * mapped to codes.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void sizeCategoryBucketsWholeKilobytes() {
        // 10 KB plus 1023 bytes is still 10 whole KB, so bucket 1; bucket 2 runs from 11 KB to 100
        // KB, and bucket 3 from 101 KB up to 1024 KB.
        assertEquals(1, MediaUtils.sizeCategory(10 * 1024 + 1023));
        assertEquals(2, MediaUtils.sizeCategory(11 * 1024));
        assertEquals(2, MediaUtils.sizeCategory(100 * 1024));
        assertEquals(3, MediaUtils.sizeCategory(101 * 1024));
        assertEquals(3, MediaUtils.sizeCategory(1024 * 1024));
        assertEquals(4, MediaUtils.sizeCategory(1025 * 1024));
    }

    @Test
    public void sourceCategoryAndNameFollowTheSameRulesInOrder() {
        String[] paths = {"/storage/emulated/0/Tencent/MicroMsg/Download/recordings/a.amr",
                "/storage/emulated/0/Android/data/com.tencent.mobileqq/x.jpg",
                "/storage/emulated/0/MIUI/sound_recorder/b.mp3", "/storage/emulated/0/DCIM/c.jpg"};
        String[] names = {"来自微信", "来自QQ", "来自录音", "来自其他"};
        // Each path matches one rule, in the order WeChat, QQ, recorder, other, so path i gets
        // category i+1 and names[i].
        for (int i = 0; i < paths.length; i++) {
            assertEquals(i + 1, MediaUtils.sourceCategory(paths[i]));
            assertEquals(names[i], MediaUtils.sourceName(paths[i]));
        }
        // A null path falls into category 4, the same as a path that matches no rule.
        assertEquals(4, MediaUtils.sourceCategory(null));
    }

    @Test
    public void ageCategoryCountsWholeDaysEitherWay() {
        // The extra hour on each case keeps it clear of a whole-day boundary while the test runs.
        long day = 24 * 3600 * 1000L, hour = 3600 * 1000L, now = System.currentTimeMillis();
        assertEquals(1, MediaUtils.ageCategory(now));
        // 7 days and an hour counts as 7 whole days, still bucket 1; 8 days falls in bucket 2.
        assertEquals(1, MediaUtils.ageCategory(now - 7 * day - hour));
        assertEquals(2, MediaUtils.ageCategory(now - 8 * day - hour));
        // A time 30 days in the future lands in bucket 2 like a past one, so the age is a distance
        // in either direction.
        assertEquals(2, MediaUtils.ageCategory(now + 30 * day + hour));
        // 31 whole days opens bucket 3.
        assertEquals(3, MediaUtils.ageCategory(now - 31 * day - hour));
    }

    @Test
    public void formatsSizesAndAudioCodes() {
        assertEquals("1023B", MediaUtils.formatSize(1023));
        // 1536 / 1024 = 1.5, printed with two decimals and the KB unit.
        assertEquals("1.50KB", MediaUtils.formatSize(1536));
        assertEquals("2.00MB", MediaUtils.formatSize(2 * 1048576));
        assertEquals("1.00GB", MediaUtils.formatSize(1073741824));
        // For 1536 bytes the padded form is the plain text followed by three spaces.
        assertEquals("1.50KB   ", MediaUtils.formatSizeWithPadding(1536));
        String[] formats = {"mp3", "amr", "m4a", "wav", "slk", "MP3", null};
        for (int i = 0; i < formats.length; i++) {
            // mp3, amr, m4a, wav and slk map to 1 to 5; uppercase "MP3" and null both map to 6, so
            // the match is case-sensitive.
            assertEquals(Math.min(i + 1, 6), MediaUtils.audioFormatCode(formats[i]));
        }
    }
}
