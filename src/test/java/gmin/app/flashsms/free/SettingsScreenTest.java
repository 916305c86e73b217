/*
 * Exercises the settings screen from end to end: first-start values, the permission request round
 * trip, the run switch and its home-screen widget, the choice dialogs, the volume and password
 * dialogs, the theme switch, the outbound links and the update prompt. Every test grants
 * PERMISSIONS in setUp and builds the activity with the launcher intent through open. open keeps
 * the controller so a test can fetch the activity that replaced the first one after a recreate.
 * Clicks go through click, which idles the main looper so dialogs and posted updates exist before
 * they are read. params reads back through ConfigStore and prefs reads the package-named shared
 * preferences, so assertions can tell values stored at once apart from values that are only shown.
 */
package gmin.app.flashsms.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import app.config.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Shared with AppStart and ReminderTest so that their screens start with the same grants.
     * CAMERA sits at index 6, which the denial tests below rely on.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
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

    /**
     * Set by open. themeSelectorStoresThemeAndRedrawsScreenInIt calls get on it after a recreate
     * to obtain the new activity.
     */
    ActivityController<AppConfigActivity> controller;

    AppConfigActivity open() {
        controller = Robolectric.buildActivity(AppConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Runs posted startup work so that any dialog the screen shows at start already exists
        // when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static String text(AppConfigActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsSeededConfig() {
        AppConfigActivity a = open();
        // The volume is shown as a percentage of the music stream's maximum, using integer
        // division. With the seeded 5 and a maximum of 15, 500 / 15 gives 33, so the button reads
        // 33 %, as missingPermissionIsRequestedGrantPreparesDatabaseDenialCloses expects.
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertFalse(((ToggleButton) a.findViewById(R.id.runState_btn)).isChecked());
        // With no tone stored, the tone button shows a question mark.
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

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(AppConfigActivity a, int button, int choice) {
        click(a.findViewById(button));
        // Clicks a screen button, then clicks the view with the given id inside the dialog that
        // button opened.
        click(ShadowDialog.getLatestDialog().findViewById(choice));
    }

    static String texts(AppConfigActivity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(text(a, id)).append('|');
        return b.toString();
    }

    static int icon(View root, int id) {
        // Returns the drawable resource id an ImageView was given, so icon swaps can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String params(int... names) {
        StringBuilder b = new StringBuilder();
        // Each value is followed by a bar, so an empty stored value shows as nothing between two
        // bars. For example, 15000|3|3|1|2|| ends with an empty tone URI.
        for (int name : names) b.append(ConfigStore.getParam(app, app.getString(name))).append('|');
        return b.toString();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void missingPermissionIsRequestedGrantPreparesDatabaseDenialCloses() {
        // With CAMERA denied, the screen opens with the explanation dialog, and its positive
        // button sends the permission request with code 3892.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AppConfigActivity a = open();
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_permissionsWhy), message(start));
        click(start.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(3892, shadowOf(a).getLastRequestedPermission().requestCode);

        // The database is deleted before the answer arrives, so the grant path is seen to rebuild
        // it. An all-zero results array means PERMISSION_GRANTED for every entry, and the run
        // state of 0 and the 15000 ms period come back as seeded.
        app.deleteDatabase("config.db");
        int[] results = new int[PERMISSIONS.length];
        a.onRequestPermissionsResult(3892, PERMISSIONS, results);
        assertEquals("0|15000|", params(R.string.appCfg_runState, R.string.appCfg_alertPeriodMs));
        assertEquals("15 s|Call+SMS|33 %|", texts(a, R.id.alertPeriod_btn, R.id.actOnSelected_btn, R.id.rmdVol_btn));

        // Denying only CAMERA in the answer shows a toast and finishes the screen after a delay.
        // The screen is not finishing at 3900 ms but is at 4000 ms, so the finish falls in those
        // last 100 ms.
        results[6] = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(3892, PERMISSIONS, results);
        assertEquals(app.getString(R.string.text_PermissionRequired), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.isFinishing());
    }

    @Test
    public void okBeforeTheGrantKeepsTheStoredAlerts() {
        // No permission answer is given here at all, yet OK with the battery exemption in place
        // still leaves the stored alert values at their seeds: 15000|3|3|1|2 and no tone.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AppConfigActivity a = open();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        click(a.findViewById(R.id.ok_btn));
        assertEquals("15000|3|3|1|2||", params(R.string.appCfg_alertPeriodMs, R.string.appCfg_alertOn4SelectedTns,
                R.string.appCfg_alertType4SelectedTns, R.string.appCfg_alertOn4OtherTns, R.string.appCfg_alertType4OtherTns,
                R.string.appCfg_rmdToneUriStr));
    }

    /** Plays the home screen's part: an update for the provider reaches its bound widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards an update sent to the whole provider to each widget id bound to that
            // provider, so getViewFor(id) reflects what the screen sent.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void runStateToggleStoresAtOnceAndSwapsWidgetIcon() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget of MyAppWidgetProvider is bound before the screen opens, so the toggle has a
        // widget to update.
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.app_widget);
        AppConfigActivity a = open();
        // Each toggle stores the run state at once, with no OK needed. Running shows app_ico on
        // the widget, and stopped shows app_ico2.
        click(a.findViewById(R.id.runState_btn));
        assertEquals("1|", params(R.string.appCfg_runState));
        assertEquals(R.drawable.app_ico, icon(widgets.getViewFor(id), R.id.rdr_iv));
        click(a.findViewById(R.id.runState_btn));
        assertEquals("0|", params(R.string.appCfg_runState));
        assertEquals(R.drawable.app_ico2, icon(widgets.getViewFor(id), R.id.rdr_iv));
    }

    @Test
    public void choicesShowAtOnceAndOkStoresThemOnlyWithBatteryExemption() {
        AppConfigActivity a = open();
        choose(a, R.id.alertPeriod_btn, R.id.per_3000ms);
        choose(a, R.id.actOnSelected_btn_ll, R.id.alert_sms);
        choose(a, R.id.actTypeSelected_btn_ll, R.id.alert_fl);
        choose(a, R.id.actOn_btn_ll, R.id.btn_no_alert);
        choose(a, R.id.actType_btn_ll, R.id.alert_flau);
        click(a.findViewById(R.id.rmdAlert_btn));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // The tone button starts the system ringtone picker for a result, with request code 121.
        assertEquals(121, picker.requestCode);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("file:///tones/Chime.ogg");
        // Media info is registered for the picked URI so that ShadowMediaPlayer accepts it as a
        // data source. The name shown is the file name, Chime.ogg.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        // Every choice is shown as soon as it is made, before OK, both in the button texts and in
        // the icons checked next.
        assertEquals("3 s|SMS|Flash|No|Flash+Sound|Chime.ogg|", texts(a, R.id.alertPeriod_btn, R.id.actOnSelected_btn,
                R.id.actTypeSelected_btn, R.id.actOn_btn, R.id.actType_btn, R.id.rmdAlert_btn));
        View screen = a.getWindow().getDecorView();
        assertEquals(R.drawable.ic_sms_cn, icon(screen, R.id.actOnSelected_btn_ico));
        assertEquals(R.drawable.ic_bulb_on, icon(screen, R.id.actTypeSelected_btn_ico));
        assertEquals(R.drawable.ic_unavailable, icon(screen, R.id.actOn_btn_ico));
        assertEquals(R.drawable.ic_listlen_all, icon(screen, R.id.actType_btn_ico));
        int[] names = {R.string.appCfg_alertPeriodMs, R.string.appCfg_alertOn4SelectedTns, R.string.appCfg_alertType4SelectedTns,
                R.string.appCfg_alertOn4OtherTns, R.string.appCfg_alertType4OtherTns, R.string.appCfg_rmdToneName,
                R.string.appCfg_rmdToneUriStr};
        // The stored values before any OK: the seeds, with an empty tone name and URI.
        String seeded = "15000|3|3|1|2|||";

        // Without the battery-optimization exemption, OK refuses: it shows the explanation and
        // leaves every stored value at its seed.
        click(a.findViewById(R.id.ok_btn));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_batteryOptimiserOFFrequired), message(refusal));
        assertEquals(seeded, params(names));
        // The dialog's positive button opens the system request to exempt this package, and the
        // settings screen stays open.
        click(refusal.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent exemption = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, exemption.getAction());
        assertEquals("package:" + app.getPackageName(), exemption.getDataString());
        assertFalse(a.isFinishing());

        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        click(a.findViewById(R.id.ok_btn));
        // With the exemption granted, OK stores every choice and finishes the screen. SMS is
        // stored as 2, Flash as 1, No as 0 and Flash+Sound as 3, alongside 3000 ms and the tone's
        // name and URI. Read the same way, the seeds 3|3|1|2 shown at first start are Call+SMS,
        // Flash+Sound, Call and Sound.
        assertEquals("3000|2|1|0|3|Chime.ogg|file:///tones/Chime.ogg|", params(names));
        assertTrue(a.isFinishing());
    }

    @Test
    public void volumeFilterAndPasswordStoredAtOnceBackSavesNothingElse() {
        AppConfigActivity a = open();
        click(a.findViewById(R.id.rmdVol_btn));
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        // The volume dialog's view is the SeekBar itself, starting at the stored 5.
        SeekBar bar = (SeekBar) shadowOf(volume).getView();
        assertEquals(5, bar.getProgress());
        bar.setProgress(7);
        click(volume.getButton(AlertDialog.BUTTON_POSITIVE));
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals("7|", params(R.string.appCfg_rmdVolume));
        // Confirming stores 7 at once, and with a maximum of 15 the button shows 700 / 15 = 46, so
        // 46 %.
        assertEquals(700 / max + " %", text(a, R.id.rmdVol_btn));

        int[] lists = {R.id.set_white_list_iv, R.id.set_black_list_iv, R.id.set_schedule_iv};
        // Turning the filter off stores 0 at once and disables the white-list, black-list and
        // schedule buttons. Turning it back on stores 1 and enables them again.
        click(a.findViewById(R.id.callBlocker_cb));
        assertEquals("0|", params(R.string.appCfg_callSmsFilterEnabled));
        for (int id : lists) assertFalse(a.findViewById(id).isEnabled());
        click(a.findViewById(R.id.callBlocker_cb));
        assertEquals("1|", params(R.string.appCfg_callSmsFilterEnabled));
        for (int id : lists) assertTrue(a.findViewById(id).isEnabled());

        // A 40-character password is cut to its first 32 characters, both in preferences and on
        // screen.
        String forty = "0123456789abcdefghijklmnopqrstuvwxyzABCD";
        click(a.findViewById(R.id.bcp_password_et));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.name_edit)).setText(forty);
        click(name.findViewById(R.id.ok_btn));
        assertEquals(forty.substring(0, 32), prefs().getString(app.getString(R.string.appBackupPass_shPrefName), null));
        assertEquals(forty.substring(0, 32), text(a, R.id.bcp_password_et));

        // Even with the exemption in place, Back finishes the screen without storing the 30 s
        // period chosen just before. The volume stored earlier stays at 7.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        choose(a, R.id.alertPeriod_btn, R.id.per_30000ms);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals("15000|7|", params(R.string.appCfg_alertPeriodMs, R.string.appCfg_rmdVolume));
    }

    @Test
    public void themeSelectorStoresThemeAndRedrawsScreenInIt() {
        AppConfigActivity a = open();
        assertEquals(app.getString(R.string.text_ThemeDark), text(a, R.id.uiThemeSel_btn));
        click(a.findViewById(R.id.uiThemeSel_btn));
        // Choosing item 1 stores theme 1 and recreates the screen, so controller.get now returns a
        // different activity that shows the light theme's name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt(app.getString(R.string.appShPref_uiTheme), 0));
        AppConfigActivity b = controller.get();
        assertNotSame(a, b);
        assertEquals(app.getString(R.string.text_ThemeLight), text(b, R.id.uiThemeSel_btn));
        // The label's text color shows that the new activity was inflated with the light theme.
        assertEquals(0xFF8D6E00, ((TextView) b.findViewById(R.id.white_list_lbl_tv)).getCurrentTextColor());
    }

    @Test
    public void privacyAndStoreButtonsOpenTheirUrls() {
        AppConfigActivity a = open();
        click(a.findViewById(R.id.pp_btn_iv));
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.pp_url_text), privacy.getDataString());
        click(a.findViewById(R.id.appStore_btn));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.text_appDownloadUrl), store.getDataString());
    }

    @Test
    public void freshStartShowsAdStoresConsentAndNoUpdatePrompt() {
        AppConfigActivity a = open();
        // No AlertDialog of any kind appears on a fresh start, so there is no update prompt, while
        // the ad view shows and the consent flag is stored as true.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertTrue(prefs().getBoolean(app.getString(R.string.appShPref_admobcns_eu), false));
    }

    @Test
    public void otherConfigVersionBringsUpdatePromptStoredConsentIsKept() {
        // A stored config version of 7 brings up a prompt whose message ends in " 0", while the
        // consent flag stored as false stays false.
        prefs().edit().putLong(app.getString(R.string.FCMRC_CONFIG_VERSION), 7)
                .putBoolean(app.getString(R.string.appShPref_admobcns_eu), false).commit();
        AppConfigActivity a = open();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_newVersion) + " 0", message(prompt));
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        // The prompt's positive button opens the store's details page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean(app.getString(R.string.appShPref_admobcns_eu), true));
    }
}
