/*
 * Watches call-state changes to screen incoming calls and raise alerts for unanswered ones. On
 * RINGING it records the caller's number and the time, then may silence the ringer and end the
 * call, following the app's config. On IDLE it restores any ringer mode saved while silencing. If
 * the ring went idle without OFFHOOK, it may post a notification and start ReminderService. Call
 * tracking and the saved ringer mode live in static fields shared by every instance, while the
 * last-call getters read per-instance fields.
 */
package app.config;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;

import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.rmd.ReminderService;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class CallStateListener extends PhoneStateListener {

    /**
     * Set on OFFHOOK and cleared at IDLE, so a ring that was answered raises no missed-call alert.
     */
    private boolean answered = false;
    /**
     * Last ringing number; a null number from the platform is stored as an empty string.
     */
    private String lastNumber = "";
    private String lastName = "";
    /**
     * Time of the last ring, as a 24-hour "14:05" or a 12-hour "2:05 pm" string, chosen in
     * onCallStateChanged.
     */
    private String lastTime = "";


    private Context context;
    /**
     * Static, so every listener instance sees the same call progress.
     */
    private static boolean callInProgress;
    private static String callNumber;
    /**
     * -1 means no mode is saved. A blocked ring saves the mode, and IDLE restores it and resets
     * this back to -1.
     */
    private static int savedRingerMode = -1;


    /**
     * Only the context is kept; subscription and simSerial are not stored.
     */
    public CallStateListener(Context context, int subscription, String simSerial) {
        this.context = context;
    }

    /**
     * Goes on only when runState is not 0 and callSmsFilterEnabled equals 1. Otherwise the call
     * rings normally.
     */
    private void silenceAndEndCall(Context context, String SenderNumber) {
        ConfigStore cs = new ConfigStore( context);

        if ( Integer.parseInt(  cs.getParam( context, context.getResources().getString(R.string.appCfg_runState)) ) == 0 )
            return;

        if (  Integer.parseInt( cs.getParam( context, context.getString(R.string.appCfg_callSmsFilterEnabled))) != 1)
            return;


        // The call is blocked when Whitelist.contains matches the number, or when FilterSettings
        // is enabled and the number is not a known contact.
        boolean blockCall = Whitelist.contains(context, SenderNumber );

        if ( FilterSettings.isEnabled(context) && !ContactLookup.isKnownNumber(context, SenderNumber) ) {
            blockCall = true;
        }

        if ( blockCall == false)
            return;

        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE); // Context.AUDIO_SERVICE

        // Saving only while the value is -1 keeps the user's first mode. A second ring before IDLE
        // would otherwise record the already silent mode as the one to restore.
        if ( savedRingerMode == -1 ) {
            savedRingerMode = audioManager.getRingerMode();    // save current state for later RESTORE
        }

        // Below M the mode is set directly. From M on, silenceRinger changes it only with
        // notification-policy access. A SecurityException skips silencing, but ending the call
        // still goes ahead.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                silenceRinger( context);
            }
        }
        catch( SecurityException e ){
           // not doing ringer silencing
        }

        // Get the telephony interface implementation class

        ITelephony telephonyService = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // Context.TELEPHONY_SERVICE

        if (telephonyManager == null) {
            return;
        }

        // Gets the ITelephony binder by reflection through TelephonyManager's declared
        // getITelephony. On any failure telephonyService stays null, and the pre-P branch then
        // does nothing.
        try {
            // Get a handle for the 'getITelephony' method

            Class<?> classTelephonyManager = Class.forName( telephonyManager.getClass().getName() );


            // get the method by using the name
            Method methodGetITelephony = classTelephonyManager.getDeclaredMethod("getITelephony");


            // set the method as accessible
            methodGetITelephony.setAccessible(true);


            // invoke the method
            telephonyService = (ITelephony) methodGetITelephony.invoke(telephonyManager);
        } catch ( Exception e ) {

            e.printStackTrace();
        }


        // Below P, ringing is silenced and the call ended through ITelephony. From P on,
        // TelecomManager.endCall is used, which needs the ANSWER_PHONE_CALLS permission listed in
        // Permissions.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) {  // before Android 9 (Pie) use the telephony interface
            if ( telephonyService != null ) {

                try {
                    telephonyService.silenceRinger();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // end the phone call
                try {
                    telephonyService.endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            TelecomManager telecomManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    try {
                        telecomManager.endCall();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }  // silenceAndEndCall


    /**
     * Decides whether an unanswered call earns an alert. It returns early if runState or either
     * alert-type param is missing, or if runState is 0. With the filter on, it also skips numbers
     * matched by Whitelist.contains, and unknown, unselected numbers while FilterSettings is
     * enabled.
     */
    private void notifyIncomingCall(Context context, String SenderNumber) {
        ConfigStore cs = new ConfigStore( context);

        if ( cs.getParam( context, context.getResources().getString(R.string.appCfg_runState)) == null)
            return;
        if ( cs.getParam( context, context.getResources().getString(R.string.appCfg_alertType4SelectedTns)) == null)
            return;
        if ( cs.getParam( context, context.getResources().getString(R.string.appCfg_alertType4OtherTns)) == null)
            return;

        if ( Integer.parseInt(  cs.getParam( context, context.getResources().getString(R.string.appCfg_runState)) ) == 0 )
            return;


        if (Integer.parseInt( cs.getParam( context, context.getString(R.string.appCfg_callSmsFilterEnabled))) == 1) {
            if (  Whitelist.contains(context, SenderNumber )) {
                return;
            }

            if ( !SelectedNumbers.contains(context, new ConfigDbHelper(context), SenderNumber )
                    && FilterSettings.isEnabled(context)
                    && !ContactLookup.isKnownNumber(context, SenderNumber) ) {
                return;
            }
        }

        boolean selectedNumber = false;

        // Numbers in SelectedNumbers use the "SelectedTns" settings; all others use the "OtherTns"
        // settings.
        if ( SelectedNumbers.contains(context, new ConfigDbHelper(context), SenderNumber )) {
            selectedNumber  = true;
        } else {
            selectedNumber  = false;
        }

        Resources resources = context.getResources();
        int alertOn = (selectedNumber)
                ? Integer.parseInt( cs.getParam(context, resources.getString(R.string.appCfg_alertOn4SelectedTns)))
                : Integer.parseInt( cs.getParam(context, resources.getString(R.string.appCfg_alertOn4OtherTns)));

        // Only bit 0 of alertOn matters here. For example, 3 (binary 11) goes on to alert, while 2
        // (binary 10) returns.
        if ((alertOn &  1) == 0)
            return;


        int alertType;
        if (selectedNumber == true) {
            alertType = Integer.parseInt( cs.getParam(context, context.getResources().getString(R.string.appCfg_alertType4SelectedTns)));
        } else {
            alertType =  Integer.parseInt( cs.getParam(context, context.getResources().getString(R.string.appCfg_alertType4OtherTns)));

        }
        postCallNotification( context, alertType );
    }

    /**
     * From M on, changing to silent mode needs Do Not Disturb access, so without that grant
     * nothing changes.
     */
    private void silenceRinger(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

               audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

            }
        }
    }

    /**
     * Skips the alert while the audio mode shows a phone or VoIP call in progress. The fixed
     * notification id 123 makes each new alert replace the previous one.
     */
    private void postCallNotification(Context context, int alertType) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if( audioManager.getMode() == AudioManager.MODE_IN_CALL
                || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
        ) {
            return;
        }

        Notifier.showNotification( context, context.getString(R.string.app_name), context.getString( R.string.text_Call), R.drawable.ic_stbar_autosms_error, 123 );

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();

        // commit writes synchronously, so "alen" is stored before the service start request is
        // made.
        prefsEditor.putBoolean( "alen", true );
        prefsEditor.commit();


        Intent startAlertIntent = new Intent(context, ReminderService.class);
        startAlertIntent.setAction("AT");
        startAlertIntent.putExtra("mdms", alertType);
        // On O and later, a service started this way must call startForeground soon after, or the
        // system stops it.
        ContextCompat.startForegroundService(context,startAlertIntent);
    }


    public void clearLastIncommingCallNumber() {
        lastNumber = "";
        lastName = "";
        lastTime = "";
    }


    public String getLastIncommingCallName() {
        return lastName;
    }

    public String getLastIncommingCallNumber() {
        return lastNumber;
    }

    public String getLastIncommingCallTime() {
        return lastTime;
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            callInProgress = true;
            callNumber = incomingNumber;
            lastNumber = incomingNumber;
            // A null number becomes "", so later trim and length checks on lastNumber cannot fail.
            if ( incomingNumber == null ) {
                callNumber = "";
            }
            if ( incomingNumber == null ) {
                lastNumber = "";
            }
            Calendar c = Calendar.getInstance();
            // %tR gives "HH:MM", e.g. 14:05. When the system TIME_12_24 setting is 12, the time is
            // reformatted as "2:05 pm". If the setting is missing, it stays in 24-hour form.
            lastTime = String.format(Locale.getDefault(),"%tR", c );

            try {
                if ( android.provider.Settings.System.getInt( this.context.getContentResolver(), android.provider.Settings.System.TIME_12_24) == 12)
                    lastTime = String.format(Locale.getDefault(), "%tl:%tM %tp", c, c, c);
            } catch (Settings.SettingNotFoundException e) {}


           // Runs on every RINGING event, so each ring is checked against the current config.
           silenceAndEndCall( this.context, incomingNumber);
        }
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Answering clears the pending call, so the IDLE check below sees callInProgress
            // false.
            callInProgress = false;
            callNumber = "";
            answered = true;
        }

        // Restores the ringer mode saved by silenceAndEndCall once the call is over, whether or
        // not it was ended.
        if ( state == TelephonyManager.CALL_STATE_IDLE ) {  // calling audio back to previous state
          if ( context != null) {
              if (savedRingerMode != -1) {
                  AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE); // Context.AUDIO_SERVICE
                  audioManager.setRingerMode( savedRingerMode );  // register saved state after this call
                  savedRingerMode = -1;
              }
          }
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // An alert goes out only for a ring that went idle without being answered and whose
            // number was not empty. answered is then reset for the next call.
            if ( callInProgress && !answered && lastNumber.trim().length() != 0) {
                // callNumber is passed rather than incomingNumber, since IDLE carries no caller;
                // it is "" instead of null for hidden numbers.
                notifyIncomingCall( this.context, callNumber);
            }
            callInProgress = false;
            if (answered) {
                answered = false;
            }
        }
    }
}
