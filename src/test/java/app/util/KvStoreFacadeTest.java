/*
 * Checks KvStoreFacade's key prefixing, its defaults for missing keys and its round trips, and
 * that getBoolean reports whether a key is set rather than what its value is.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KvStoreFacadeTest {

    @Test
    public void valuesRoundTripAndGetBooleanMeansKeyIsSet() {
        // Emptying PrefsStore.instances drops cached stores, so values left by earlier tests can't
        // show through.
        PrefsStore.instances.clear();
        String key = KvStoreFacade.prefixKey("SP_TRAIL_IMAGE_KEY");
        // prefixKey puts "10" in front of the given key.
        assertEquals("10SP_TRAIL_IMAGE_KEY", key);
        assertFalse(KvStoreFacade.getBoolean(key));
        // A missing int reads as -1.
        assertEquals(-1, KvStoreFacade.getInt(key));
        KvStoreFacade.putInt(key, 0);
        // An int of 0 reads as true because the key now exists.
        assertTrue(KvStoreFacade.getBoolean(key));
        // PrefsStore.getDefault sees the same value, so the facade writes to the default store.
        assertEquals(0, PrefsStore.getDefault().getInt(key));
        KvStoreFacade.remove(key);
        assertFalse(KvStoreFacade.getBoolean(key));
        KvStoreFacade.putString("loginname_key10", "13900000000");
        assertEquals("13900000000", KvStoreFacade.getStringOrEmpty("loginname_key10"));
        // A missing key reads as an empty string rather than null.
        assertEquals("", KvStoreFacade.getStringOrEmpty("missing"));
    }
}
