package com.selbelio;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvotor.player.OpusPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio")
public class VoiceNoteTest {
    /**
     * A relative path, resolved against the test JVM's working directory. tearDown deletes it.
     */
    private static final File NOTES = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes");

    @After
    public void tearDown() throws Exception {
        // ServiceAtt's poll timer is static and keeps running into later tests unless it is
        // cancelled.
        if (ServiceAtt.pollTimer != null) {
            ServiceAtt.pollTimer.cancel();
        }
        if (NOTES.exists()) {
            // Reverse order deletes files before their folders, because File.delete does not
            // remove a folder that still has entries.
            Files.walk(NOTES.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Up to 100 rounds of one looper second plus 100 ms of real sleep, because the polling runs on
     * a timer thread. Fails if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met;
        for (int i = 0; !(met = condition.getAsBoolean()) && i < 100; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertTrue(met);
    }

    private static ActivityController<MainActivityPlay> play(String path) {
        ActivityController<MainActivityPlay> player = Robolectric.buildActivity(MainActivityPlay.class,
                new Intent(Whatsapp.app(), MainActivityPlay.class).putExtra("url", path)).setup();
        ShadowLooper.idleMainLooper();
        return player;
    }

    /**
     * Moves the clock one second, then runs whatever became due.
     */
    private static void second() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    private static int image(MainActivityPlay player) {
        return shadowOf(((ImageButton) player.findViewById(R.id.image_button_play_pause)).getDrawable()).getCreatedFromResId();
    }

    private static String position(MainActivityPlay player) {
        return ((TextView) player.findViewById(R.id.text_view_current_position)).getText().toString();
    }

    // Voice jobs 1 and 2: the note is linked, shown in the open chat, and played from its bubble.
    @Test
    public void voiceNoteIsLinkedShownAndPlayed() throws Exception {
        Whatsapp.setNotificationAccess(true);
        // A voice message is stored with mediaPath " " until a file is linked, and it starts
        // ServiceAtt.
        Whatsapp.post(Whatsapp.message("Bob", "\uD83C\uDFA4 Voice message"));
        ChatDao store = Whatsapp.store();
        assertEquals(" ", store.getMessages("Bob").get(0).mediaPath);
        Intent service = shadowOf(Whatsapp.app()).getNextStartedService();
        assertEquals(ServiceAtt.class.getName(), service.getComponent().getClassName());
        Whatsapp.app().getSharedPreferences("prefren_shared", 0).edit().putString("title_chat", "Bob").commit();
        MainActivityDetail detail = Robolectric.buildActivity(MainActivityDetail.class).setup().get();
        Robolectric.buildService(ServiceAtt.class, service).create().startCommand(0, 0);
        // Waits until the service has recorded the folder's starting state.
        await(() -> !Whatsapp.app().getSharedPreferences("prefren_shared", 0).getBoolean("voice_number_start_folder", true));
        // A stray file as the newest entry fails one check; polling goes on.
        File stray = new File(NOTES, "stray");
        NOTES.mkdirs();
        Files.write(stray.toPath(), "x".getBytes());
        // Real time passes so that the poll sees the stray file before it is removed.
        Thread.sleep(3500);
        stray.delete();

        // The test resource is a three-second Opus note, which is why the duration reads "00:03".
        File note = new File(NOTES, "202401/PTT-0001.opus");
        note.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/voice.opus"), note.toPath());
        await(() -> note.getAbsolutePath().equals(store.getMessages("Bob").get(0).mediaPath));
        ListView list = detail.findViewById(R.id.listView1);
        await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
        Intent[] stopped = new Intent[1];
        // ServiceAtt stops itself once the note is linked.
        await(() -> (stopped[0] = shadowOf(Whatsapp.app()).getNextStoppedService()) != null);
        assertEquals(ServiceAtt.class.getName(), stopped[0].getComponent().getClassName());

        list.getAdapter().getView(0, null, list).findViewById(R.id.lin_chat).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(note.getAbsolutePath(), open.getStringExtra("url"));
        ActivityController<MainActivityPlay> playing = play(open.getStringExtra("url"));
        MainActivityPlay player = playing.get();
        assertEquals("00:03", ((TextView) player.findViewById(R.id.text_view_duration)).getText().toString());
        assertEquals(R.drawable.ic_pause, image(player));
        second();
        // Progress is a whole percentage: 1 s of 3 s gives 33.
        assertEquals(33, ((ProgressBar) player.findViewById(R.id.playerProgressBar)).getProgress());
        assertEquals("00:01", position(player));
        Whatsapp.app().sendBroadcast(new Intent("top.oply.oplayer.action.ui_receiver"));
        ShadowLooper.idleMainLooper();

        player.findViewById(R.id.image_button_play_pause).performClick();
        ShadowLooper.idleMainLooper();
        // While paused, the position stays at "00:01" through a full second.
        assertEquals(R.drawable.ic_play, image(player));
        second();
        assertEquals("00:01", position(player));
        player.findViewById(R.id.image_button_play_pause).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_pause, image(player));
        second();
        assertEquals("00:02", position(player));
        assertFalse(player.isFinishing());
        second();
        // The player finishes itself when playback reaches the end at three seconds.
        assertTrue(player.isFinishing());
        OpusPlayer opus = player.player;
        playing.pause().stop().destroy();
        // After destroy, neither the activity nor its player may stay registered on EventBus.
        assertFalse(EventBus.getDefault().isRegistered(player) || EventBus.getDefault().isRegistered(opus));
    }

    @Test
    public void fileThatIsNotOpusCannotBePlayed() throws Exception {
        File bad = File.createTempFile("note", ".opus");
        bad.deleteOnExit();
        // The bytes "RIFF" are not Opus, so playing the file must fail with an "Unable to" toast.
        Files.write(bad.toPath(), "RIFF".getBytes());

        play(bad.getAbsolutePath());

        assertTrue(ShadowToast.getTextOfLatestToast().matches("Unable to .*play.*"));
    }
}
