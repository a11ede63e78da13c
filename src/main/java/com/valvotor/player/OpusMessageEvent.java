/*
 * Event-bus message carrying the integer event type read from a broadcast.
 */
package com.valvotor.player;

public class OpusMessageEvent {

    private int eventType ;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
