/*
 * Formats a millisecond timestamp with an android.text.format.DateFormat pattern and returns the
 * result as a String.
 */
package app.util2;

import android.text.format.DateFormat;

public class DateFormatter {
    public static String format(long timestamp, String format) {
        return (String) DateFormat.format(format, timestamp);
    }
}
