package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import gmin.app.flashsms.free.R;

import java.util.Calendar;

/**
 * The schedule: the filter for unknown numbers applies while today's row of the day-periods table
 * is enabled and the minute of the day lies from its from time up to and including its to time.
 */
public class FilterSettings {

    public static boolean isEnabled(Context context) {
        boolean enabled = false;
        Resources resources = context.getResources();
        Calendar now = Calendar.getInstance();
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        String[] columns = {resources.getString(R.string.tc_dp_day_enabled), resources.getString(R.string.tc_dp_from_hour24), resources.getString(R.string.tc_dp_from_mins), resources.getString(R.string.tc_dp_to_hour24), resources.getString(R.string.tc_dp_to_mins)};
        Cursor cursor = configDbHelper.getWritableDatabase().query(resources.getString(R.string.tbl_cb_day_periods), columns,
                resources.getString(R.string.tc_dp_calendar_day) + " = ?", new String[]{"" + now.get(Calendar.DAY_OF_WEEK)}, null, null, null);
        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
            int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            enabled = minutes >= cursor.getInt(1) * 60 + cursor.getInt(2) && minutes <= cursor.getInt(3) * 60 + cursor.getInt(4);
        }
        cursor.close();
        configDbHelper.close();
        return enabled;
    }
}
