/*
 * Formats a Calendar as text in the device's own date and time formats; the date-time form joins
 * the two with a single space.
 */
package common;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class DisplayUtils {

    public static String formatDate(Context context, Calendar calendar) {
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public static String formatDateTime(Context context, Calendar calendar) {
        // The time part follows the device's 12- or 24-hour setting.
        return formatDate(context, calendar) + " " + DateFormat.getTimeFormat(context).format(calendar.getTime());
    }
}
