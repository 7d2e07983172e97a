package app.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtil {

    public static String getMimeType(String filename) {
        String suffix;
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            int extensionStart = index + 1;
            String extension = filename.substring(extensionStart);
            suffix = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        } else {
            suffix = "application/octet-stream";
        }
        return suffix != null ? suffix : "application/octet-stream";
    }
}
