package gmin.app.flashsms.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.VIBRATE, Manifest.permission.CAMERA,
            Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    AppConfigActivity open() {
        ActivityController<AppConfigActivity> c = Robolectric.buildActivity(AppConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    static String text(AppConfigActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsSeededConfig() {
        AppConfigActivity a = open();
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertFalse(((ToggleButton) a.findViewById(R.id.runState_btn)).isChecked());
        assertEquals("?", text(a, R.id.rmdAlert_btn));
        assertEquals(500 / max + " %", text(a, R.id.rmdVol_btn));
        assertEquals("15 s", text(a, R.id.alertPeriod_btn));
        assertEquals("Call+SMS", text(a, R.id.actOnSelected_btn));
        assertEquals("Flash+Sound", text(a, R.id.actTypeSelected_btn));
        assertEquals("Call", text(a, R.id.actOn_btn));
        assertEquals("Sound", text(a, R.id.actType_btn));
        assertTrue(((CheckBox) a.findViewById(R.id.callBlocker_cb)).isChecked());
        assertTrue(a.findViewById(R.id.set_white_list_iv).isEnabled());
        assertTrue(a.findViewById(R.id.set_schedule_iv).isEnabled());
        assertEquals("", text(a, R.id.bcp_password_et));
        assertEquals("1.0", text(a, R.id.appVersion_tv));
    }
}
