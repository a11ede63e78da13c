package com.selbelio;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class ChatListTest {
    /**
     * As plain strings, OLD ("10 …") sorts above both 2021 dates ("05 …"). Newest first therefore
     * fails if the list sorts the date text.
     */
    static final String OLD = "10 01 2020, 11:00 PM", AM = "05 03 2021, 09:00 AM", PM = "05 03 2021, 02:30 PM";

    @Before
    public void clearCache() {
        // The reply cache is a singleton and survives between tests.
        NotificationSender.getInstance().getCache().clear();
    }

    static void seed(String title, int count, String date, String... texts) {
        ChatDao s = Whatsapp.store();
        s.insertTitle(new TitleRecord(title, null, count, date, "", 0));
        for (String t : texts) s.addMessage(new MessageRecord(title, t, date, s.getChatId(title), "", "in", ""));
    }

    static Main2Activity open() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    static ListView list(Main2Activity a) {
        return a.findViewById(R.id.list);
    }

    static TextView cell(ListView l, int pos, int id) {
        return l.getAdapter().getView(pos, null, l).findViewById(id);
    }

    // Job 1
    @Test
    public void listsChatsNewestFirstWithLastMessageTimeAndBadge() {
        Main2Activity empty = open();
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());

        seed("Cat", 0, OLD, "old");
        seed("Ann", 3, AM, "first", "This message is much longer than the cut");
        seed("Bob", 0, PM, "hi");
        Main2Activity a = open();
        ListView l = list(a);
        assertEquals(View.GONE, a.emptyView.getVisibility());
        assertEquals(3, l.getAdapter().getCount());
        // The longer second message is the last one, cut after 27 characters with "..." added;
        // rows show time only.
        String[][] rows = {{"Bob", "hi", "02:30 PM"}, {"Ann", "This message is much longer...", "09:00 AM"}, {"Cat", "old", "11:00 PM"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], cell(l, i, R.id.Itemname).getText().toString());
            assertEquals(rows[i][1], cell(l, i, R.id.txtEmojicon).getText().toString());
            assertEquals(rows[i][2], cell(l, i, R.id.textView1).getText().toString().trim());
        }
        assertEquals(View.VISIBLE, cell(l, 1, R.id.textView2).getVisibility());
        assertEquals("3", cell(l, 1, R.id.textView2).getText().toString());
        // INVISIBLE keeps the badge's space in the row, where GONE would not.
        assertEquals(View.INVISIBLE, cell(l, 0, R.id.textView2).getVisibility());
    }

    // Job 2
    @Test
    public void tappingChatOpensItsDetail() {
        seed("Ann", 0, AM, "a");
        seed("Bob", 0, PM, "b");
        Main2Activity a = open();
        shadowOf(list(a)).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivityDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", a.getSharedPreferences("prefren_shared", 0).getString("title_chat", null));
        // The id is stored in the preferences as an int.
        assertEquals((long) Whatsapp.store().getChatId("Ann"), a.getSharedPreferences("prefren_shared", 0).getInt("id_chat", 0));
    }

    private static void deleteChecked(ListView l, int... positions) {
        for (int p : positions) l.setItemChecked(p, true);
        // The list's action mode is reachable only through this private ListView field, so the
        // test depends on its name.
        ActionMode mode = ReflectionHelpers.getField(l, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion happens only after the dialog is confirmed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Job 3
    @Test
    public void deletingSelectedChatsRemovesThemAndTheirMessages() {
        seed("Cat", 0, OLD, "c");
        seed("Ann", 0, AM, "a");
        seed("Bob", 0, PM, "b");
        Main2Activity a = open();
        ListView l = list(a);
        l.setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        assertNotEquals(((ColorDrawable) l.getChildAt(0).getBackground().getCurrent()).getColor(),
                ((ColorDrawable) l.getChildAt(1).getBackground().getCurrent()).getColor());
        // Row 0 is still checked, so Bob (row 0) and Cat (row 2) are both deleted.
        deleteChecked(l, 2);
        ChatDao store = Whatsapp.store();
        assertEquals(1, store.getAllTitles().size());
        assertEquals("Ann", store.getAllTitles().get(0).title);
        assertTrue(store.getMessages("Bob").isEmpty());
        assertTrue(store.getMessages("Cat").isEmpty());
        assertEquals(1, store.getMessages("Ann").size());
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("Ann", cell(l, 0, R.id.Itemname).getText().toString());

        deleteChecked(l, 0);
        assertTrue(store.getAllTitles().isEmpty());
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        assertEquals(View.GONE, l.getVisibility());
    }

    // Job 4
    @Test
    public void markAllReadClearsCountsAndBadges() throws Exception {
        seed("Ann", 3, AM, "a");
        seed("Bob", 1, PM, "b");
        Main2Activity a = open();
        shadowOf(a).clickMenuItem(R.id.read);
        // Marking read runs asynchronously, so the test waits until both badges are hidden.
        Whatsapp.until(() -> cell(list(a), 0, R.id.textView2).getVisibility() == View.INVISIBLE
                && cell(list(a), 1, R.id.textView2).getVisibility() == View.INVISIBLE);
        for (TitleRecord t : Whatsapp.store().getAllTitles()) assertEquals(0, t.count);
    }

    // Job 5
    @Test
    public void infoAndNewChatOpenTheirScreens() {
        Main2Activity a = open();
        shadowOf(a).clickMenuItem(R.id.info);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.class.getName(), info.getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.new_chat);
        assertEquals(MainActivityNewChat.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Settings s = Robolectric.buildActivity(Settings.class, info).setup().get();
        TextView text = (TextView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith(s.getString(R.string.app_name)));
    }

    // A chat stored without a title is still listed.
    @Test
    public void chatWithoutTitleIsListed() {
        // A chat with a null title and no messages.
        seed(null, 0, AM);
        // The null title shows as an empty string, not as "null".
        assertEquals("", cell(list(open()), 0, R.id.Itemname).getText().toString());
    }

    // Job 6: only the list that is still there reloads.
    @Test
    public void notificationBroadcastReloadsOpenList() throws Exception {
        seed("Ann", 0, AM, "a");
        ActivityController<Main2Activity> closed = Robolectric.buildActivity(Main2Activity.class).setup();
        // The destroyed screen must ignore the broadcast that follows.
        closed.pause().stop().destroy();
        ChatListAdapter closedAdapter = closed.get().chatAdapter;
        Main2Activity a = open();
        seed("Bob", 1, PM, "new");
        android.support.v4.content.LocalBroadcastManager.getInstance(a)
                .sendBroadcast(new Intent("receive_notification").putExtra("package", "com.whatsapp"));
        Whatsapp.until(() -> list(a).getAdapter().getCount() == 2);
        assertEquals("Bob", cell(list(a), 0, R.id.Itemname).getText().toString());
        assertEquals("new", cell(list(a), 0, R.id.txtEmojicon).getText().toString());
        // The same adapter instance shows the destroyed screen did not reload.
        assertSame(closedAdapter, closed.get().chatAdapter);
    }
}
