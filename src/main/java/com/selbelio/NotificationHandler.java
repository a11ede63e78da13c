package com.selbelio;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.widget.TextView;

import java.io.File;

/**
 * Keeps each WhatsApp chat's reply action, and the small actions the chat screens share.
 */
public class NotificationHandler {

    /**
     * Caches the notification's reply action under its title, the same trimmed title that the
     * chat is stored under.
     */
    static void handleNotification(Context context, StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        // Notifications without a title are skipped, so nothing is cached under a null title.
        if (title == null) {
            return;
        }
        // The reply comes from the car extender's unread conversation, if the notification carries
        // one.
        NotificationCompat.CarExtender.UnreadConversation conversation =
                new NotificationCompat.CarExtender(notification).getUnreadConversation();
        NotificationCompat.Action action = ReplyUtils.buildReplyAction(conversation);
        // Remote inputs are read only when an action was built; otherwise both fields of the
        // NotificationInfo are null.
        RemoteInput[] remoteInputs = action == null ? null : new RemoteInput[]{conversation.getRemoteInput()};
        // Trimming makes the key match the title the chat is stored under.
        NotificationSender.getInstance().put(new NotificationInfo(title.toString().trim(), action, remoteInputs), context);
    }

    public static void copyTextToClipboard(TextView textView, Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", textView.getText()));
    }

    public static void openFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        activity.startActivity(intent);
    }

    public static void openPlayActivity(Activity activity, String path) {
        Intent intent = new Intent(activity, MainActivityPlay.class);
        // The path travels under the "url" extra key.
        intent.putExtra("url", path);
        activity.startActivity(intent);
    }

    /** The bytes of all files under the folder, 0 when it is missing. */
    public static long getDirectorySize(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses into subfolders; a folder whose listing fails adds 0.
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }
}
