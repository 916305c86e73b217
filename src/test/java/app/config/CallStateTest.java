/*
 * Robolectric tests of how the app handles incoming calls. Each test sets config values and table
 * rows and adds contacts to ContactsStandIn. It then moves the telephony shadow through ringing,
 * off-hook and idle so the listener that App registered reacts. Results are read from the ringer
 * mode, the count of endCall, the ReminderService start with its "mdms" alert type, and
 * notification 123. setUp turns the run state on before each test.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.rmd.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.ContactsStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallStateTest.CountingTelecom.class)
public class CallStateTest {
    // The built-in shadow's endCall does nothing: this one counts the calls.
    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        /**
         * The counter is static, so it outlives a test, and setUp sets it back to zero.
         */
        static int ended;

        @Implementation
        public boolean endCall() {
            ended++;
            // Reports the call as ended.
            return true;
        }
    }

    Application app;
    ContactsStandIn contacts;
    ShadowTelephonyManager phone;
    AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The config database must exist before set() writes to it.
        new ConfigStore(app).initDatabase("");
        set(R.string.appCfg_runState, "1");
        // The provider is registered at the contacts authority so the listener's lookups reach it.
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // the listener that App registered at start
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Policy access is granted so the listener may switch the ringer to silent.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        CountingTelecom.ended = 0;
    }

    void set(int name, String value) {
        new ConfigStore(app).saveParam(app, app.getString(name), value);
    }

    /**
     * The value is stored as text in one column of one new row.
     */
    void insert(int table, int column, Object value) {
        ContentValues values = new ContentValues();
        values.put(app.getString(column), value.toString());
        ConfigDbHelper helper = new ConfigDbHelper(app);
        helper.getWritableDatabase().insert(app.getString(table), null, values);
        helper.close();
    }

    // Every day enabled from 0:00 to 23:59, or switched off.
    void schedule(int dayEnabled) {
        ContentValues values = new ContentValues();
        values.put(app.getString(R.string.tc_dp_day_enabled), dayEnabled);
        values.put(app.getString(R.string.tc_dp_from_hour24), 0);
        values.put(app.getString(R.string.tc_dp_from_mins), 0);
        values.put(app.getString(R.string.tc_dp_to_hour24), 23);
        values.put(app.getString(R.string.tc_dp_to_mins), 59);
        ConfigDbHelper helper = new ConfigDbHelper(app);
        // A null where clause updates every row, so all days get the same setting.
        helper.getWritableDatabase().update(app.getString(R.string.tbl_cb_day_periods), values, null, null);
        helper.close();
    }

    // Rings, maybe answers, hangs up; returns the alert type started, or -1.
    int call(String number, boolean answer) {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // The call goes off-hook only when answered; idle then ends it either way.
        if (answer) phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        Intent started = shadowOf(app).getNextStartedService();
        // No started service means no alert.
        if (started == null) return -1;
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
        assertEquals("AT", started.getAction());
        // Returns -1 if the extra is missing.
        return started.getIntExtra("mdms", -1);
    }

    Object alert() {
        // Notification 123 is the one ReminderService shows in the foreground.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    @Test
    public void whiteListedRingIsSilencedAndEndedThenRingerRestored() {
        schedule(0);
        // The number is stored with a prefix and spaces, yet the bare number rung below still
        // matches it.
        insert(R.string.tbl_whiteList, R.string.tc_cn_number, "+48 600 100 200");
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "600100200");
        // While it rings, the phone is silenced and the call is ended.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, CountingTelecom.ended);
        assertEquals("600100200", ((CallStateListener) phone.getListener()).getLastIncommingCallNumber());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Idle restores the normal ringer, and no alert follows.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(alert());
    }

    @Test
    public void runStateOffLeavesCallsAlone() {
        set(R.string.appCfg_runState, "0");
        insert(R.string.tbl_whiteList, R.string.tc_cn_number, "600100200");
        // With the run state off, even a listed number gets no alert and its call is not ended.
        assertEquals(-1, call("600100200", false));
        assertEquals(0, CountingTelecom.ended);
        assertNull(alert());
    }

    @Test
    public void filterOffEndsNoCallAndAlertsForListedNumbers() {
        set(R.string.appCfg_callSmsFilterEnabled, "0");
        insert(R.string.tbl_whiteList, R.string.tc_cn_number, "600100200");
        // The listed number alerts with type 2, and no call is ended.
        assertEquals(2, call("600100200", false));
        assertEquals(0, CountingTelecom.ended);
    }

    @Test
    public void unknownNumberIsEndedOnlyInsideSchedule() {
        contacts.add("Ann", "700100200");
        schedule(1);
        // Inside the schedule, an unknown number is ended and gets no alert, while a contact is
        // left up and alerts.
        assertEquals(-1, call("800100200", false));
        assertEquals(1, CountingTelecom.ended);
        assertEquals(2, call("700100200", false));
        assertEquals(1, CountingTelecom.ended);
        schedule(0);
        // With the schedule off, the unknown number is left up and alerts.
        assertEquals(2, call("800100200", false));
        assertEquals(1, CountingTelecom.ended);
    }

    @Test
    public void unansweredRingFromSelectedContactAlerts() {
        // contacts.add returns the contact's id, which is stored as the selected phone-book entry.
        insert(R.string.tbl_selected_tn, R.string.tc_phonebookID, contacts.add("Ann", "+48 600 100 200"));
        // Type 3 starts both flash and sound.
        assertEquals(3, call("600100200", false));
        assertNotNull(alert());
        // The alert flag "alen" is on after the alert starts.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // A second idle starts nothing more.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void selectedAndOtherNumbersUseTheirOwnAlertSettings() {
        insert(R.string.tbl_selected_tn, R.string.tc_phonebookID, contacts.add("Ann", "600100200"));
        contacts.add("Bob", "700100200");
        // Bob is a contact but not selected, and his missed call alerts with type 2.
        assertEquals(2, call("700100200", false));
        set(R.string.appCfg_alertOn4SelectedTns, "2");
        // After the selected-number setting changes, neither the selected contact's missed call
        // nor Bob's answered call starts an alert.
        assertEquals(-1, call("600100200", false));
        assertEquals(-1, call("700100200", true));
    }
}
