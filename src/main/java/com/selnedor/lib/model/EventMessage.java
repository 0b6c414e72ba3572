package com.selnedor.lib.model;

/**
 * An event posted on the EventBus: its name (e.g. "EVENT_UPDATE_WALLPAPER_ALBUM") and a message.
 */
public class EventMessage {
    /**
     * Compared with equals by subscribers. A null event matches no name.
     */
    String event;
    String message;

    public String getEvent() { return event; }

    public void setEvent(String event) { this.event = event; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
