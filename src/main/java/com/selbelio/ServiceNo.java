/*
 * Receives posted notifications from the system and passes each one, with this service as context,
 * to WhatsappNotificationHandler.handleNotification; removals are ignored and the other callbacks
 * only call super.
 */
package com.selbelio;

import android.annotation.SuppressLint;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class ServiceNo extends NotificationListenerService {

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        WhatsappNotificationHandler.handleNotification(this, sbn);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @SuppressLint("NewApi")
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }
}
