package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Date formatting and date arithmetic. */
public class DateUtils {

    public static String format(Date date, String pattern) {
        // A new formatter per call because SimpleDateFormat is not thread-safe, so none is shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** A media duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long millis) {
        // Truncates: 1,999 ms shows as 0:01.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        // 3,725,000 ms is 3725 s, shown as 1:02:05; 65,000 ms shows as 1:05.
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** Whole days from the first to the second "yyyy-MM-dd HH:mm:ss" time. */
    public static long daysBetween(String from, String to) throws java.text.ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Parsed in the default time zone and truncated: 47 hours is 1 day, a 23-hour
        // daylight-saving day is 0, and a "to" before "from" gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(f.parse(to).getTime() - f.parse(from).getTime());
    }
}
