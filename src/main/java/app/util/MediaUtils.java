/*
 * Standalone helpers for media files. They convert drawables and decode bitmaps from paths or
 * content URIs, format byte counts, and map a file's size, path, age and audio extension to small
 * integer categories. The category methods share one shape: the input is tested against thresholds
 * or substrings in a fixed order, the first match wins, and a caught exception falls back to the
 * last category. sourceName returns a label for the same path groups, checked in the same order as
 * sourceCategory.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtils {
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap createBitmap;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables that are neither bitmap nor nine-patch drawables give null instead of being
        // drawn.
        if (!(drawable instanceof NinePatchDrawable)) {
            return null;
        }
        // Only fully opaque drawables get the smaller RGB_565 config.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // The nine-patch is rendered at its intrinsic size onto a new bitmap. setBounds must come
        // before draw, or the drawable would draw with its current bounds.
        createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * Uses the same thresholds and scaling as formatSize, with three trailing spaces appended.
     */
    public static String formatSizeWithPadding(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (size / 1073741824 >= 1) {
            return decimalFormat.format(size / 1.07374182E9f) + "GB   ";
        }
        if (size / 1048576 >= 1) {
            return decimalFormat.format(size / 1048576.0f) + "MB   ";
        }
        if (size / 1024 >= 1) {
            return decimalFormat.format(size / 1024.0f) + "KB   ";
        }
        return size + "B   ";
    }

    public static String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Integer division picks the largest unit that gives at least 1, then float division gives
        // two decimals. 1536 bytes gives 1536/1024 = 1, so the result is "1.50KB". 1023 bytes
        // stays "1023B".
        if (size / 1073741824 >= 1) {
            return decimalFormat.format(size / 1.07374182E9f) + "GB";
        }
        if (size / 1048576 >= 1) {
            return decimalFormat.format(size / 1048576.0f) + "MB";
        }
        if (size / 1024 >= 1) {
            return decimalFormat.format(size / 1024.0f) + "KB";
        }
        return size + "B";
    }

    public static int sizeCategory(long size) {
        try {
            // Bytes are truncated to whole kilobytes, then bucketed: up to 10 gives 1, 11 to 100
            // gives 2, 101 to 1024 gives 3, and anything larger gives 4. For example, 50,000 bytes
            // is 48 KB, so the result is 2. Negative sizes land in 1.
            long kilobytes = size / 1024;
            if (kilobytes <= 10.0f) {
                return 1;
            }
            if (kilobytes <= 10.0f || kilobytes > 100.0f) {
                if (kilobytes <= 100.0f || kilobytes > 1024.0f) {
                    return 4;
                }
                return 3;
            }
            return 2;
        } catch (Exception unused) {
            return 4;
        }
    }

    public static int sourceCategory(String path) {
        try {
            // Matching is on lowercased substrings. A path that matches several groups takes the
            // first group checked, and a null path throws into the catch and yields 4.
            String lowerCase = path.toLowerCase();
            if (!lowerCase.contains("/tencent/micromsg/") && !lowerCase.contains("/com.tencent.mm/")) {
                if (!lowerCase.contains("/tencent/mobileqq/") && !lowerCase.contains("/tencent/qqfile_recv/") && !lowerCase.contains("/com.tencent.mobileqq/")) {
                    if (!lowerCase.contains("/recordings/") && !lowerCase.contains("/record/") && !lowerCase.contains("/录音/") && !lowerCase.contains("/sounds/") && !lowerCase.contains("/miui/sound_recorder/")) {
                        return 4;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        } catch (Exception unused) {
            return 4;
        }
    }

    public static String sourceName(String path) {
        // Unlike sourceCategory, this method has no catch, so a null path throws
        // NullPointerException here.
        String lowerCase = path.toLowerCase();
        if (!lowerCase.contains("/tencent/micromsg/") && !lowerCase.contains("/com.tencent.mm/")) {
            if (!lowerCase.contains("/tencent/mobileqq/") && !lowerCase.contains("/tencent/qqfile_recv/") && !lowerCase.contains("/com.tencent.mobileqq/")) {
                if (!lowerCase.contains("/recordings/") && !lowerCase.contains("/record/") && !lowerCase.contains("/录音/") && !lowerCase.contains("/sounds/") && !lowerCase.contains("/miui/sound_recorder/")) {
                    return "来自其他";
                }
                return "来自录音";
            }
            return "来自QQ";
        }
        return "来自微信";
    }

    public static Bitmap decodeBitmapFile(String path, int mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mode 1 decodes at half width and half height, and mode 2 decodes with the 16-bit
        // ARGB_4444 config. Any other mode returns the decode made with default options.
        if (mode == 1) {
            options.inSampleSize = 2;
        } else if (mode == 2) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        } else {
            BitmapFactory.decodeFile(path);
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmapFromUri(Context context, String uri) {
        Bitmap bitmap = null;
        try {
            // The opened stream is closed after the decode. Any failure, including a null decode,
            // returns null.
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            return bitmap;
        } catch (Exception unused) {
            return bitmap;
        }
    }

    public static int ageCategory(long time) {
        try {
            // Both instants are formatted to second-precision strings and parsed back with Joda,
            // so sub-second parts are dropped before the whole days between them are counted.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String format = simpleDateFormat.format(new Date(time));
            String format2 = simpleDateFormat.format(date);
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            long abs = Math.abs(Days.daysBetween(DateTime.parse(format, formatter), DateTime.parse(format2, formatter)).getDays());
            // The day count is absolute: 0 to 7 gives 1, 8 to 30 gives 2, and anything more gives
            // 3, as does any exception. A time 10 days in the past or the future gives 2.
            if (abs <= 7) {
                return 1;
            }
            return (abs <= 7 || abs > 30) ? 3 : 2;
        } catch (Exception unused) {
            return 3;
        }
    }

    public static int audioFormatCode(String format) {
        char c;
        try {
            // A null format makes the String switch throw, and the catch maps that to 6. Matching
            // is case-sensitive, so "MP3" also gives 6.
            switch (format) {
                case "mp3":
                    c = 0;
                    break;
                case "m4a":
                    c = 2;
                    break;
                case "wav":
                    c = 3;
                    break;
                case "slk":
                    c = 4;
                    break;
                case "amr":
                    c = 1;
                    break;
                default:
                    c = 65535;
                    break;
            }
            // The intermediate index maps to the result as follows: mp3 gives 1, amr 2, m4a 3, wav
            // 4, slk 5, and anything else 6.
            if (c == 0) {
                return 1;
            }
            if (c == 1) {
                return 2;
            }
            if (c == 2) {
                return 3;
            }
            if (c == 3) {
                return 4;
            }
            if (c == 4) {
                return 5;
            }
            return 6;
        } catch (Exception unused) {
            return 6;
        }
    }
}
