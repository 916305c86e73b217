/*
 * Edits the weekly schedule in tbl_cb_day_periods that FilterSettings reads, with one inflated row
 * per stored day holding an enable checkbox and from and to buttons. Every change is written
 * straight to that row's _id through update, so there is no save step. The helper opened in
 * onCreate is closed in onDestroy.
 */
package gmin.app.flashsms.free;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import app.config.ConfigDbHelper;
import common.UiUtils;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The seven rows of tbl_cb_day_periods. The checkbox and the time pickers store at once.
 */
public class SetDailyPeriodsAct extends Activity {
    Activity self = this;
    private ConfigDbHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(self);
        setContentView(R.layout.day_periods);
        database = new ConfigDbHelper(getApplicationContext());

        // getWeekdays is indexed by Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday,
        // with index 0 unused. The calendar-day column holds that same number, since
        // FilterSettings looks rows up by DAY_OF_WEEK.
        String[] dayNames = DateFormatSymbols.getInstance().getWeekdays();
        ViewGroup days = findViewById(R.id.days_ll);
        // Ordered by the calendar-day column, so the rows start with Sunday whatever the locale's
        // first day of the week.
        Cursor c = database.getWritableDatabase().query(getString(R.string.tbl_cb_day_periods), null, null, null, null, null,
                getString(R.string.tc_dp_calendar_day));
        while (c.moveToNext()) {
            // Captured per row so each listener updates its own day after the cursor has moved on.
            final String id = c.getString(c.getColumnIndex("_id"));
            View row = getLayoutInflater().inflate(R.layout.day_period_row, days, false);
            CheckBox cb = row.findViewById(R.id.day_cb);
            cb.setText(dayNames[c.getInt(c.getColumnIndex(getString(R.string.tc_dp_calendar_day)))]);
            cb.setChecked(c.getInt(c.getColumnIndex(getString(R.string.tc_dp_day_enabled))) == 1);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ContentValues cv = new ContentValues();
                    cv.put(getString(R.string.tc_dp_day_enabled), isChecked ? 1 : 0);
                    update(id, cv);
                }
            });
            // Called while the cursor still sits on this row, because setupTimeButton reads the
            // stored hour and minutes from it at once; the listeners keep only copies.
            setupTimeButton(row.findViewById(R.id.from_btn), id, c, R.string.tc_dp_from_hour24, R.string.tc_dp_from_mins);
            setupTimeButton(row.findViewById(R.id.to_btn), id, c, R.string.tc_dp_to_hour24, R.string.tc_dp_to_mins);
            days.addView(row);
        }
        c.close();
    }

    // Shows the stored time on the button; a time picked in the dialog is stored and shown at once.
    private void setupTimeButton(final Button button, final String id, Cursor c, final int hourColumn, final int minsColumn) {
        // A two-slot array lets the inner listener change it. After a pick, reopening the picker
        // starts at the last chosen time rather than the one loaded.
        final int[] time = {c.getInt(c.getColumnIndex(getString(hourColumn))), c.getInt(c.getColumnIndex(getString(minsColumn)))};
        // Always zero-padded 24-hour text, e.g. hour 7 and minute 5 show as 07:05, even when the
        // picker itself uses a 12-hour clock.
        button.setText(String.format(Locale.US, "%02d:%02d", time[0], time[1]));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(self, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        time[0] = hourOfDay;
                        time[1] = minute;
                        ContentValues cv = new ContentValues();
                        cv.put(getString(hourColumn), hourOfDay);
                        cv.put(getString(minsColumn), minute);
                        // FilterSettings accepts minutes from the from time up to and including
                        // the to time on the same day, so a from time later than the to time
                        // matches no minute of that day.
                        update(id, cv);
                        button.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                    }
                }, time[0], time[1], DateFormat.is24HourFormat(self)).show();
            }
        });
    }

    private void update(String id, ContentValues cv) {
        // Updates by primary key. After the first call, getWritableDatabase returns the helper's
        // already open database.
        database.getWritableDatabase().update(getString(R.string.tbl_cb_day_periods), cv, "_id = ?", new String[]{id});
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
