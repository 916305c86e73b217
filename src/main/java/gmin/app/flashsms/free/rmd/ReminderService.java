package gmin.app.flashsms.free.rmd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import app.config.ConfigStore;
import app.config.Notifier;
import gmin.app.flashsms.free.R;

/**
 * Started with action "AT" and the alert type in "mdms": goes to the foreground with notification
 * 123, then starts the flash (type 1), the sound (type 2) or both (type 3). Each of them runs again
 * every alert period while preference "alen" is true.
 */
public class ReminderService extends Service {
    /**
     * The alert period, read from storage on first use. -1 means not read yet; initialize() resets
     * it so the next alert uses the stored value.
     */
    private static long alertPeriodMs = -1;

    public static void initialize() {
        alertPeriodMs = -1;
    }

    static PendingIntent alarmIntent(Context context, Class<?> service) {
        return PendingIntent.getService(context, 0, new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Starts the service again one alert period from now, while "alen" is true.
    static void scheduleNext(Context context, Class<?> service) {
        if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false))
            return;
        if (alertPeriodMs == -1)
            alertPeriodMs = Long.parseLong(ConfigStore.getParam(context, context.getString(R.string.appCfg_alertPeriodMs)));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alertPeriodMs, alarmIntent(context, service));
    }

    static void cancelAlarm(Context context, Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, service));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(123, Notifier.showNotification(this, getString(R.string.app_name), getString(R.string.text_Call), R.drawable.ic_stbar_autosms_error, 123));
        int alertType = intent.getIntExtra("mdms", 0);
        if ((alertType & 1) != 0)
            startService(new Intent(this, AlarmFlashService.class));
        if ((alertType & 2) != 0)
            startService(new Intent(this, AlarmAudioService.class));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
