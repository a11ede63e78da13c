package com.selbelio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class NotificationTest {

    @Before
    public void clearCache() {
        NotificationSender.getInstance().getCache().clear();
    }

    @Test
    public void privateMessageIsStoredCountedAndAnnounced() {
        final List<Intent> received = new ArrayList<>();
        android.support.v4.content.LocalBroadcastManager.getInstance(Whatsapp.app()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        received.add(intent);
                    }
                }, new android.content.IntentFilter("receive_notification"));

        Whatsapp.post(Whatsapp.message("Bob", "hello"));
        Whatsapp.post(Whatsapp.message("Bob", "again"));
        ShadowLooper.idleMainLooper();

        ChatDao store = Whatsapp.store();
        TitleRecord chat = store.getAllTitles().get(0);
        assertEquals("Bob", chat.title);
        assertEquals(2, chat.count);
        assertNotNull(chat.photo);
        List<MessageRecord> messages = store.getMessages("Bob");
        assertEquals("hello", messages.get(0).text);
        assertEquals("in", messages.get(0).type);
        assertEquals(2, received.size());
        NotificationManager manager = (NotificationManager) Whatsapp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New messages", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        assertNotNull(NotificationSender.getInstance().get("Bob"));
    }
}
