/*
 * Marker event with no data; its type is the whole message.
 */
package com.cyrarex.linmedia.app.event;

public class SettingsSubmitEvent extends BaseEvent {

    public SettingsSubmitEvent() {}
}
