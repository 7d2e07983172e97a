package app.util;

import android.webkit.MimeTypeMap;

public class MimeUtil {

    public static String getMimeType(String filename) {
        String suffix;
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            int extensionStart = index + 1;
            String extension = filename.substring(extensionStart);
            suffix = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            suffix = "application/octet-stream";
        }
        return suffix;
    }
}
