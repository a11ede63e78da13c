/*
 * Event-bus message that re-emits each player event code after OpusPlayer updates its state.
 */
package com.valvotor.player;

public class StateChangedEvent {

    private int eventType ;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
