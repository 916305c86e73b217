/*
 * Posts a high-priority, silent notification with a given id. Tapping it opens AppConfigActivity
 * with the text as the "bd" extra. Dismissing it broadcasts action "BE" to ReminderReceiver. On O
 * and later, the channel, whose id is the app name, is created before each post.
 */
package app.config;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.flashsms.free.AppConfigActivity;
import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.rmd.ReminderReceiver;

public class Notifier {
    /**
     * Used both as the channel id and as the builder's channel, so the two must stay equal. It is
     * set before either is used.
     */
    private static String appName = "?";
    public Notifier() {}

    public static Notification showNotification(Context context, String title, String text, int iconResId, int notificationId ) {
        appName = context.getString( R.string.app_name );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(appName, context.getString( R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);  /*bagde*/
            // A null sound makes the channel silent on O and later. The builder's own
            // setSound(null) covers older versions.
            channel.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            );
            NotificationManagerCompat.from(context).createNotificationChannel( channel);
        }

        NotificationManagerCompat notificationHelper =  NotificationManagerCompat.from( context);
        Intent backIntent = new Intent( context,  AppConfigActivity.class);
        backIntent.putExtra("tt", "cxxxx");
        backIntent.putExtra("bd", text);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent. Its extras hold the newest text.
        PendingIntent turnAppOnIntent = PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        Intent removeNotifyIntent = new Intent( context, ReminderReceiver.class);
        removeNotifyIntent.setAction("BE");  // remove reminder notification
        PendingIntent removeNotifyPendingIntent = PendingIntent.getBroadcast( context.getApplicationContext(), 0, removeNotifyIntent, PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder =

                new NotificationCompat.Builder( context, appName)
                        .setSmallIcon(iconResId)
                        .setLargeIcon( BitmapFactory.decodeResource( context.getResources(), R.drawable.app_ico) )
                        .setContentTitle( title )
                        .setContentText( text  )
                        .setSound(null, AudioManager.STREAM_NOTIFICATION)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setFullScreenIntent( null, true)
                        .setContentIntent(  turnAppOnIntent  )
                        .setDeleteIntent( removeNotifyPendingIntent)
            .setOngoing(true)
                        .setAutoCancel(true);

        Notification notification = notificationBuilder.build();

        // Posting again with the same id replaces the earlier notification.
        notificationHelper.notify(notificationId, notification);
        return notification;
    }
}
