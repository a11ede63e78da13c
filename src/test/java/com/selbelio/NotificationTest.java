package com.selbelio;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class NotificationTest {

    /**
     * NotificationSender's cache is shared across tests, so it is emptied first.
     */
    @Before
    public void clearCache() {
        NotificationSender.getInstance().getCache().clear();
    }

    /**
     * Returns message texts in the order the store returns them.
     */
    private static List<String> texts(String title) {
        List<String> texts = new ArrayList<>();
        for (MessageRecord m : Whatsapp.store().getMessages(title)) {
            texts.add(m.text);
        }
        return texts;
    }

    @Test
    public void privateMessageIsStoredCountedAndAnnounced() {
        final List<Intent> received = new ArrayList<>();
        // Each stored message is announced with a local "receive_notification" broadcast. Two
        // posts give two broadcasts.
        LocalBroadcastManager.getInstance(Whatsapp.app()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("receive_notification"));

        // A fixed time lets the stored date be compared with the same pattern, which is formatted
        // in the JVM's default time zone.
        long when = 1_600_000_000_000L;
        Whatsapp.post(Whatsapp.notification("com.whatsapp", "Bob", "hello", "Bob: hello", when));
        TitleRecord chat = Whatsapp.store().getAllTitles().get(0);
        assertEquals("Bob", chat.title);
        assertEquals(1, chat.count);
        assertNotNull(chat.photo);
        // A second message to the same chat raises the unread count to 2 instead of adding a
        // title.
        Whatsapp.post(Whatsapp.message("Bob", "again"));
        // Idling the looper delivers the queued local broadcasts before they are counted.
        ShadowLooper.idleMainLooper();

        assertEquals(2, Whatsapp.store().getUnreadCount("Bob"));
        MessageRecord first = Whatsapp.store().getMessages("Bob").get(0);
        assertEquals("hello", first.text);
        assertEquals("in", first.type);
        assertEquals(new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US).format(new Date(when)), first.date);
        assertEquals(2, received.size());
        NotificationManager manager = (NotificationManager) Whatsapp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts its own notification titled "New messages".
        assertEquals("New messages", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        assertNotNull(NotificationSender.getInstance().get("Bob"));
    }

    @Test
    public void groupMessageIsStoredUnderTheGroup() {
        // The ticker "Ann @ Team" marks a group. The message is stored under "Team" with status 1,
        // and the text keeps its "Ann: " prefix.
        Whatsapp.post(Whatsapp.notification("com.whatsapp", "Team", "Ann: hi", "Ann @ Team", System.currentTimeMillis()));

        TitleRecord chat = Whatsapp.store().getAllTitles().get(0);
        assertEquals("Team", chat.title);
        assertEquals(1, chat.status);
        assertEquals(List.of("Ann: hi"), texts("Team"));
    }

    @Test
    public void multiLineNotificationStoresOnlyNewLines() {
        // "Bob: hello" is already stored. The summary is posted twice, but only lines not yet
        // stored are added, so the second post adds nothing.
        Whatsapp.post(Whatsapp.message("Bob", "hello"));
        for (int i = 0; i < 2; i++) {
            Whatsapp.post(Whatsapp.notification("com.whatsapp", "WhatsApp", "3 messages", "Ann: hi",
                    System.currentTimeMillis(), "Bob: hello", "Bob: again", "Ann: hi"));
        }

        assertEquals(List.of("hello", "again"), texts("Bob"));
        assertEquals(List.of("hi"), texts("Ann"));
    }

    @Test
    public void otherPackageStoresNothing() {
        // Notifications from any package other than "com.whatsapp" store no title and cache no
        // reply.
        Whatsapp.post(Whatsapp.notification("org.telegram", "Bob", "hello", "Bob: hello", System.currentTimeMillis()));

        assertTrue(Whatsapp.store().getAllTitles().isEmpty());
        assertNull(NotificationSender.getInstance().get("Bob"));
    }

    /**
     * MainActivityDetail reads its chat from "prefren_shared". commit() writes the values before
     * the activity is built.
     */
    private static MainActivityDetail openChat(String title) {
        Whatsapp.app().getSharedPreferences("prefren_shared", 0).edit().putString("title_chat", title)
                .putString("number_chat", "").putInt("id_chat", 1).commit();
        return Robolectric.buildActivity(MainActivityDetail.class).setup().get();
    }

    /**
     * editEmojicon is the input field and imageButton88 sends it.
     */
    private static TextView send(MainActivityDetail detail, String text) {
        TextView field = detail.findViewById(R.id.editEmojicon);
        field.setText(text);
        detail.findViewById(R.id.imageButton88).performClick();
        ShadowLooper.idleMainLooper();
        return field;
    }

    /**
     * Fired reply PendingIntents appear among the app's broadcast intents and are matched on
     * REPLY_ACTION.
     */
    private static List<Intent> replies() {
        List<Intent> replies = new ArrayList<>();
        for (Intent intent : shadowOf(Whatsapp.app()).getBroadcastIntents()) {
            if (Whatsapp.REPLY_ACTION.equals(intent.getAction())) {
                replies.add(intent);
            }
        }
        return replies;
    }

    @Test
    public void replyFiresTheNotificationActionAndIsStored() {
        Whatsapp.post(Whatsapp.message("Bob", "hello"));
        MainActivityDetail detail = openChat("Bob");

        TextView field = send(detail, "see you");

        // The typed text reaches the reply action as a RemoteInput result under RESULT_KEY.
        assertEquals("see you", RemoteInput.getResultsFromIntent(replies().get(0)).getCharSequence(Whatsapp.RESULT_KEY).toString());
        // The reply is stored as "out" after the incoming message at index 0, and the field is
        // cleared.
        MessageRecord reply = Whatsapp.store().getMessages("Bob").get(1);
        assertEquals("see you", reply.text);
        assertEquals("out", reply.type);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void replyWithoutCachedNotificationOrTextSendsNothing() {
        Whatsapp.post(Whatsapp.message("Bob", "hello"));
        MainActivityDetail detail = openChat("Bob");
        // With empty text nothing happens, not even the warning dialog.
        send(detail, "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no cached notification for the chat, the "Attention!   " dialog appears (the
        // trailing spaces are part of the title), nothing is fired and nothing is stored.
        NotificationSender.getInstance().getCache().clear();
        send(detail, "see you");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Attention!   ", shadowOf(dialog).getTitle().toString());
        assertTrue(replies().isEmpty());
        assertEquals(1, Whatsapp.store().getMessages("Bob").size());
    }
}
