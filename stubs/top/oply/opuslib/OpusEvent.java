// Stand-in for the opus library's event sender: each player event goes out as a broadcast with
// action "top.oply.oplayer.action.ui_receiver" and the int extra "EVENT_TYPE".
package top.oply.opuslib;

import android.content.Context;
import android.content.Intent;

public class OpusEvent {
    private final Context context;

    public OpusEvent(Context context) {
        this.context = context;
    }

    void sendEvent(int eventType) {
        context.sendBroadcast(new Intent("top.oply.oplayer.action.ui_receiver").putExtra("EVENT_TYPE", eventType));
    }
}
