/*
 * Static helpers that read the clock and convert between epoch milliseconds and formatted strings
 * in the default locale and time zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Returns 0 when the text does not match the pattern, so callers see 0 for a failed parse.
     */
    public static long parseTime(String time, String format) {
        long date = 0;
        try {
            Date date1 = new SimpleDateFormat(format, Locale.getDefault()).parse(time);
            date = date1.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A new formatter is built on every call, since a SimpleDateFormat instance is not thread-safe
     * to share.
     */
    public static String formatTime(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Dividing by 1000 drops the milliseconds before narrowing to int.
     */
    public static int currentTimeSeconds() {
        return (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    public static String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Date date = new Date();
        String dateString = format.format(date);
        return dateString;
    }

    public static String formatMinute() {
        return new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());
    }

    public static String formatSecond() {
        return new SimpleDateFormat("ss", Locale.getDefault()).format(new Date());
    }

}
