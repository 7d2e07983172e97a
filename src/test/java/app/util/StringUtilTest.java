/*
 * Checks StringUtil.safeSubstring with fixed inputs: negative indexes counted from the end,
 * clamping past the length, reversed bounds, and empty or null input.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void safeSubstringCountsNegativesFromTheEndAndClamps() {
        assertEquals("bc", StringUtil.safeSubstring("abcd", 1, 3));
        // End -1 counts from the end, 4 - 1 = 3, so "abcd" yields "abc".
        assertEquals("abc", StringUtil.safeSubstring("abcd", 0, -1));
        assertEquals("cd", StringUtil.safeSubstring("abcd", -2, 10));
        assertEquals("", StringUtil.safeSubstring("abcd", 3, 1));
        assertEquals("", StringUtil.safeSubstring("", 0, -1));
        assertNull(StringUtil.safeSubstring(null, 0, 1));
    }
}
