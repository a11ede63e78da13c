package com.selbelio;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: builds WhatsApp notifications as the system hands them to the listener, and posts
 * them to the app's real ServiceNo.
 */
class Whatsapp {
    /**
     * NotificationTest matches fired replies on this action and reads the typed text under this
     * key.
     */
    static final String REPLY_ACTION = "com.whatsapp.REPLY";
    static final String RESULT_KEY = "reply_text";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A notification with the car extension's reply action; lines make it a multi-line one. */
    static StatusBarNotification notification(String pkg, String title, String text, String ticker, long when, CharSequence... lines) {
        Notification.Builder builder = new Notification.Builder(app(), "whatsapp")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setWhen(when)
                .extend(new Notification.CarExtender().setUnreadConversation(
                        new Notification.CarExtender.Builder(title)
                                .addMessage(text)
                                .setReplyAction(PendingIntent.getBroadcast(app(), 0, new Intent(REPLY_ACTION), 0),
                                        new RemoteInput.Builder(RESULT_KEY).build())
                                .build()));
        // Without lines the text goes into BigTextStyle. With lines, InboxStyle holds one "Sender:
        // text" entry per line.
        if (lines.length == 0) {
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
        } else {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            for (CharSequence line : lines) {
                inbox.addLine(line);
            }
            builder.setStyle(inbox);
        }
        Notification notification = builder.build();
        // The large icon is set after build(); the stored chat photo comes from it.
        notification.largeIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The package given here is what the listener sees, so other packages can be tested. The
        // post time equals when.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, when);
    }

    static StatusBarNotification message(String title, String text) {
        // The "title: text" ticker marks a private chat.
        return notification("com.whatsapp", title, text, title + ": " + text, System.currentTimeMillis());
    }

    static void post(StatusBarNotification sbn) {
        // A fresh ServiceNo is built for every post, so anything kept between posts must live in
        // the database or in NotificationSender.
        Robolectric.buildService(ServiceNo.class).create().get().onNotificationPosted(sbn);
    }

    static void setNotificationAccess(boolean on) {
        // The setting holds "package/class" of each enabled listener. An empty string turns access
        // off.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                on ? app().getPackageName() + "/" + ServiceNo.class.getName() : "");
    }

    /** Idles the main looper until the condition holds (background work runs on real threads). */
    static void until(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assertion.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    static ChatDao store() {
        // Each call opens a new ChatDao, so it reads what is currently in the database.
        return new ChatDao(new DatabaseHelper(app(), 1));
    }
}
