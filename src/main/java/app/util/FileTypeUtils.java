package app.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/** File kinds: a Uri's extension, and a document suffix's media code. */
public class FileTypeUtils {

    /** Lower-case extension of the file behind the Uri (from its MIME type), or null. */
    public static String getExtension(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // A known MIME type decides alone: when the map has no extension for it, null comes back
        // without trying the Uri text.
        if (type != null) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // An empty extension counts as none and gives null.
        return ext == null || ext.isEmpty() ? null : ext.toLowerCase();
    }

    /** The app's document codes: 52 Word, 53 Excel, 54 PPT, 55 TXT, 56 PDF, 50 any other file. */
    public static int getMimeType(String suffix) {
        // Matching is exact and case-sensitive, so "PDF" gives 50; a null suffix throws from the
        // String switch.
        switch (suffix) {
            case "doc":
            case "docx":
                return 52;
            case "xls":
            case "xlsx":
                return 53;
            case "ppt":
            case "pptx":
                return 54;
            case "txt":
                return 55;
            case "pdf":
                return 56;
            default:
                return 50;
        }
    }
}
