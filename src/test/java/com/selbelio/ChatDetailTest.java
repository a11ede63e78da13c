package com.selbelio;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.load.MainActivityLoadImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class ChatDetailTest {
    /**
     * Uses the stored date pattern, so rows dated NOW fall on today. Locale.US keeps AM and PM in
     * English.
     */
    final String NOW = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US).format(new Date());
    /**
     * A relative path, the same one MainActivityLoadImage lists, so both resolve against the same
     * working directory.
     */
    static final File PICS = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Images");
    final ChatDao store = Whatsapp.store();

    @Before
    public void inline() {
        // Async tasks run on the calling thread, so loads are finished before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void clean() {
        // Removing the pictures keeps the "no picture" case in other runs valid.
        for (String n : new String[]{"a.png", "b.png"}) new File(PICS, n).delete();
    }

    void chat(String title, int count, int n, String date) {
        // The chat row is dated NOW whatever the message dates; count is its unread count.
        store.insertTitle(new TitleRecord(title, null, count, NOW, "1", 0));
        for (int i = 0; i < n; i++) add(title, "m" + i, date, "");
    }

    void add(String title, String text, String date, String data) {
        // The chat id is looked up by title, so the chat must be inserted first.
        store.addMessage(new MessageRecord(title, text, date, store.getChatId(title), data, "in", ""));
    }

    ActivityController<MainActivityDetail> open(String title) {
        // The detail screen reads its chat from these keys. commit writes them before the activity
        // is built.
        Whatsapp.app().getSharedPreferences("prefren_shared", Context.MODE_PRIVATE).edit()
                .putString("title_chat", title).putString("number_chat", "1")
                .putInt("id_chat", store.getChatId(title).intValue()).commit();
        ActivityController<MainActivityDetail> c = Robolectric.buildActivity(MainActivityDetail.class).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    static ListView list(MainActivityDetail a) {
        return a.findViewById(R.id.listView1);
    }

    static int rows(MainActivityDetail a) {
        ListView lv = list(a);
        // The header is the "load more" button; subtracting it leaves message rows only.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    static View row(MainActivityDetail a, int pos) {
        ListView lv = list(a);
        return lv.getAdapter().getView(pos + lv.getHeaderViewsCount(), null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Job 7: up to 30 all, else newest 30 plus "load more" paging back 30 at a time.
    @Test
    public void pagesMessagesByThirty() {
        chat("Few", 0, 30, NOW);
        MainActivityDetail few = open("Few").get();
        assertEquals(30, rows(few));
        // Exactly 30 messages need no "load more" header.
        assertEquals(0, list(few).getHeaderViewsCount());

        chat("Many", 0, 70, NOW);
        MainActivityDetail a = open("Many").get();
        assertEquals(30, rows(a));
        // Of 70 messages m0 to m69, the newest 30 are m40 to m69.
        assertEquals("m40", text(row(a, 0), R.id.txtEmojicon));
        assertEquals(1, list(a).getHeaderViewsCount());
        // Adapter position 0, counting the header, is the button itself.
        Button more = (Button) list(a).getAdapter().getView(0, null, list(a));
        assertEquals(a.getString(R.string.more_chat_load), more.getText().toString());
        more.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(60, rows(a));
        // One more page of 30 gives m10 to m69, 60 rows.
        assertEquals("m10", text(row(a, 0), R.id.txtEmojicon));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        ShadowLooper.idleMainLooper();
        // Only 10 were left, after which the button is hidden.
        assertEquals(70, rows(a));
        assertEquals("m0", text(row(a, 0), R.id.txtEmojicon));
        assertEquals(View.GONE, more.getVisibility());
    }

    // Job 7: a short chat opened after a long one pages its own arrivals, not the long one's offset.
    @Test
    public void shortChatAfterLongOneShowsArrivals() {
        chat("Many", 0, 70, NOW);
        // Leaves after the long chat has set its paging offset.
        open("Many").get().onBackPressed();
        chat("Short", 0, 2, NOW);
        MainActivityDetail a = open("Short").get();
        for (int i = 0; i < 30; i++) Whatsapp.post(Whatsapp.message("Short", "new" + i));
        ShadowLooper.idleMainLooper();
        // The last of the 30 arrivals must be shown; reusing the long chat's offset would cut the
        // tail.
        assertEquals("new29", text(row(a, rows(a) - 1), R.id.txtEmojicon));
    }

    // Job 7: more than 30 unread shows every unread one, also when all are unread.
    @Test
    public void showsAllUnreadBeyondThirty() {
        chat("Some", 35, 50, NOW);
        MainActivityDetail a = open("Some").get();
        // 35 unread of 50 means rows m15 to m49, more than one page.
        assertEquals(35, rows(a));
        assertEquals("m15", text(row(a, 0), R.id.txtEmojicon));
        chat("All", 40, 40, NOW);
        assertEquals(40, rows(open("All").get()));
    }

    // Job 8: unread banner on the first unread row, day headers on each day's first row.
    @Test
    public void marksUnreadAndDays() {
        chat("Days", 2, 2, "01 02 2020, 10:00 AM");
        add("Days", "x", "03 02 2020, 09:00 PM", "");
        add("Days", "y", "03 02 2020, 10:00 PM", "");
        for (int i = 0; i < 3; i++) add("Days", "t" + i, NOW, "");
        MainActivityDetail a = open("Days").get();
        // Seven rows: two on 1 Feb, two on 3 Feb, three today. Only each day's first row shows a
        // header, and today's reads "Today".
        String[] days = {"01 02 2020", null, "03 02 2020", null, "Today", null, null};
        for (int p = 0; p < 7; p++) {
            View r = row(a, p);
            assertEquals(days[p] == null ? View.GONE : View.VISIBLE, r.findViewById(R.id.textViewdate).getVisibility());
            if (days[p] != null) assertEquals(days[p], text(r, R.id.textViewdate));
            // Two unread of seven puts the banner on row 5, the first unread row.
            assertEquals(p == 5 ? View.VISIBLE : View.GONE, r.findViewById(R.id.lin1).getVisibility());
        }
        assertEquals("2 UNREAD MESSAGES", text(row(a, 5), R.id.textViewunread));
    }

    // Job 9: Back, Up and Home each mark the chat read.
    @Test
    public void leavingMarksChatRead() {
        chat("Bob", 5, 3, NOW);
        int id = store.getChatId("Bob").intValue();
        open("Bob").get().onBackPressed();
        assertEquals(0, store.getUnreadCount("Bob"));
        store.setUnreadCount(id, 5);
        MainActivityDetail a = open("Bob").get();
        // Up arrives as android.R.id.home.
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertEquals(0, store.getUnreadCount("Bob"));
        assertTrue(a.isFinishing());
        store.setUnreadCount(id, 5);
        // userLeaving stands for pressing Home.
        open("Bob").userLeaving();
        assertEquals(0, store.getUnreadCount("Bob"));
    }

    // A message for the open chat counts as unread only once the chat is left.
    @Test
    public void openChatCountsNoUnread() {
        chat("Bob", 0, 1, NOW);
        MainActivityDetail a = open("Bob").get();
        Whatsapp.post(Whatsapp.message("Bob", "seen"));
        // A message for the open chat leaves the count at 0.
        assertEquals(0, store.getUnreadCount("Bob"));
        a.onBackPressed();
        Whatsapp.post(Whatsapp.message("Bob", "later"));
        assertEquals(1, store.getUnreadCount("Bob"));
    }

    // Job 10: a long press copies the row's text.
    @Test
    public void longPressCopiesText() {
        chat("Bob", 0, 3, NOW);
        MainActivityDetail a = open("Bob").get();
        ListView lv = list(a);
        // With 3 messages there is no header, so position 1 is m1.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row(a, 1), 1, 1));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.textCopy), ShadowToast.getTextOfLatestToast());
    }

    // Job 11: the emoji panel opens after 100 ms, picks emoji and deletes one with backspace.
    @Test
    public void emojiPanelTypesAndDeletes() {
        chat("Bob", 0, 1, NOW);
        MainActivityDetail a = open("Bob").get();
        ViewGroup panel = a.findViewById(R.id.emojicons);
        a.findViewById(R.id.imageButton33).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The panel stays hidden until the 100 ms delay passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup buttons = (ViewGroup) panel.getChildAt(0);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        TextView field = a.findViewById(R.id.editEmojicon);
        assertEquals("\uD83D\uDE00\uD83D\uDE02", field.getText().toString());
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // Each emoji is a surrogate pair, and backspace removes a whole pair, not one char.
        assertEquals("\uD83D\uDE00", field.getText().toString());
    }

    // Job 12: a picture row opens the picture screen only with the read permission.
    @Test
    public void pictureRowOpensPictureScreen() {
        chat("Pic", 0, 0, NOW);
        // This data marker is what makes the row a picture row.
        add("Pic", "\uD83D\uDCF7 Photo", NOW, "imagewhatsappwahtsappimage@#");
        MainActivityDetail a = open("Pic").get();
        ImageView img = row(a, 0).findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals(R.drawable.ic_menu_gallery, shadowOf(img.getDrawable()).getCreatedFromResId());
        img.performClick();
        assertEquals("can't open,Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // What was started has no component, so it is not the picture screen.
        assertNull(shadowOf(a).getNextStartedActivity().getComponent());
        shadowOf(Whatsapp.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        img.performClick();
        assertEquals(MainActivityLoadImage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 12: the picture screen shows the newest picture, or closes when there is none.
    @Test
    public void pictureScreenShowsNewestPicture() throws Exception {
        // Runs before any picture exists; clean() keeps the folder empty between runs.
        MainActivityLoadImage none = Robolectric.buildActivity(MainActivityLoadImage.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("No picture found", ShadowToast.getTextOfLatestToast());
        PICS.mkdirs();
        // a.png is newer (2,000,000 ms) and 8 px wide against b.png's 4 px, so width 8 proves the
        // newest file was chosen.
        png("a.png", 8, 2000_000L);
        png("b.png", 4, 1000_000L);
        MainActivityLoadImage a = Robolectric.buildActivity(MainActivityLoadImage.class).setup().get();
        View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) content).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
    }

    static void png(String name, int size, long modified) throws Exception {
        File f = new File(PICS, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is set after writing, since the write itself would reset it.
        f.setLastModified(modified);
    }
}
