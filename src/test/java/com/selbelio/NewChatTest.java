package com.selbelio;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class NewChatTest {

    /**
     * NotificationSender is a single instance whose cache outlives each test. Clearing it keeps
     * chats from earlier tests out of the list.
     */
    @Before
    public void clearCache() {
        NotificationSender.getInstance().getCache().clear();
    }

    /**
     * Names are lower-cased so the order and filter checks do not depend on case.
     */
    static List<String> names(ListView l) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            names.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.Itemname)).getText().toString().toLowerCase());
        }
        return names;
    }

    // Job 13: a chat without a reply action is not offered
    @Test
    public void showsEmptyViewWithoutRepliableChats() throws Exception {
        // A cached entry with no reply action must not be listed. The screen shows its empty view
        // and sets no adapter.
        NotificationSender.getInstance().getCache().put("Zed", new NotificationInfo("Zed", null, null));
        MainActivityNewChat a = Robolectric.buildActivity(MainActivityNewChat.class).setup().get();
        // The list loads off the main thread, so the test waits on the looper.
        Whatsapp.until(() -> a.findViewById(R.id.linear).getVisibility() == View.VISIBLE);
        assertNull(((ListView) a.findViewById(R.id.list_view11)).getAdapter());
    }

    // Job 13
    @Test
    public void listsRepliableChatsByNameFiltersAndOpensOne() throws Exception {
        // Chats are posted out of order. The list is expected sorted by name: bob, carol, dave.
        for (String n : new String[]{"Dave", "Bob", "Carol"}) Whatsapp.post(Whatsapp.message(n, "hi"));
        MainActivityNewChat a = Robolectric.buildActivity(MainActivityNewChat.class).setup().get();
        ListView l = a.findViewById(R.id.list_view11);
        Whatsapp.until(() -> l.getAdapter() != null);
        assertEquals(View.GONE, a.findViewById(R.id.linear).getVisibility());
        assertEquals(Arrays.asList("bob", "carol", "dave"), names(l));

        EditText search = a.getWindow().getDecorView().findViewById(R.id.search_src_text);
        // The upper-case query "AR" matches only "Carol", so filtering ignores case.
        search.setText("AR");
        Whatsapp.until(() -> l.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("carol"), names(l));

        shadowOf(l).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivityDetail.class.getName(), next.getComponent().getClassName());
        // The chosen chat reaches the detail screen through the "prefren_shared" preferences, not
        // through the intent.
        assertEquals("Carol", a.getSharedPreferences("prefren_shared", 0).getString("title_chat", null));

        // The filter thread's step leaves the shown list alone until its result is published.
        ReflectionHelpers.callInstanceMethod(((ContactSearchAdapter) l.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, ""));
        // Still 1, because the empty-query result was computed but not published.
        assertEquals(1, l.getAdapter().getCount());
    }
}
