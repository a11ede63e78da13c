package com.selbelio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * No ShadowReplyUtils here, so the package check fails in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageCheckTest {

    @Test
    public void whatsappMessageIsNeitherStoredNorCachedWhileTheCheckFails() {
        // The cache is emptied so that a null result proves this post cached nothing.
        NotificationSender.getInstance().getCache().clear();

        Whatsapp.post(Whatsapp.message("Bob", "hello"));

        assertTrue(Whatsapp.store().getAllTitles().isEmpty());
        assertTrue(Whatsapp.store().getMessages("Bob").isEmpty());
        assertNull(NotificationSender.getInstance().get("Bob"));
    }

    @Test
    public void screensCloseThemselvesWhileTheCheckFails() {
        // Each screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(Splash.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Main2Activity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivityDetail.class).setup().get().isFinishing());
    }
}
