/*
 * Carries two immutable strings fixed in the constructor; nothing here checks either of them for
 * null.
 */
package com.cyrarex.linmedia.app.event;

/**
 * Event carrying a deep link opened from a push: the link's host is the action (the push type)
 * and its path is the data.
 */
public class DeepLinkReceivedEvent extends BaseEvent {

    public final String action;
    public final String data;

    public DeepLinkReceivedEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }
}
