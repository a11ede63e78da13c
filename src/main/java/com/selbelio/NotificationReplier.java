/*
 * Replies to a cached notification by filling its remote inputs with a message and firing its
 * summary action. sendReply fetches the NotificationInfo for the key from the NotificationSender
 * singleton, stores the same message under every RemoteInput result key, attaches those results to
 * a new intent and sends the action's PendingIntent with it. It returns true only when that send
 * completes without CanceledException; an unknown key or a missing action returns false.
 */
package com.selbelio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

public class NotificationReplier {
    private NotificationSender chatStore;
    private Context context;

    public NotificationReplier(Context context) {
        chatStore = NotificationSender.getInstance();
        this.context = context;
    }


    public boolean sendReply(String key, String message) {
        boolean sent = false;
        NotificationInfo notificationInfo = chatStore.get(key);
        if (notificationInfo != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Bundle bundle = new Bundle();
            try {
                for (RemoteInput _remoteInput : notificationInfo.getActions()) {
                    bundle.putCharSequence(_remoteInput.getResultKey(), message);
                }
                RemoteInput.addResultsToIntent(notificationInfo.getActions(), intent, bundle);
                NotificationCompat.Action action = notificationInfo.getSummary();
                if (action != null) {
                    action.actionIntent.send(context, 0, intent);
                    sent = true;
                }
            } catch (PendingIntent.CanceledException e) {
            }
        }
        return sent;
    }

}
