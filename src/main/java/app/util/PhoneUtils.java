package app.util;

import java.util.regex.Pattern;

public class PhoneUtils {

    /** A mainland mobile number: 11 digits starting 13-19 (the rule of ImageUserLoginActivity.isValidPhone). */
    public static boolean isMobileNumber(String phone) {
        // Exactly 11 digits with 3-9 second, so a number starting 12 fails; a null phone throws.
        return Pattern.compile("^[1][3-9][0-9]{9}$").matcher(phone).matches();
    }
}
