/*
 * Maps a file name to a MIME type with Android's MimeTypeMap, lowercasing the extension with
 * Locale.ROOT, and falls back to application/octet-stream.
 */
package app.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtil {

    public static String getMimeType(String filename) {
        String mimeType;
        // The last dot is used, so "a.tar.GZ" looks up "gz". A name without a dot, or with an
        // unknown extension, gets the fallback.
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            int extensionStart = index + 1;
            String extension = filename.substring(extensionStart);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        } else {
            mimeType = "application/octet-stream";
        }
        return mimeType != null ? mimeType : "application/octet-stream";
    }
}
