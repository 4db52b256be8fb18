/*
 * Carries one boolean, fixed at construction and read back through isEnabled.
 */
package com.cyrarex.linmedia.app.event;

public class PushStatusEvent extends BaseEvent {

    boolean isEnabled;

    public PushStatusEvent(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
