/*
 * Reposts each received broadcast's EVENT_TYPE extra on the event bus as an OpusMessageEvent.
 */
package com.valvotor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

public class UiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives 0, which OpusPlayer's switch leaves unhandled.
        int eventType = intent.getIntExtra("EVENT_TYPE" , 0);

        OpusMessageEvent event = new OpusMessageEvent();
        event.setEventType(eventType);
        EventBus.getDefault().post(event);

    }


}
