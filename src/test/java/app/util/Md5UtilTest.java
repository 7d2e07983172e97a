/*
 * Checks Md5Util.sign against a reference MD5 computed in the test: the keys are sorted, joined as
 * key=value pairs with "&", the salt string is appended, and the result is hashed to 32 lowercase
 * hex digits.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // A BigInteger with signum 1 treats the digest as unsigned, and %032x pads leading zeros
        // so every hash has 32 characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signJoinsKeysInSortedOrderAndAddsTheSalt() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timestamp", 1700000000L);
        params.put("phoneId", "abc");
        params.put("busType", 11);
        // The expected string lists busType, phoneId and timestamp in sorted order, so sign must
        // sort the keys and must not rely on HashMap iteration order.
        assertEquals(md5("busType=11&phoneId=abc&timestamp=1700000000YOUR_SIGN_SALT"), Md5Util.sign(params));
        // An empty map signs only the salt, with no stray "&".
        assertEquals(md5("YOUR_SIGN_SALT"), Md5Util.sign(new HashMap<String, Object>()));
    }
}
