/*
 * Plays one audio file passed as the url extra and mirrors the player's state in a play/pause
 * button, a duration, a position and a progress bar. onCreate posts the url as a TextHolder on the
 * default EventBus, registers this activity and starts playback; StateChangedEvent updates then
 * arrive on the main thread in OnOpusControllerEvent. Leaving by back or the home button stops the
 * player and unregisters it from the player, and onDestroy unregisters from the bus.
 */
package com.selbelio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotor.player.OpusPlayer;
import com.valvotor.player.StateChangedEvent;
import com.valvotor.player.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityPlay extends AppCompatActivity {

    OpusPlayer player;
    private TextView durationView;
    /**
     * Kept so onPlayPauseClick can start the same file again.
     */
    String url;

    private TextView positionView;

    private ProgressBar progressBar;

    private ImageButton playPauseButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops playback before the activity is torn down.
        if (player != null) {
            player.getPlayer().stop();
            player.unregister(this);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_play);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        durationView = (TextView) findViewById(R.id.text_view_duration);
        positionView = (TextView) findViewById(R.id.text_view_current_position);
        playPauseButton = (ImageButton) findViewById(R.id.image_button_play_pause);

        progressBar = (ProgressBar) findViewById(R.id.playerProgressBar);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        player = new OpusPlayer(this);

        Bundle b = getIntent().getExtras();

        // Without extras nothing plays and the activity never registers on the bus.
        if (b != null) {
            url = b.getString("url");
            TextHolder th = new TextHolder();
            th.setText(url);
            // The post happens before register, so this activity is not among the subscribers that
            // receive this TextHolder.
            EventBus.getDefault().post(th);
            EventBus.getDefault().register(this);
            player.getPlayer().play(url);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;
        if (item.getItemId() == android.R.id.home) {
            if (player != null) {
                player.getPlayer().stop();
                player.unregister(this);
            }
            finish();
            state = true;
        }
        return state || super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnOpusControllerEvent(StateChangedEvent event) {
        // Case 1001 resets the button and progress and closes the screen, 1002 shows the pause
        // icon and the duration, 1004 shows the play icon, and 1011 updates progress and position;
        // other codes are ignored.
        switch (event.getEventType()) {
            case 1001:
                playPauseButton.setImageResource(R.drawable.ic_play);
                progressBar.setProgress(0);
                finish();
                if (player != null) {
                    player.unregister(this);
                }


                break;

            case 1002:
                playPauseButton.setImageResource(R.drawable.ic_pause);
                durationView.setText(player.getDurationText());

                break;

            case 1004:
                playPauseButton.setImageResource(R.drawable.ic_play);
                break;

            case 1011:
                progressBar.setProgress(player.getProgress());
                positionView.setText(player.getPositionText());
                break;

        }
    }

    public void onPlayPauseClick(View v) {
        // NONE and FINISHED start url again, PLAYING pauses and PAUSED resumes; any state not
        // listed does nothing.
        switch (player.getState()) {
            case NONE:
                player.getPlayer().play(url);
                Toast.makeText(getApplicationContext(), "hh", Toast.LENGTH_SHORT).show();
                break;
            case PLAYING:
                player.getPlayer().pause();
                break;
            case PAUSED:
                player.getPlayer().resume();
                break;
            case FINISHED:
                player.getPlayer().play(url);
                break;
        }
    }
}
