package com.selbelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow keeps the package check passing, and instrumentedPackages makes Robolectric apply it
 * to the app's own ReplyUtils class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class IntroTest {

    /**
     * Splash hands off after a delay. It is still open right after setup and has finished once the
     * main looper has run one second ahead. The class name of the screen it started is returned.
     */
    private static String startedAfterSplash(boolean access) {
        Whatsapp.setNotificationAccess(access);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheChatListOrTheIntroAndAsksForWhatsapp() {
        assertEquals(Main2Activity.class.getName(), startedAfterSplash(true));
        assertEquals(CustomIntro.class.getName(), startedAfterSplash(false));

        // Splash also shows a dialog, and declining it with the negative button makes Splash
        // finish.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        install.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    /**
     * This depends on the intro layout. The first child of the content view is a LinearLayout
     * whose child 0 holds the current slide and whose child 1 is the bottom bar.
     */
    private static LinearLayout root(CustomIntro intro) {
        return (LinearLayout) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Fragment slide(CustomIntro intro) {
        return intro.getFragmentManager().findFragmentById(root(intro).getChildAt(0).getId());
    }

    /**
     * The second view in the bottom bar is used as the next or done button.
     */
    private static void next(CustomIntro intro) {
        ((LinearLayout) root(intro).getChildAt(1)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void introWalksThroughItsSlidesAndNeedsNotificationAccessToFinish() {
        Whatsapp.setNotificationAccess(false);
        CustomIntro intro = Robolectric.buildActivity(CustomIntro.class).setup().get();
        assertTrue(slide(intro) instanceof com.github.paolorotolo.appintro.AppIntroFragment);
        next(intro);
        assertTrue(slide(intro) instanceof IntroPermissionFragment);
        slide(intro).getView().findViewById(R.id.button_intro).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself. The grant is delivered by
        // hand with request code 1, and only then does the intro move to the notification slide.
        intro.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(slide(intro) instanceof IntroNotificationFragment);
        slide(intro).getView().findViewById(R.id.button_intro).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(intro).getNextStartedActivity().getAction());

        // Notification access is still off, so moving on shows a toast and returns to the
        // permission slide instead of finishing.
        next(intro);
        assertTrue(slide(intro) instanceof IntroPermissionFragment);
        assertEquals("Please grant permission needed to done", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        Whatsapp.setNotificationAccess(true);
        // Two steps are needed from the permission slide: one reaches the notification slide, and
        // the next one finishes the intro.
        next(intro);
        next(intro);
        assertEquals(Main2Activity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introLeavesOutThePermissionSlideOnceReadAccessIsGranted() {
        // Read access is granted before the intro is built, so the permission slide is never
        // added.
        shadowOf(Whatsapp.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomIntro intro = Robolectric.buildActivity(CustomIntro.class).setup().get();
        next(intro);
        assertTrue(slide(intro) instanceof IntroNotificationFragment);
    }

    @Test
    public void bootAsksForNotificationAccessOnlyWhenItIsOff() {
        Whatsapp.setNotificationAccess(true);
        // With access on, the boot broadcast must start nothing.
        Whatsapp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(Whatsapp.app()).getNextStartedActivity());

        Whatsapp.setNotificationAccess(false);
        Whatsapp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(Whatsapp.app()).getNextStartedActivity();
        assertEquals(DialogTurnOn.class.getName(), started.getComponent().getClassName());
        // DialogTurnOn is built from the intent the receiver started, so it sees the same extras.
        ActivityController<DialogTurnOn> dialog = Robolectric.buildActivity(DialogTurnOn.class, started).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(dialog.get()).getNextStartedActivity().getAction());
        assertTrue(dialog.get().isFinishing());
    }
}
