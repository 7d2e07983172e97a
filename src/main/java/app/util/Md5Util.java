/*
 * Produces lowercase hex MD5 digests for use as request signatures. sign joins the sorted
 * parameters, appends a fixed salt and hashes the result, while signForToday hashes the local
 * yyyyMMdd date with the same salt. md5 is the shared hashing step for both.
 */
package app.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Md5Util {

    public static String sign(HashMap<String, ?> params) {
        try {
            List<String> list = new ArrayList<>(params.keySet());
            // Keys are sorted so the signature does not depend on HashMap iteration order; for
            // example {b=2, a=1} becomes "a=1&b=2&" before trimming.
            Collections.sort(list);
            StringBuilder sb = new StringBuilder();
            for (String item : list) {
                sb.append(item).append("=").append(params.get(item)).append("&");
            }
            String str = sb.toString();
            // safeSubstring drops the trailing "&". With an empty map the string is "", the end
            // index -1 clamps to 0, and only the salt is hashed.
            return md5(StringUtil.safeSubstring(str, 0, str.length() - 1) + "YOUR_SIGN_SALT");
        } catch (Exception e) {
            e.printStackTrace();
            return "ExceptionDefaultNull";
        }
    }

    public static final String md5(String s) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed as encoded
            // by that charset.
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // Each byte yields two hex characters, high nibble first; for example byte 0xA3
                // gives 'a' then '3', so the 16 digest bytes become 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String signForToday() {
        String day = DateUtils.format(new Date(), "yyyyMMdd");
        return md5(day + "YOUR_SIGN_SALT");
    }
}
