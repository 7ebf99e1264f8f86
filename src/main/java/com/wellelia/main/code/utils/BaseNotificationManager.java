/*
 * Lazily fetches the system NotificationManager and, on Android 8.0 and later, registers one
 * notification channel per type the first time it is fetched. getChannel looks a channel up by
 * type after making sure that registration has run.
 */
package com.wellelia.main.code.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.managers.NotificationsSubscribeManager;

public class BaseNotificationManager {
    private static NotificationManager notificationManager;

    public static NotificationManager get() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MainApp.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only types 0 to 4 get channels; each has low importance, no vibration, lights on
                // and full lock screen visibility, with id and label from
                // NotificationsSubscribeManager.
                int[] types = { 0, 1, 2, 3, 4 };
                NotificationChannel mChannel;

                for (int type : types) {
                    mChannel = new NotificationChannel(NotificationsSubscribeManager.getChannelIdByType(type), NotificationsSubscribeManager.getLabelByType(type), NotificationManager.IMPORTANCE_LOW);
                    mChannel.enableVibration(false);
                    mChannel.enableLights(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        }
        return notificationManager;
    }

    public static NotificationChannel getChannel(int type) {
        // Calls get for its registration side effect; below Android 8.0 there are no channels, so
        // null is returned.
        if (notificationManager == null) get();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return notificationManager.getNotificationChannel(NotificationsSubscribeManager.getChannelIdByType(type));
        } else {
            return null;
        }
    }
}
