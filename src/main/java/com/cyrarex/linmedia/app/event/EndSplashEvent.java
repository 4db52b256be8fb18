/*
 * Data-free event; receivers tell it apart by its type alone.
 */
package com.cyrarex.linmedia.app.event;

public class EndSplashEvent extends BaseEvent {

    public EndSplashEvent() {}
}
