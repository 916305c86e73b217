/*
 * Shows and edits the app's alert and filter configuration. It covers alert triggers and alert
 * types for selected and for other contacts, the alert period, the reminder ringtone and volume,
 * the run state with its home-screen widget icon, the call/SMS filter, the backup password, and
 * backup and restore. Stored values are read into fields by loadSettings, dialogs change those
 * fields through Handler.Callback objects, and saveSettings writes them back and finishes when OK
 * is pressed. The run state, filter flag, volume, backup path and password are instead written as
 * soon as they change. onCreate also fetches Firebase Remote Config for an update prompt and sets
 * up ad consent and a banner ad.
 */
package gmin.app.flashsms.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.documentfile.provider.DocumentFile;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import gmin.app.flashsms.free.rmd.AlarmAudioService;
import gmin.app.flashsms.free.rmd.AlarmFlashService;
import gmin.app.flashsms.free.rmd.ReminderService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import common.AdsHelper;
import app.config.ConfigDbHelper;
import app.config.ConfigStore;
import common.DisplayUtils;
import app.config.NameEditDialog;
import app.config.Permissions;
import common.SelectionDialog;
import app.config.TextEscaper;
import common.UiUtils;
import common.VolumeDialog;

import tools.BatteryOptimizer;
import tools.ConsentHelper;
import ui.ThemedDialog;
import tools.VersionInfo;

import storage.StorageAccess;

public class AppConfigActivity extends Activity {
    /**
     * Chooses the operation a BackupRestoreTask performs; a task built without a valid mode
     * behaves as a restore.
     */
    private static int MODE_BACKUP = 1, MODE_RESTORE = 2;

    private AdView adView;
    /**
     * When true, onCreate hides the ad view and skips consent checks and ad loading.
     */
    private boolean adsDisabled = false;
    /**
     * Created in onCreate and, if still null, again in loadSettings and the volume button handler.
     */
    private ConfigStore settings = null;
    /**
     * Opened in onCreate and shared with the volume dialog and the backup/restore task; closed in
     * saveSettings and again in onDestroy.
     */
    private ConfigDbHelper database = null;
    /**
     * Alias for the activity, used inside the anonymous listeners and the inner task where "this"
     * would mean the inner object.
     */
    Activity self = this;
    ProgressDialog progressDialog = null;
    /**
     * Holds the path returned by a backup, or the folder path from the 83925 result;
     * showBackupResult reads it to find the file to report.
     */
    String selectedFolderPath = null;
    /**
     * URI of the backup file picked in the 17034 result, consumed by a restore task.
     */
    Uri restoreUri = null;
    /**
     * First non-null backup path seen by loadSettings; it stays fixed afterwards and is the folder
     * handed to the backup.
     */
    String defaultBcpPath = null;
    /**
     * Loaded from config only while null, then replaced by the folder chosen in the file-manager
     * result, which is saved at once.
     */
    private String bcpPath = null;
    /**
     * Null means "not loaded yet": loadSettings fills them only when null, so a ringtone picked in
     * this session survives a reload until OK saves it.
     */
    String ringtoneTitle = null, ringtoneUri = null;
    /**
     * -1 marks an alert field as not yet loaded. loadSettings overwrites only fields still at -1,
     * so choices made in the dialogs survive the reload in onStart. onCreate resets all five to
     * -1.
     */
    int alertOnSelected = -1, alertTypeSelected = -1, alertOnOther = -1, alertTypeOther = -1, alertPeriodMs = -1;
    /**
     * Passed to the Permissions helpers when requesting permissions and when handling their
     * result.
     */
    Handler permissionHandler = new Handler();
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Kept in a field because the form loads asynchronously and is shown from its own
     * onConsentFormLoaded callback.
     */
    ConsentForm form;

    /**
     * Builds the consent form with the privacy-policy URL from resources (null if that string is
     * not a valid URL) and offers both personalized and non-personalized ads. load() returns at
     * once; the form appears only once loading finishes. The closed callback is empty, so the
     * user's choice is not written to preferences here.
     */
    private void showPrivacyConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(self.getString(R.string.appShPref_prvplcy_url));
        } catch (MalformedURLException ignored) {
        }
        form = new ConsentForm.Builder(self, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
        form.load();
    }

    /**
     * Stores the personalization flag in the package-named shared preferences; commit() writes
     * synchronously before returning.
     */
    private void saveAdPersonalization(Context context, boolean isPersonalized) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.appShPref_admobcns_eu), isPersonalized);
        editor.commit();
    }


    /**
     * Does nothing when ConsentHelper reports mode 0. Otherwise asks the consent SDK for the
     * current status. In the callback, for users in or possibly in the EEA, UNKNOWN opens the
     * consent form while PERSONALIZED and NON_PERSONALIZED are stored as true and false. Everyone
     * else is stored as personalized. A failed update changes nothing.
     */
    private void checkConsentAndAds(Activity context) {
        if (ConsentHelper.getConsentMode(self) == 0) return;
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        ConsentInfoUpdateListener listener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    // No default branch: any other status leaves the stored flag as it was.
                    switch (consentStatus) {
                        case UNKNOWN:
                            showPrivacyConsent();
                            break;
                        case PERSONALIZED:
                            saveAdPersonalization(self, true);
                            break;
                        case NON_PERSONALIZED:
                            saveAdPersonalization(self, false);
                    }
                } else {
                    saveAdPersonalization(self, true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        };
        consentInformation.requestConsentInfoUpdate(publisherIds, listener);
    }

    /**
     * Runs only after fetchAndActivate succeeds. The config version in local preferences (default
     * 0) is compared with the remote one. If they differ and the stored app version code is not
     * -1, an update prompt is shown with the remote version and download URL. Example: stored
     * version 0, remote 3, stored code 0 gives a prompt; a stored code of -1 suppresses it
     * whatever the versions are.
     */
    private void applyRemoteConfig() {
        SharedPreferences sp = self.getSharedPreferences(self.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        long sp_version = sp.getLong(getString(R.string.FCMRC_CONFIG_VERSION), 0);
        long remote_version = mFirebaseRemoteConfig.getLong(getString(R.string.FCMRC_CONFIG_VERSION));
        long remote_versionCode = mFirebaseRemoteConfig.getLong(getString(R.string.FCMRC_APP_VERSION_CODE));
        String remote_dl_url = mFirebaseRemoteConfig.getString(getString(R.string.FCMRC_APP_DOWNLOAD_URL));
        int currentVCode = sp.getInt(getString(R.string.FCMRC_APP_VERSION_CODE), 0);
        boolean isActual = currentVCode == -1;
        if (sp_version != remote_version) {
            if (!isActual) UiUtils.showUpdatePrompt(self, remote_version, remote_dl_url);
        }
    }

    /**
     * With folder access granted, backup starts at once; otherwise access is requested, and the
     * 17033 branch of onActivityResult saves the access and then runs the backup. Restore always
     * opens the backup-file picker, starting in the granted folder when there is one, and the
     * 17034 branch handles the pick. Any other view does nothing. Callers ignore the return value.
     */
    private boolean onBackupRestoreClick(View v) {
        if (v.getId() == R.id.bcp_btn) {
            StorageAccess fileAccess = new StorageAccess();
            if (true == fileAccess.hasAccess(self)) {
                BackupRestoreTask backupRestoreTask = new BackupRestoreTask(MODE_BACKUP, getResources().getString(R.string.text_backup_waitMsg));
                backupRestoreTask.execute();
            } else {
                fileAccess.requestAccess(self);
            }
            return true;
        }
        if (v.getId() == R.id.rst_btn) {
            StorageAccess fileAccess = new StorageAccess();
            Uri folder = null;
            if (true == fileAccess.hasAccess(self)) {
                folder = fileAccess.getAccessUri(self);
            }
            fileAccess.pickBackupFile(self, folder);
            return true;
        }
        return true;
    }

    /**
     * Nothing is saved until the app is exempt from battery optimisation: the user gets a message
     * whose callback asks to lift the restriction, and the activity stays open. Once exempt, the
     * ringtone and alert fields are written and the activity finishes.
     */
    private void saveSettings() {
        final BatteryOptimizer optimizer = new BatteryOptimizer();
        if (!optimizer.isIgnoring(self)) {
            UiUtils.showMessageDialog(self, self.getString(R.string.text_batteryOptimiserOFFrequired), null, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    optimizer.requestDisable(self);
                    return false;
                }
            });
            return;
        }
        // Fills the fields that onStart left unloaded while a permission was missing.
        loadSettings();

        String cfgTableName = getApplicationContext().getResources().getString(R.string.tbl_config);
        // A null or empty backup path is never written, so an existing stored path is kept.
        if (bcpPath != null && bcpPath.length() > 0) {
            settings.saveParam(self, self.getString(R.string.appCfg_bcpPath), bcpPath);
        }
        ContentValues updateValues = new ContentValues();

        // The same ContentValues object is reused for both rows, so it is cleared before each row
        // is filled.
        updateValues.clear();
        updateValues.put(getResources().getString(R.string.tc_cfg_param_value), ringtoneTitle);
        String selection = getApplicationContext().getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        String[] selectionArgs = {getResources().getString(R.string.appCfg_rmdToneName)};
        // update only changes an existing row with that parameter name; if the row is missing,
        // nothing is stored and no error is raised.
        database.getWritableDatabase().update(cfgTableName, updateValues, selection, selectionArgs);

        updateValues.clear();
        updateValues.put(getResources().getString(R.string.tc_cfg_param_value), ringtoneUri);
        selection = getApplicationContext().getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        selectionArgs = new String[]{getResources().getString(R.string.appCfg_rmdToneUriStr)};
        database.getWritableDatabase().update(cfgTableName, updateValues, selection, selectionArgs);

        // Alert values are stored as decimal strings, for example 5000 becomes "5000". -1 is
        // stored as "-1" only if the stored config is empty.
        settings.saveParam(self, self.getString(R.string.appCfg_alertPeriodMs), "" + alertPeriodMs);
        settings.saveParam(self, self.getString(R.string.appCfg_alertOn4SelectedTns), "" + alertOnSelected);
        settings.saveParam(self, self.getString(R.string.appCfg_alertType4SelectedTns), "" + alertTypeSelected);
        settings.saveParam(self, self.getString(R.string.appCfg_alertOn4OtherTns), "" + alertOnOther);
        settings.saveParam(self, self.getString(R.string.appCfg_alertType4OtherTns), "" + alertTypeOther);

        // Closed before finish(); onDestroy calls close() on the same helper again.
        database.close();
        finish();
    }

    /**
     * Reads the whole config into ContentValues and returns without touching the UI when it is
     * null or empty. Otherwise it ensures the backup folder exists, then sets the run toggle,
     * ringtone label, volume percentage, the unloaded alert fields and the filter checkbox. It
     * ends by refreshing the filter and alert views. Fields already chosen in this session are
     * left untouched.
     */
    private void loadSettings() {
        ToggleButton runStateToggle;

        if (settings == null) {
            settings = new ConfigStore(getApplicationContext());
        }
        ContentValues cv = ConfigStore.loadAll(getApplicationContext());

        if (cv == null || cv.size() == 0) return;
        if (null == bcpPath) bcpPath = cv.getAsString(getResources().getString(R.string.appCfg_bcpPath));
        if (null == defaultBcpPath) defaultBcpPath = bcpPath;
        if (null != bcpPath) {
            File dir = new File(bcpPath);
            // Folder creation is attempted once per load, and any exception is ignored, so a
            // failure leaves the path stored but absent.
            if (!dir.isDirectory()) {
                try {
                    dir.mkdirs();
                } catch (Exception ignored) {
                }
            }
        }
        //runState
        if (cv.getAsInteger(getApplicationContext().getResources().getString(R.string.appCfg_runState)) == 0) {
            // A stored 0 unchecks the toggle and any other value checks it. setChecked runs the
            // listener from onCreate when the state changes, which rewrites the run state and the
            // widget icon.
            runStateToggle = findViewById(R.id.runState_btn);
            runStateToggle.setChecked(false);
        } else {
            runStateToggle = findViewById(R.id.runState_btn);
            runStateToggle.setChecked(true);
        }
        if (null == ringtoneTitle)
            ringtoneTitle = cv.getAsString(getApplicationContext().getResources().getString(R.string.appCfg_rmdToneName));
        if (null == ringtoneUri)
            ringtoneUri = cv.getAsString(getApplicationContext().getResources().getString(R.string.appCfg_rmdToneUriStr));
        // A missing or empty title is shown as "?"; this placeholder then sits in the field and is
        // saved by saveSettings.
        if (null == ringtoneTitle) ringtoneTitle = "?";
        if (ringtoneTitle.isEmpty()) ringtoneTitle = "?";
        Button ba = findViewById(R.id.rmdAlert_btn);
        ba.setText(ringtoneTitle);
        //Ringing volume button
        int ringingVolume = Integer.parseInt(cv.getAsString(getApplicationContext().getResources().getString(R.string.appCfg_rmdVolume)));
        final AudioManager audioManager = (AudioManager) self.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volumePercent = (ringingVolume * 100) / maxVolume;
        ba = findViewById(R.id.rmdVol_btn);
        ba.setText(volumePercent + " %");
        //Alerts
        if (alertPeriodMs == -1)
            alertPeriodMs = cv.getAsInteger(self.getString(R.string.appCfg_alertPeriodMs));
        if (alertOnSelected == -1)
            alertOnSelected = cv.getAsInteger(self.getString(R.string.appCfg_alertOn4SelectedTns));
        if (alertTypeSelected == -1)
            alertTypeSelected = cv.getAsInteger(self.getString(R.string.appCfg_alertType4SelectedTns));
        if (alertOnOther == -1)
            alertOnOther = cv.getAsInteger(self.getString(R.string.appCfg_alertOn4OtherTns));
        if (alertTypeOther == -1)
            alertTypeOther = cv.getAsInteger(self.getString(R.string.appCfg_alertType4OtherTns));

        //callSmsFilterEnabled checkbox
        int cb_enabled = 0;
        // A missing or non-numeric flag leaves 0, so the checkbox is unchecked.
        try {
            String cb = ConfigStore.getParam(getApplicationContext(), getString(R.string.appCfg_callSmsFilterEnabled));
            cb_enabled = Integer.parseInt(cb);
        } catch (Exception ignored) {
        }
        // Only "1" checks the box. A state change fires its listener, which writes the same value
        // back and refreshes the filter views.
        if (cb_enabled == 1) {
            ((CheckBox) findViewById(R.id.callBlocker_cb)).setChecked(true);
        } else ((CheckBox) findViewById(R.id.callBlocker_cb)).setChecked(false);
        updateCallFilterViews();

        updateAlertButtons();
    }

    /**
     * Maps an alert-trigger code to its label: 1 call, 2 SMS, 3 both, 0 none. Any other value
     * returns -1, which is not a resource id.
     */
    private int alertOnTextId(int alertOnVal) {
        switch (alertOnVal) {
            case 1:
                return R.string.text_Call;
            case 2:
                return R.string.text_SMS;
            case 3:
                return R.string.text_CallSms;
            case 0:
                return R.string.text_No;
        }
        return -1;
    }

    /**
     * Maps the five allowed alert periods in milliseconds to their labels; any other value returns
     * -1.
     */
    private int alertPeriodTextId(int alertPeriodMs) {
        int resId = -1;
        switch (alertPeriodMs) {
            case 3000:
                resId = R.string.text_3secs;
                break;
            case 5000:
                resId = R.string.text_5secs;
                break;
            case 10000:
                resId = R.string.text_10secs;
                break;
            case 15000:
                resId = R.string.text_15secs;
                break;
            case 30000:
                resId = R.string.text_30secs;
                break;
        }
        return resId;
    }

    /**
     * Maps an alert-type code to its label: 1 flash, 2 sound, 3 both; anything else returns -1.
     */
    private int alertTypeTextId(int alertTypeVal) {
        int resId = -1;
        switch (alertTypeVal) {
            case 1:
                resId = R.string.text_FlashOnly;
                break;
            case 2:
                resId = R.string.text_SoundOnly;
                break;
            case 3:
                resId = R.string.text_FlashSound;
                break;
        }
        return resId;
    }

    /**
     * Redraws the two rows of alert buttons (selected contacts and other contacts) and the period
     * button from the five fields. Each row gets a text and icon for its trigger and a text and
     * icon for its type. Theme-dependent icons are resolved through UiUtils.getThemeDrawable.
     */
    private void updateAlertButtons() {
        int drw, typeIcoId;
        TextView ba = findViewById(R.id.actOnSelected_btn);
        ba.setText(self.getString(alertOnTextId(alertOnSelected)));
        if (alertOnSelected == 0) {
            drw = R.drawable.ic_unavailable;
        } else if (alertOnSelected == 3)
            drw = UiUtils.getThemeDrawable(self, R.attr.ic_listlen_all_drawable);
        else if (alertOnSelected == 1)
            drw = R.drawable.ic_call_cn;
        else if (alertOnSelected == 2)
            drw = R.drawable.ic_sms_cn;
        else {
            drw = -1;
        }
        ImageView bai = findViewById(R.id.actOnSelected_btn_ico);
        bai.setImageResource(drw);
        ba = findViewById(R.id.actTypeSelected_btn);
        ba.setText(self.getString(alertTypeTextId(alertTypeSelected)));
        // an unknown alert type keeps the previous icon
        typeIcoId = drw;
        if (alertTypeSelected == 2)
            typeIcoId = UiUtils.getThemeDrawable(self, R.attr.ic_bell_green_light_drawable);
        else if (alertTypeSelected == 1)
            typeIcoId = UiUtils.getThemeDrawable(self, R.attr.ic_bulb_on_drawable);
        else if (alertTypeSelected == 3)
            typeIcoId = UiUtils.getThemeDrawable(self, R.attr.ic_listlen_all_drawable);
        bai = findViewById(R.id.actTypeSelected_btn_ico);
        bai.setImageResource(typeIcoId);

        ba = findViewById(R.id.actOn_btn);
        ba.setText(self.getString(alertOnTextId(alertOnOther)));
        // For the "other" row an unknown trigger code falls back to the type icon chosen for the
        // selected row.
        if (alertOnOther == 0) {
            drw = R.drawable.ic_unavailable;
        } else if (alertOnOther == 3)
            drw = UiUtils.getThemeDrawable(self, R.attr.ic_listlen_all_drawable);
        else if (alertOnOther == 1)
            drw = R.drawable.ic_call_cn;
        else if (alertOnOther == 2)
            drw = R.drawable.ic_sms_cn;
        else
            drw = typeIcoId;
        bai = findViewById(R.id.actOn_btn_ico);
        bai.setImageResource(drw);
        ba = findViewById(R.id.actType_btn);
        ba.setText(self.getString(alertTypeTextId(alertTypeOther)));
        // An unknown type code here keeps whatever icon the "other" trigger branch just chose.
        if (alertTypeOther == 2)
            drw = UiUtils.getThemeDrawable(self, R.attr.ic_bell_green_light_drawable);
        else if (alertTypeOther == 1)
            drw = UiUtils.getThemeDrawable(self, R.attr.ic_bulb_on_drawable);
        else if (alertTypeOther == 3)
            drw = UiUtils.getThemeDrawable(self, R.attr.ic_listlen_all_drawable);
        bai = findViewById(R.id.actType_btn_ico);
        bai.setImageResource(drw);
        ba = findViewById(R.id.alertPeriod_btn);
        ba.setText(self.getString(alertPeriodTextId(alertPeriodMs)));
    }

    /**
     * Reads the filter flag from stored config, not from the checkbox, so it shows what was last
     * written. Missing or unparsable values count as 0. Example: "1" turns the labels yellow and
     * enables the icons; "abc" leaves -1, which becomes 0 and shows gray, disabled icons. Any
     * non-zero value counts as enabled.
     */
    private void updateCallFilterViews() {
        int cb_enabled = -1;
        String cb;
        try {
            cb = ConfigStore.getParam(getApplicationContext(), getString(R.string.appCfg_callSmsFilterEnabled));
            cb_enabled = Integer.parseInt(cb);
        } catch (Exception ignored) {
        }
        if (cb_enabled == -1) cb_enabled = 0;
        if (cb_enabled == 0) {
            ((TextView) findViewById(R.id.white_list_lbl_tv))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textGrayColor));
            ((TextView) findViewById(R.id.black_list_lbl_tv))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textGrayColor));
            ((TextView) findViewById(R.id.schedule_lbl_tv))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textGrayColor));
            ((ImageView) findViewById(R.id.set_white_list_iv))
                    .setImageResource(UiUtils.getThemeDrawable(self, R.attr.ic_white_list_off));
            ((ImageView) findViewById(R.id.set_black_list_iv))
                    .setImageResource(UiUtils.getThemeDrawable(self, R.attr.ic_black_list_off));
            ((ImageView) findViewById(R.id.set_schedule_iv))
                    .setImageResource(R.drawable.clock_ico_off);
            // Disabled icons ignore clicks, so the white list, black list and schedule screens
            // cannot open while the filter is off.
            findViewById(R.id.set_white_list_iv).setEnabled(false);
            findViewById(R.id.set_black_list_iv).setEnabled(false);
            findViewById(R.id.set_schedule_iv).setEnabled(false);
        } else {
            ((TextView) findViewById(R.id.white_list_lbl_tv))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textYellowColor));
            ((TextView) findViewById(R.id.black_list_lbl_tv))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textYellowColor));
            ((TextView) findViewById(R.id.schedule_lbl_tv))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textYellowColor));
            ((ImageView) findViewById(R.id.set_white_list_iv))
                    .setImageResource(UiUtils.getThemeDrawable(self, R.attr.ic_white_list));
            ((ImageView) findViewById(R.id.set_black_list_iv))
                    .setImageResource(UiUtils.getThemeDrawable(self, R.attr.ic_black_list));
            ((ImageView) findViewById(R.id.set_schedule_iv))
                    .setImageResource(UiUtils.getThemeDrawable(self, R.attr.ic_clock_white_drawable));
            findViewById(R.id.set_white_list_iv).setEnabled(true);
            findViewById(R.id.set_black_list_iv).setEnabled(true);
            findViewById(R.id.set_schedule_iv).setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // Saves the granted storage access and enables the call/SMS filter only if that access now
        // holds.
        if (requestCode == 17032) {
            StorageAccess fileAccess = new StorageAccess();
            fileAccess.saveAccess(self, data);
            if (false == fileAccess.hasAccess(self)) return;
            settings.enableCallSmsFilter(self);
            return;
        }
        // Same as the branch above, then starts the backup that was waiting for access.
        if (requestCode == 17033) {
            StorageAccess fileAccess = new StorageAccess();
            fileAccess.saveAccess(self, data);
            if (false == fileAccess.hasAccess(self)) return;
            settings.enableCallSmsFilter(self);
            BackupRestoreTask backupRestoreTask = new BackupRestoreTask(MODE_BACKUP, getResources().getString(R.string.text_backup_waitMsg));
            backupRestoreTask.execute();
        } else if (requestCode == 17034) {
            StorageAccess fileAccess = new StorageAccess();
            restoreUri = fileAccess.getUriFromIntent(self, data);
            String fn = fileAccess.getFileName(getApplicationContext(), restoreUri);
            if (fn.endsWith(getString(R.string.text_bcp_zipFileSuffix))) {
                BackupRestoreTask backupRestoreTask = new BackupRestoreTask(MODE_RESTORE, getResources().getString(R.string.text_restore_waitMsg));
                backupRestoreTask.execute();
            }
            return;
        }

        // The new backup folder is saved at once. There is no return, so the checks below are
        // still evaluated.
        if (requestCode == getResources().getInteger(R.integer.MY_FILE_MANAGER_ACTIVITY_ID)) {
            bcpPath = data.getStringExtra(getResources().getString(R.string.appCfgParam_filesDir));
            settings.saveParam(self, self.getString(R.string.appCfg_bcpPath), bcpPath);
        }

        // A result without the folder extra is ignored; otherwise a restore is started.
        if (requestCode == 83925) {
            if (data.hasExtra(getResources().getString(R.string.appCfgParam_filesDir)) == false) return;
            selectedFolderPath = data.getStringExtra(getResources().getString(R.string.appCfgParam_filesDir));
            BackupRestoreTask backupRestoreTask = new BackupRestoreTask(MODE_RESTORE, getResources().getString(R.string.text_wait));
            backupRestoreTask.execute();
        }

        // Stores the picked ringtone in the fields only; it reaches the config table when OK runs
        // saveSettings. A null title shows "-" on the button.
        if (requestCode == 121) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
            ringtoneTitle = rt.getTitle(getApplicationContext()); // title of the picked ringtone
            ringtoneUri = uri != null ? uri.toString() : null;
            Button ba;
            if (ringtoneTitle != null) {
                ba = findViewById(R.id.rmdAlert_btn);
                ba.setText(ringtoneTitle);
            } else {
                ba = findViewById(R.id.rmdAlert_btn);
                ba.setText("-");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(self);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//before setContentView()
        setContentView(R.layout.app_config);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 3600 is 1 hour
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // our default config file
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetches over web if need to and applies the properties
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    applyRemoteConfig();
                }
            }
        });


        if (!adsDisabled) {
            //**************Admob - ads
            checkConsentAndAds(self);
            // Initialize the Google Mobile Ads SDK
            MobileAds.initialize(self, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdsHelper adsHelper = new AdsHelper();
            AdRequest adRequest = adsHelper.buildRequest(self);
            adView = findViewById(R.id.adView);
            adView.loadAd(adRequest);
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
            //**************End admob -ads
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        // Ensures the loadSettings call in onStart reads every alert and ringtone value from
        // storage.
        ringtoneTitle = null;
        ringtoneUri = null;
        alertOnSelected = -1;
        alertTypeSelected = -1;
        alertOnOther = -1;
        alertTypeOther = -1;
        alertPeriodMs = -1;
        ReminderService.initialize();

        settings = new ConfigStore(getApplicationContext());
        database = new ConfigDbHelper(getApplicationContext());

        //set default button option
        Button defBut = findViewById(R.id.uiThemeSel_btn);
        UiUtils.setupThemeButton(self, defBut);
        //button options listeners
        findViewById(R.id.uiThemeSel_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UiUtils.showThemeSelector(self);
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveSettings();
            }
        });
        Button ba;
        ba = findViewById(R.id.rmdAlert_btn);
        // Opens the system picker for notification sounds with no current tone preselected; the
        // choice returns under request code 121.
        ba.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, self.getString(R.string.text_rmdAudioName));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 121);
            }
        });
        ba = findViewById(R.id.rmdVol_btn);
        // Reads the current stored volume each time the button is pressed; the dialog reports the
        // new volume to volumeHandler, which stores it immediately. Nothing opens if the config is
        // empty.
        ba.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                if (settings == null) settings = new ConfigStore(getApplicationContext());
                ContentValues cv = ConfigStore.loadAll(getApplicationContext());
                if (cv == null || cv.size() == 0) return;

                VolumeDialog.show(self, database, Integer.parseInt(cv.getAsString(self.getString(R.string.appCfg_rmdVolume))), ringtoneUri, volumeHandler);
            }
        });

        final ToggleButton runStateToggle = findViewById(R.id.runState_btn);
        // The run state is saved at once and the widget image is swapped. Updating by
        // ComponentName refreshes every placed instance of that widget provider.
        runStateToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(self);
                RemoteViews views = new RemoteViews(self.getPackageName(), R.layout.app_widget);
                if (isChecked) {
                    settings.saveParam(self, self.getString(R.string.appCfg_runState), "1");
                    views.setImageViewResource(R.id.rdr_iv, R.drawable.app_ico);
                } else if (!isChecked) {
                    settings.saveParam(self, self.getString(R.string.appCfg_runState), "0");
                    views.setImageViewResource(R.id.rdr_iv, R.drawable.app_ico2);
                }
                mAppWidgetManager.updateAppWidget(new ComponentName(self, MyAppWidgetProvider.class), views);
            }
        });
        //alerts buttons
        findViewById(R.id.alertPeriod_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // periodHandler receives the chosen option's id in msg.arg1 and converts it to
                // milliseconds.
                SelectionDialog.show(self, periodHandler, R.layout.sel_alert_period_dlg,
                        new int[]{R.id.per_3000ms, R.id.per_5000ms, R.id.per_10000ms, R.id.per_15000ms, R.id.per_30000ms}, self.getString(R.string.text_AlertPeriodC), Gravity.CENTER);
            }
        });
        findViewById(R.id.actOnSelected_btn_ll).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trigger and type dialogs for one row share a handler; their option ids
                // differ, so the handler knows which field to change.
                SelectionDialog.show(self, selectedAlertHandler, R.layout.sel_alert_on_dlg,
                        new int[]{R.id.btn_no_alert, R.id.alert_callsms, R.id.alert_call, R.id.alert_sms}, self.getString(R.string.text_AlertOnC), Gravity.CENTER);
            }
        });
        findViewById(R.id.actTypeSelected_btn_ll).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionDialog.show(self, selectedAlertHandler, R.layout.sel_alert_type_dlg,
                        new int[]{R.id.alert_flau, R.id.alert_fl, R.id.alert_au}, self.getString(R.string.text_AlertC), Gravity.CENTER);
            }
        });
        findViewById(R.id.actOn_btn_ll).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionDialog.show(self, otherAlertHandler, R.layout.sel_alert_on_dlg,
                        new int[]{R.id.btn_no_alert, R.id.alert_callsms, R.id.alert_call, R.id.alert_sms}, self.getString(R.string.text_AlertOnC), Gravity.CENTER);
            }
        });
        findViewById(R.id.actType_btn_ll).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionDialog.show(self, otherAlertHandler, R.layout.sel_alert_type_dlg,
                        new int[]{R.id.alert_flau, R.id.alert_fl, R.id.alert_au}, self.getString(R.string.text_AlertC), Gravity.CENTER);
            }
        });

        findViewById(R.id.viewSel_btn_ll).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PhoneContactsListAct.class);
                intent.putExtra("m", 0);
                startActivityForResult(intent, 1130);
            }
        });
        ((CheckBox) findViewById(R.id.callBlocker_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == false)
                    settings.updateParam(self, self.getString(R.string.appCfg_callSmsFilterEnabled), "0");
                else
                    settings.updateParam(self, self.getString(R.string.appCfg_callSmsFilterEnabled), "1");
                updateCallFilterViews();
            }
        });
        findViewById(R.id.set_white_list_iv).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WhiteListAct.class);
                startActivityForResult(intent, 1131);
            }
        });
        findViewById(R.id.set_black_list_iv).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BlackListAct.class);
                startActivityForResult(intent, 1132);
            }
        });
        findViewById(R.id.set_schedule_iv).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetDailyPeriodsAct.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.files_path).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageAccess fileAccess = new StorageAccess();
                fileAccess.pickFolder(self);
                return;
            }
        });
        findViewById(R.id.bcp_password_et).setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = ((TextView) findViewById(R.id.bcp_password_et)).getText().toString();
                if (s == null) s = "";
                // The typed password comes back through passwordHandler, which truncates and
                // stores it.
                NameEditDialog.showNameEditDialog(self, getString(R.string.text_PasswordC), s, passwordHandler);
            }
        });
        findViewById(R.id.bcp_btn).setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfigActivity.this.onBackupRestoreClick(v);
            }
        });
        findViewById(R.id.rst_btn).setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfigActivity.this.onBackupRestoreClick(v);
            }
        });
        findViewById(R.id.pp_btn_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy-policy page in a new task, bringing an existing one to the
                // front instead of stacking another.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pp_url_text)));
                // set the flags
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(browserIntent);
                return;
            }
        });


        // A non-cancelable spinner; the backup task uses the in-layout progress overlay.
        progressDialog = new ProgressDialog(self);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);

        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        TextView tv = findViewById(R.id.bcp_password_et);
        // Same preference key that passwordHandler writes, so the field shows the last saved
        // password.
        tv.setText(sp.getString(getString(R.string.appBackupPass_shPrefName), ""));

        // Locale.toString gives a tag such as "en_US", which is passed to initDatabase.
        String ctrTag = Locale.getDefault() + "";
        settings.initDatabase(ctrTag);
        // Any exception from showing the version is swallowed; if it occurs, the store button gets
        // no listener.
        try {
            final VersionInfo versionInfo = new VersionInfo();
            versionInfo.show(getApplicationContext(), findViewById(R.id.appVersion_tv));
            findViewById(R.id.appStore_btn).setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_appDownloadUrl)));
                    startActivity(intent);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (database != null) database.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // All granted: load the settings, which onStart skipped while a permission was missing.
        if (Permissions.onPermissionsResult(self, permissionHandler, requestCode, permissions, grantResults) == 0) loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("XXX", "onStart()");
        boolean permissionMissing = Permissions.requestPermissions(self, permissionHandler, true);
        if (true == permissionMissing) {
            Log.d("XXX", "onStart() 2");
            UiUtils.checkAppStart(self, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Log.d("XXX", "onStart() handleMessage");
                    if (msg.arg1 == 1) {
                        Permissions.requestPermissions(self, permissionHandler, false);
                    }
                    return false;
                }
            });
            return;
        }
        // stop running alerts before the settings are loaded
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("alen", false);
        editor.commit();
        AlarmAudioService.cancelAlarm(self);
        AlarmFlashService.cancelAlarm(self);
        Intent serviceIntent = new Intent(self, AlarmAudioService.class);
        self.stopService(serviceIntent);
        serviceIntent = new Intent(self, AlarmFlashService.class);
        self.stopService(serviceIntent);
        serviceIntent = new Intent(self, ReminderService.class);
        self.stopService(serviceIntent);
        loadSettings();
    }

    //set the ring volume
    Handler.Callback volumeHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog passes the chosen volume in arg1.
            int volume = msg.arg1;
            applyRingVolume(volume);
            return true;
        }
    };
    Handler.Callback periodHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // An unrecognized id leaves the period unchanged, but the buttons are still redrawn.
            switch (msg.arg1) {
                case R.id.per_3000ms:
                    alertPeriodMs = 3000;
                    break;
                case R.id.per_5000ms:
                    alertPeriodMs = 5000;
                    break;
                case R.id.per_10000ms:
                    alertPeriodMs = 10000;
                    break;
                case R.id.per_15000ms:
                    alertPeriodMs = 15000;
                    break;
                case R.id.per_30000ms:
                    alertPeriodMs = 30000;
                    break;
            }
            updateAlertButtons();
            return true;
        }
    };
    Handler.Callback selectedAlertHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // One switch covers both dialogs of the selected-contacts row: trigger ids set the
            // trigger, type ids set the type.
            switch (msg.arg1) {
                case R.id.btn_no_alert:
                    alertOnSelected = 0;
                    break;
                case R.id.alert_callsms:
                    alertOnSelected = 3;
                    break;
                case R.id.alert_call:
                    alertOnSelected = 1;
                    break;
                case R.id.alert_sms:
                    alertOnSelected = 2;
                    break;
                case R.id.alert_fl:
                    alertTypeSelected = 1;
                    break;
                case R.id.alert_au:
                    alertTypeSelected = 2;
                    break;
                case R.id.alert_flau:
                    alertTypeSelected = 3;
                    break;
            }

            updateAlertButtons();
            return true;
        }
    };
    Handler.Callback otherAlertHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Same mapping as selectedAlertHandler, applied to the other-contacts fields.
            switch (msg.arg1) {
                case R.id.btn_no_alert:
                    alertOnOther = 0;
                    break;
                case R.id.alert_callsms:
                    alertOnOther = 3;
                    break;
                case R.id.alert_call:
                    alertOnOther = 1;
                    break;
                case R.id.alert_sms:
                    alertOnOther = 2;
                    break;
                case R.id.alert_fl:
                    alertTypeOther = 1;
                    break;
                case R.id.alert_au:
                    alertTypeOther = 2;
                    break;
                case R.id.alert_flau:
                    alertTypeOther = 3;
                    break;
            }
            updateAlertButtons();
            return true;
        }
    };

    //store the backup password
    Handler.Callback passwordHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String password = "";
            if (msg.obj instanceof String == false) return false;
            password = (String) msg.obj;
            if (password == null) password = "";
            if (!password.isEmpty() && password.length() > 32) password = password.substring(0, 32);
            SharedPreferences sp = self.getSharedPreferences(self.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.appBackupPass_shPrefName), password);
            editor.commit();
            TextView tv = findViewById(R.id.bcp_password_et);
            tv.setText(password);
            return true;
        }
    };

    /**
     * Writes the volume to its config row at once, not deferred to OK, then shows it as an
     * integer-division percentage of the music stream maximum. Example: volume 10 with a maximum
     * of 15 gives 1000 / 15 = 66 %.
     */
    public void applyRingVolume(int volume) {
        String cfgTableName = self.getString(R.string.tbl_config);
        ContentValues updateValues = new ContentValues();

        updateValues.clear();
        updateValues.put(self.getString(R.string.tc_cfg_param_value), "" + volume);
        String selection = self.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] selectionArgs = {self.getString(R.string.appCfg_rmdVolume)};

        database.getWritableDatabase().update(cfgTableName, updateValues, selection, selectionArgs);
        //Ringing Volume
        final AudioManager audioManager = (AudioManager) self.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volumePercent = (volume * 100) / maxVolume;
        Button ba = findViewById(R.id.rmdVol_btn);
        ba.setText(volumePercent + " %");
    }

    /**
     * Shows where the backup went. The file name is the last segment of the path returned by the
     * backup, looked up in the granted folder. Nothing is shown when there is no folder access or
     * no such file; a failed backup (an empty path) shows "failed".
     */
    public void showBackupResult() {
        String fileName = "";
        if (selectedFolderPath != null && selectedFolderPath.contains(File.separator))
            fileName = selectedFolderPath.substring(selectedFolderPath.lastIndexOf(File.separator) + 1);
        StorageAccess fileAccess = new StorageAccess();
        Uri rootUri = fileAccess.getAccessUri(self);
        if (rootUri == null) return;
        DocumentFile rootDir = DocumentFile.fromTreeUri(self, rootUri);
        DocumentFile file = fileName.isEmpty() ? rootDir : rootDir.findFile(fileName);
        if (file == null) return;
        final Uri fileUri = file.getUri();
        // The displayed path is the part of the document URI path after its last ':', with a
        // leading separator. Example: ".../document/primary:Backups/a.zip" becomes
        // "/Backups/a.zip".
        String s = fileUri.getPath().substring(fileUri.getPath().lastIndexOf(":") + 1);
        s = File.separator + s;
        int iText = R.string.text_SDcardStorageC;
        // The part before the first ':' picks the title: device storage when it contains the
        // primary pattern string, SD card otherwise.
        String storagePrefix = fileUri.getPath().substring(0, fileUri.getPath().indexOf(":"));
        if (storagePrefix.contains(getString(R.string.dirUriStrPattern_primary))) {
            iText = R.string.text_DeviceStorageC;
        }
        final ThemedDialog dialog = new ThemedDialog(self, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.bcp_result_dlg);
        UiUtils.applyDialogStyle(dialog);
        dialog.setCancelable(true);
        if (selectedFolderPath != null && selectedFolderPath.isEmpty() == false) {
            dialog.setTitle(iText);
            ((TextView) dialog.findViewById(R.id.alert_text1)).setMaxLines(6);
            ((TextView) dialog.findViewById(R.id.alert_text1)).setText(s);
        } else {
            dialog.setTitle(" !");
            ((TextView) dialog.findViewById(R.id.alert_text1))
                    .setTextColor(UiUtils.getThemeColor(self, R.attr.textRedColor));
            ((TextView) dialog.findViewById(R.id.alert_text1)).setText(getString(R.string.text_failed));
            ((ImageButton) dialog.findViewById(R.id.ok_btn)).setImageResource(R.drawable.ic_cancel);
            dialog.findViewById(R.id.share_btn).setVisibility(View.GONE);
        }
        // Sends the backup file with a temporary read grant and a subject built from the app name,
        // "Backup" and the current date and time.
        dialog.findViewById(R.id.share_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setDataAndType(fileUri, "application/x-binary");
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - "
                        + getString(R.string.text_BackupC) + "  " + DisplayUtils.formatDateTime(
                        getApplicationContext(), Calendar.getInstance()));
                startActivity(Intent.createChooser(share, getResources().getText(R.string.text_Send)));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return;
    }

    /**
     * Runs a backup or restore off the UI thread. The progress overlay is shown before the work
     * and hidden after it. Results go into outer-activity fields (selectedFolderPath, succeeded)
     * rather than the return value.
     */
    class BackupRestoreTask extends AsyncTask<Void, Void, Integer> {
        boolean succeeded = false;
        String message = "";
        int mode = MODE_RESTORE;

        public BackupRestoreTask(int mode, String message) {
            this.message = message;
            this.mode = mode;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (mode == MODE_BACKUP) {
                // Backs up into the first loaded backup folder; the returned path is what
                // showBackupResult later reports.
                selectedFolderPath = TextEscaper.backup(defaultBcpPath, self, database);
            } else if (mode == MODE_RESTORE) {
                succeeded = TextEscaper.restore(TextEscaper.restoreFlags, restoreUri, self, database);
            }
            // The result is constant; outcomes travel through fields.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Skips all UI work when the activity was destroyed while the task ran.
            if (self == null || self.isDestroyed()) return;
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
            if (mode == MODE_RESTORE) {
                if (!succeeded) {
                    UiUtils.showToast(self, self.getString(R.string.text_failed));
                    return;
                }
                ((TextView) findViewById(R.id.progress_spinner_tv)).setText(getResources().getString(R.string.text_ok));
                // After a successful restore the screen restarts as a fresh instance, so every
                // field is reloaded from the restored data.
                finish();
                self.startActivity(new Intent(self, self.getClass()).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (mode == MODE_BACKUP) {
                findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                showBackupResult();
            }
        }

        @Override
        protected void onPreExecute() {
            ((TextView) findViewById(R.id.progress_spinner_tv)).setText(message);
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
        }
    }

}
