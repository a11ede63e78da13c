/*
 * Wraps the shared opuslib player and tracks its play state, progress and mm:ss time texts. The
 * constructor registers a UiReceiver for the library's UI broadcast action and subscribes this
 * object to the event bus. UiReceiver reposts each broadcast as an OpusMessageEvent, which
 * OnOpusMessageEvent handles on the main thread and then reposts as a StateChangedEvent. Call
 * unregister when finished to drop both registrations.
 */
package com.valvotor.player;

import android.content.Context;
import android.content.IntentFilter;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpusPlayer {
    private top.oply.opuslib.OpusPlayer player;
    private int progress;
    private String durationText;
    private String positionText;

    public enum PlayState {
        NONE , PLAYING , PAUSED, FINISHED
    }

    private Context context;

    private PlayState state = PlayState.NONE;

    public OpusPlayer(Context context ) {

        player = top.oply.opuslib.OpusPlayer.getInstance();
        player.setEventSender(new top.oply.opuslib.OpusEvent(context));

        uiReceiver = new UiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("top.oply.oplayer.action.ui_receiver");
        context.registerReceiver(uiReceiver, filter);

        this.context = context;

        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnOpusMessageEvent(OpusMessageEvent event) {

       // Only codes 1001 to 1004 and 1011 change anything here; any other code is still forwarded
       // below.
       switch (event.getEventType()){

           case 1002:
               state = PlayState.PLAYING;
               durationText = TimeFormatter.format((int) player.getDuration());
               break;
           case 1001:
               state = PlayState.FINISHED;
               break;
           case 1004:
               state = PlayState.PAUSED;
               break;
           case 1003:
               Toast.makeText(context, "Unable to ic_play the current .opus file", Toast.LENGTH_SHORT).show();
               break;
           case 1011:
               // Position as a percentage of duration, e.g. position 30 of duration 120 gives 25.
               progress = (int) (((double)player.getPosition()/ (double)player.getDuration())*100);
               positionText = TimeFormatter.format((int) player.getPosition());
               break;
       }

        // Posted after the fields above are updated, so subscribers read current values.
        StateChangedEvent changedEvent = new StateChangedEvent();
        changedEvent.setEventType(event.getEventType());
        EventBus.getDefault().post(changedEvent);



    }


    public top.oply.opuslib.OpusPlayer getPlayer() {return player;}

    public void unregister(Context context) {
        try {
            // Failures, such as the receiver not being registered with this context, are ignored
            // so the bus is still unregistered.
            context.unregisterReceiver(uiReceiver);
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
    }

    UiReceiver uiReceiver;

    public PlayState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getPositionText() {
        return positionText;
    }
}
