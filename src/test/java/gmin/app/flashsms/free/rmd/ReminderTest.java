/*
 * Checks the reminder chain. ReminderService, started with action AT and an alert type in extra
 * mdms, posts foreground notification 123 and starts AlarmFlashService, AlarmAudioService or both
 * (types 1, 2 and 3). The two helpers between them leave alarms due one alert period later. setUp
 * seeds the config database with a 5000 ms period, calls ReminderService.initialize, sets the alen
 * flag, adds camera 0 and makes every media source a one-second clip while recording each player
 * created. The tests end a reminder either by the notification's delete intent or by opening the
 * settings screen, and expect all three services to stop with no alarm left.
 */
package gmin.app.flashsms.free.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import app.config.ConfigStore;
import gmin.app.flashsms.free.AppConfigActivity;
import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.SettingsScreenTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    Application app;
    ShadowCameraManager camera;
    ShadowAlarmManager alarms;
    List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initDatabase("");
        new ConfigStore(app).saveParam(app, app.getString(R.string.appCfg_alertPeriodMs), "5000");
        ReminderService.initialize();
        // as CallStateListener leaves it before starting the reminder
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("alen", true).commit();
        camera = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each source reports a 1000 ms clip with no preparation delay, and the create listener
        // collects each player's shadow in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    // Starts ReminderService as the call listener does; returns the services it started.
    List<String> remind(int alertType) {
        Intent intent = new Intent(app, ReminderService.class).setAction("AT").putExtra("mdms", alertType);
        // create and startCommand run onCreate and onStartCommand; 123 is the notification later
        // swiped away.
        ReminderService service = Robolectric.buildService(ReminderService.class, intent).create().startCommand(0, 1).get();
        assertEquals(123, shadowOf(service).getLastForegroundNotificationId());
        List<String> started = new ArrayList<>();
        // Drains the started-services queue in order, so the list holds exactly the helpers this
        // reminder started, for example flash then audio for type 3.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) started.add(next.getComponent().getClassName());
        return started;
    }

    static final String FLASH = AlarmFlashService.class.getName(), AUDIO = AlarmAudioService.class.getName();
    /**
     * The three services every way of ending a reminder must stop.
     */
    static final Set<String> ENDED = new HashSet<>(Arrays.asList(ReminderService.class.getName(), FLASH, AUDIO));

    Set<String> stopped() {
        Set<String> stopped = new HashSet<>();
        // Collected into a set because only which services stopped is checked, not their order.
        for (Intent next; (next = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(next.getComponent().getClassName());
        return stopped;
    }

    @Test
    public void reminderFlashesAndSoundsEveryPeriodUntilSwiped() throws Exception {
        assertEquals(Arrays.asList(FLASH, AUDIO), remind(3));
        Robolectric.buildService(AlarmFlashService.class).create().startCommand(0, 1);
        assertTrue(camera.getTorchMode("0"));
        Robolectric.buildService(AlarmAudioService.class).create().startCommand(0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());
        // The music stream is set to 5, the same value the settings screen shows as the seeded
        // reminder volume.
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The clock does not move until the looper is idled, so both next runs are due exactly
            // one 5000 ms period after the current time.
            assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Within the 500 ms idle the torch has turned off again.
        assertFalse(camera.getTorchMode("0"));

        // swiping the notification away sends its delete intent
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending the reminder clears alen, cancels both alarms and stops all three services.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(ENDED, stopped());
        // a run that was under way schedules no next one
        Robolectric.buildService(AlarmFlashService.class).create().startCommand(0, 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void openingTheSettingsScreenEndsTheReminder() {
        remind(3);
        shadowOf(app).grantPermissions(SettingsScreenTest.PERMISSIONS);
        Robolectric.buildActivity(AppConfigActivity.class).setup();
        assertEquals(ENDED, stopped());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void typeOneOnlyFlashesTypeTwoOnlyPlaysTheStoredTone() {
        // Type 1 starts only the flash helper, and type 2 only the audio helper.
        assertEquals(Arrays.asList(FLASH), remind(1));
        assertEquals(Arrays.asList(AUDIO), remind(2));
        // With a tone URI stored, the audio helper plays that tone instead of the default
        // notification sound. players.get(0) is its player, the first one created in this test.
        new ConfigStore(app).saveParam(app, app.getString(R.string.appCfg_rmdToneUriStr), "content://media/internal/audio/media/7");
        Robolectric.buildService(AlarmAudioService.class).create().startCommand(0, 1);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), players.get(0).getSourceUri());
    }
}
