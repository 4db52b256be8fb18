/*
 * Marker event carrying nothing beyond its own type.
 */
package com.cyrarex.linmedia.app.event;

public class NavigateBackEvent extends BaseEvent {

    public NavigateBackEvent() {}
}
