/*
 * The flag goes off before anything is cancelled; then both pending alarms are dropped and all
 * three services are stopped.
 */
package gmin.app.flashsms.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Action "BE", sent when the alert notification is swiped away: ends the alert.
 */
public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // commit writes at once, so a player that starts in between finds "alen" false and
        // scheduleNext arms nothing.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("alen", false).commit();
        AlarmAudioService.cancelAlarm(context);
        AlarmFlashService.cancelAlarm(context);
        context.stopService(new Intent(context, AlarmAudioService.class));
        context.stopService(new Intent(context, AlarmFlashService.class));
        context.stopService(new Intent(context, ReminderService.class));
    }
}
