/*
 * Common base type for the event classes; it holds no data.
 */
package com.cyrarex.linmedia.app.event;

public class BaseEvent {

    public BaseEvent() {}

}
