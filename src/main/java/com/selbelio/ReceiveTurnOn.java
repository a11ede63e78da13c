/*
 * Opens DialogTurnOn in a new task on any received broadcast while notification listener access is
 * off; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
 */
package com.selbelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveTurnOn extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WhatsappNotificationHandler.isNotificationListenerEnabled(context)) {
            Intent intent1 = new Intent(context, DialogTurnOn.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
