/*
 * Both ids are final and set only by the constructor, so an event cannot change after it is
 * posted.
 */
package com.cyrarex.linmedia.app.event;

/**
 * Event asking the activity to show an error dialog; both ids are string resources.
 */
public class DisplayErrorEvent extends BaseEvent {

    public final int titleId;
    public final int messageId;

    public DisplayErrorEvent(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }
}
