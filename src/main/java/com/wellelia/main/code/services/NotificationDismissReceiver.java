/*
 * Runs when a notification is swiped away and clears the in-memory history of its type, so the
 * next message starts a new collapsed list. Custom type 4 has no history and is skipped.
 */
package com.wellelia.main.code.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellelia.main.code.managers.Helper;

public class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        Helper.debugLog("=== [NOTIFICATIONS DISMISS] ===");
        if (intent.hasExtra("type")) {
            int type = intent.getIntExtra("type", 0);
            if (4 != type)
                NotifFirebaseMsgService.cleanHistory(type);
        }
    }
}
