/*
 * Builds and posts a notification that opens a given intent when tapped. ID_NOTIFICATION is used
 * both as the PendingIntent request code and as the notification id, so each call replaces the
 * notification already shown. FLAG_UPDATE_CURRENT updates the existing PendingIntent with the new
 * intent's extras. The channel id is the packageName string, used both by the builder and by the
 * channel created on Android 8 and later.
 */
package com.selnevo.cwcenter.activities.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selnevo.cwcenter.R;

public class SelnevoNotificationManager {
    private Context ctx;
    private static final int ID_NOTIFICATION = 57;

    public SelnevoNotificationManager(Context context) {
        ctx = context;
    }


    public void showNotification(String title, String message, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, ID_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android 5 and later the notification icon is tinted with backgroundColor; older
        // versions use the launcher icon with the default color.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.packageName))
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ctx.getResources().getColor(R.color.backgroundColor) : NotificationCompat.COLOR_DEFAULT)
                .setContentIntent(pendingIntent)
                .setContentText(message)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setTicker(title)
                .setWhen(0);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling this again with the same channel id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification shows only on a channel that was created.
            notificationManager.createNotificationChannel(new NotificationChannel(ctx.getString(R.string.packageName), ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(ID_NOTIFICATION, notification);
    }
}
