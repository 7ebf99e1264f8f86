/*
 * Receives push messages, turns each into a NotificationItem and posts it as a system
 * notification. The sender topic picks a type from 0 to 4. Types 0 to 3 keep a static in-memory
 * history of up to ten items, shown collapsed into one notification per type, while type 4 posts
 * each message separately. Tapping or dismissing a notification sends a broadcast to
 * NotificationCallbackReceiver or NotificationDismissReceiver, and both call cleanHistory, so the
 * next message of that type starts a fresh list. The history lives only as long as the process.
 */
package com.wellelia.main.code.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.NotificationsSubscribeManager;
import com.wellelia.main.code.objects.NotificationItem;
import com.wellelia.main.code.utils.BaseNotificationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifFirebaseMsgService extends FirebaseMessagingService {
    /**
     * Source of ids for type 4 notifications; it starts at 1000, so the first id handed out is
     * 1001, clear of the ids 0 to 3 used by the other types.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1000);

    /**
     * Per-type histories, kept newest first and trimmed to ten entries in showNotification;
     * getHistory maps types 0 to 3 onto them.
     */
    private static final List<NotificationItem> defaultHistory = new ArrayList<>();
    private static final List<NotificationItem> fundHistory = new ArrayList<>();
    private static final List<NotificationItem> videoHistory = new ArrayList<>();
    private static final List<NotificationItem> calendarHistory = new ArrayList<>();

    /**
     * Clears the history for types 0 to 3; any other type, including 4, is ignored.
     */
    public static void cleanHistory(int type) {
        if (type == 0) {
            if (defaultHistory != null) {
                defaultHistory.clear();
            }
        } else if (type == 1) {
            if (fundHistory != null) {
                fundHistory.clear();
            }
        } else if (type == 2) {
            if (videoHistory != null) {
                videoHistory.clear();
            }
        } else if (type == 3) {
            if (calendarHistory != null) {
                calendarHistory.clear();
            }
        }
    }

    /**
     * The atomic increment means concurrent callers get distinct ids until the int overflows.
     */
    public static int getUniqueNotificationId() {
        return idCounter.incrementAndGet();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Helper.debugLog("=== [NOTIFICATION RECEIVE] ===");

        // A message without data or without a sender cannot be classified or parsed, so it is
        // dropped without showing anything.
        if (remoteMessage == null || remoteMessage.getData() == null || remoteMessage.getFrom() == null) {
            Helper.debugLog("=== [NOTIFICATION PARSE ERROR] ===");
            return;
        }

        int type = 0;

        // The sender string is tested in a fixed order and the first match wins, so a sender
        // containing both fund and video becomes type 1. A sender matching none stays type 0.
        if (remoteMessage.getFrom().contains("fund")) {
            type = 1;
        } else if (remoteMessage.getFrom().contains("video")) {
            type = 2;
        } else if (remoteMessage.getFrom().contains("calendar")) {
            type = 3;
        } else if (remoteMessage.getFrom().contains("custom")) {
            type = 4;
        }

        Map<String, String> data = remoteMessage.getData();

        // Each missing data key becomes null.
        NotificationItem notificationItem = new NotificationItem(
                data.containsKey("id") ? data.get("id") : null,
                data.containsKey("click_action") ? data.get("click_action") : null,
                data.containsKey("message") ? data.get("message") : null,
                data.containsKey("video_id") ? data.get("video_id") : null,
                data.containsKey("timeframes") ? data.get("timeframes") : null,
                data.containsKey("title") ? data.get("title") : null,
                data.containsKey("pair") ? data.get("pair") : null,
                data.containsKey("url") ? data.get("url") : null,
                data.containsKey("created_at") ? data.get("created_at") : null,
                type
        );

        // Only the message is required; a null title, id or url still produces a notification.
        if (notificationItem.getMessage() == null) {
            Helper.debugLog("=== [EMPTY NOTIFICATION ERROR] ===");
            return;
        }

        showNotification(notificationItem);
    }

    @Override
    public void onNewToken(String token) {
        Helper.debugLog("=== NOTIFICATION TOKEN: " + token);
    }

    private void showNotification(NotificationItem notificationItem) {
        // custom notifications each get their own id, the others share one per type
        int messageId;
        if (4 == notificationItem.getType()) {
            messageId = getUniqueNotificationId();
        } else {
            // Using the type as the id makes a new message of types 0 to 3 replace that type's
            // visible notification instead of stacking beside it.
            messageId = notificationItem.getType();
        }

        String channelId = NotificationsSubscribeManager.getChannelIdByType(notificationItem.getType());
        String notificationText;

        // getHistory returns null only for type 4, which skips the history entirely.
        if (getHistory(notificationItem.getType()) != null) {
            boolean itemExists = false;
            for (NotificationItem historyItem : getHistory(notificationItem.getType())) {
                // An item whose id matches one already stored is not added again but is still
                // shown. An item with a null id never matches, so it is always added.
                if (historyItem.getId() != null && historyItem.getId().equals(notificationItem.getId()))
                    itemExists = true;
            }
            if (!itemExists) {
                // Inserting at index 0 keeps the list newest first.
                getHistory(notificationItem.getType()).add(0, notificationItem);
            }

            // keep only the 10 most recent entries
            Iterator<NotificationItem> it = getHistory(notificationItem.getType()).iterator();
            int counter = 0;
            while (it.hasNext()) {
                it.next();
                // Indexes 0 to 9 survive. With eleven entries, only the oldest, at index 10, is
                // removed, and removing through the iterator avoids a
                // ConcurrentModificationException.
                if (counter >= 10) {
                    it.remove();
                }
                counter++;
            }
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.notify_main)
                        .setAutoCancel(true)
                        .setGroup(channelId)
                        .setChannelId(channelId);

        // From Android O onward, sound and vibration come from the notification channel, so
        // DEFAULT_ALL is set. Older versions always get lights, plus sound only if the
        // SOUND_NOTIFICATIONS preference is set (it defaults to false).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else {
            boolean sound = BasePreferencesManager.getBoolean("SOUND_NOTIFICATIONS", false);
            notificationBuilder.setDefaults((sound ? NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND : NotificationCompat.DEFAULT_LIGHTS));
        }

        List<NotificationItem> history = null;
        if (getHistory(notificationItem.getType()) != null)
            history = new ArrayList<>(getHistory(notificationItem.getType()));

        // History is null only for type 4, so custom messages show their own title and text.
        if (history == null) {
            notificationBuilder.setContentTitle(notificationItem.getTitle());
            notificationBuilder.setContentText(notificationItem.getMessage());
        } else if (history.size() == 1) {
            // With one entry, the title is the type's label and the text is the message, prefixed
            // by a time only for calendar type 3.
            notificationBuilder.setContentTitle(NotificationsSubscribeManager.getLabelByType(notificationItem.getType()));
            notificationText = notificationItem.getType() == 3 ? formatDatePrefix(notificationItem.getDate()) : "";
            notificationBuilder.setContentText(notificationText + "" + notificationItem.getMessage());
        } else if (history.size() > 1) {
            notificationBuilder.setContentTitle(NotificationsSubscribeManager.getLabelByType(notificationItem.getType()));
            // With several entries, the collapsed text is a count label and the expanded inbox
            // style lists every stored message, newest first, up to ten lines.
            notificationBuilder.setContentText(NotificationsSubscribeManager.getCountLabelByType(notificationItem.getType(), history.size()));
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(NotificationsSubscribeManager.getMultiLabelByType(notificationItem.getType()));
            for (NotificationItem i : history) {
                notificationText = notificationItem.getType() == 3 ? formatDatePrefix(i.getDate()) : "";
                inboxStyle.addLine(notificationText + "" + i.getMessage());
            }
            notificationBuilder.setStyle(inboxStyle);
        }

        Intent dismissIntent = new Intent(this, NotificationDismissReceiver.class);
        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dismissIntent.putExtra("type", notificationItem.getType());
        // The request code is messageId, so with FLAG_UPDATE_CURRENT each of types 0 to 3 reuses
        // and updates one pending intent, while each type 4 message gets its own.
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), messageId, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(dismissPendingIntent);

        Intent intent = new Intent(this, NotificationCallbackReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // queueSize tells the callback receiver whether to open a list tab or a single item. It is
        // null for type 4, whose handling in the receiver does not depend on it.
        intent.putExtra("queueSize", history != null ? history.size() : null);
        intent.putExtra("type", notificationItem.getType());
        // These extra keys must match the ones parseNotificationItem reads in
        // NotificationCallbackReceiver.
        intent.putExtra("id", notificationItem.getId());
        intent.putExtra("clickAction", notificationItem.getClickAction());
        intent.putExtra("message", notificationItem.getMessage());
        intent.putExtra("videoId", notificationItem.getVideoId());
        intent.putExtra("timeframes", notificationItem.getTimeframes());
        intent.putExtra("title", notificationItem.getTitle());
        intent.putExtra("pair", notificationItem.getPair());
        intent.putExtra("url", notificationItem.getUrl());
        intent.putExtra("date", notificationItem.getDate());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        BaseNotificationManager.get().notify(messageId, notificationBuilder.build());
    }

    private static String formatDatePrefix(String date) {
        // Helper.formatDate is asked to turn a yyyy-MM-dd HH:mm:ss value into HH:mm. A null or
        // blank result yields no prefix; otherwise a trailing space separates the time from the
        // message.
        String resultDate = Helper.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", date);
        if (resultDate == null || resultDate.trim().equals(""))
            return "";
        return resultDate + " ";
    }

    private static List<NotificationItem> getHistory(int messageType) {
        switch (messageType) {
            case 0:
                return defaultHistory;
            case 1:
                return fundHistory;
            case 2:
                return videoHistory;
            case 3:
                return calendarHistory;
        }
        // Type 4 and any unknown type have no history.
        return null;
    }

}
