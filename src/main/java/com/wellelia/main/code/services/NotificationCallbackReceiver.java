/*
 * Handles taps on notifications posted by NotifFirebaseMsgService. It rebuilds the
 * NotificationItem from the pending intent's extras, clears that type's history and opens a
 * screen. Custom type 4 opens its url in a viewer or falls back to the home screen. For other
 * types, a queue larger than one opens a home tab for that type, while a single item opens its
 * detail screen. Every launch uses NEW_TASK and CLEAR_TASK, since a receiver context needs
 * NEW_TASK to start an activity, and the existing back stack is replaced.
 */
package com.wellelia.main.code.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.NotificationItem;

public class NotificationCallbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        Helper.debugLog("=== [NOTIFICATIONS CLICK] ===");

        int queueSize = getQueueSize(intent);
        NotificationItem notificationItem = parseNotificationItem(intent);
        if (notificationItem == null) {
            Helper.debugLog("=== [WRONG NOTIFICATIONS FORMAT] ===");
            return;
        }
        // Clearing here means the next message of this type starts a new collapsed notification
        // instead of adding to what the user already opened.
        if (4 != notificationItem.getType())
            NotifFirebaseMsgService.cleanHistory(notificationItem.getType());

        if (notificationItem.getType() == 4) {
            // A blank or missing url falls back to the home screen rather than sending an empty
            // view intent.
            if (notificationItem.getUrl() != null && !notificationItem.getUrl().trim().equals("")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setData(Uri.parse(notificationItem.getUrl()));
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, HomeRouterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
            return;
        }
        // Several queued items open a home tab: type 0 maps to tab 1, type 1 to tab 2 and type 2
        // to tab 3, type 3 keeps the initial 6, and any other type gets 0.
        if (queueSize > 1) {
            int tabIndex = 6;
            switch (notificationItem.getType()) {
                case 0:
                    tabIndex = 1;
                    break;
                case 1:
                    tabIndex = 2;
                    break;
                case 2:
                    tabIndex = 3;
                    break;
                case 3:
                    break;
                default:
                    tabIndex = 0;
                    break;
            }
            Intent i = new Intent(context, HomeRouterActivity.class);
            i.putExtra("_tabIndex", tabIndex);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        } else if (notificationItem.getType() == 0 || notificationItem.getType() == 1) {
            Intent i = new Intent(context, ViewAnalyticsRouterActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("externalId", notificationItem.getId());
            context.startActivity(i);
        } else if (notificationItem.getType() == 2) {
            Intent i = new Intent(context, ViewVideoAnalyticsRouterActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("id", notificationItem.getId());
            i.putExtra("videoId", notificationItem.getVideoId());
            context.startActivity(i);
        } else if (notificationItem.getType() == 3) {
            Intent i = new Intent(context, HomeRouterActivity.class);
            i.putExtra("_tabIndex", 6);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Returns null when there are no extras or when reading them throws. A missing type extra
     * defaults to 0, so the item is treated as the default type.
     */
    private NotificationItem parseNotificationItem(Intent intent) {
        NotificationItem notificationItem = null;
        Bundle extras = intent.getExtras();
        if (null != extras) {
            try {
                notificationItem = new NotificationItem(
                        extras.containsKey("id") ? extras.getString("id") : null,
                        extras.containsKey("clickAction") ? extras.getString("clickAction") : null,
                        extras.containsKey("message") ? extras.getString("message") : null,
                        extras.containsKey("videoId") ? extras.getString("videoId") : null,
                        extras.containsKey("timeframes") ? extras.getString("timeframes") : null,
                        extras.containsKey("title") ? extras.getString("title") : null,
                        extras.containsKey("pair") ? extras.getString("pair") : null,
                        extras.containsKey("url") ? extras.getString("url") : null,
                        extras.containsKey("date") ? extras.getString("date") : null,
                        extras.containsKey("type") ? extras.getInt("type") : 0
                );
            } catch (Exception e) {
                return null;
            }
        }
        return notificationItem;
    }

    /**
     * A missing queueSize reads as 0, which leads onReceive to the single-item branch.
     */
    private int getQueueSize(Intent intent) {
        int result = 0;
        Bundle extras = intent.getExtras();
        if (null != extras) {
            if (extras.containsKey("queueSize")) {
                result = extras.getInt("queueSize");
            }
        }
        return result;
    }
}
