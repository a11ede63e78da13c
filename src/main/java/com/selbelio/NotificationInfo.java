package com.selbelio;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

/**
 * One chat's means of reply: the action whose PendingIntent sends it and the remote inputs that
 * carry the text.
 */
public class NotificationInfo {
    private final String title;
    /**
     * summary holds the reply action and actions holds the remote inputs, whatever the names
     * suggest. Both are null when no reply was found.
     */
    private final NotificationCompat.Action summary;
    private final RemoteInput[] actions;

    public NotificationInfo(String title, NotificationCompat.Action summary, RemoteInput[] actions) {
        this.title = title;
        this.summary = summary;
        this.actions = actions;
    }

    public String getTitle() {
        return title;
    }

    public NotificationCompat.Action getSummary() {
        return summary;
    }

    public RemoteInput[] getActions() {
        return actions;
    }
}
