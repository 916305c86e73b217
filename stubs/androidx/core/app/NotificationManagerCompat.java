/*
 * Stand-in for androidx.core.app.NotificationManagerCompat (not served here): the members that
 * Notifier calls, posting through the platform NotificationManager.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    private final NotificationManager notificationManager;

    private NotificationManagerCompat(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void createNotificationChannel(NotificationChannel channel) {
        notificationManager.createNotificationChannel(channel);
    }

    public void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }
}
