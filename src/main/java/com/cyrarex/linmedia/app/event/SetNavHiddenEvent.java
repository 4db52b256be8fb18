/*
 * Carries a hide flag, set at construction, read through shouldHide and changeable through
 * setHide.
 */
package com.cyrarex.linmedia.app.event;

public class SetNavHiddenEvent extends BaseEvent {

    private boolean hide;

    public SetNavHiddenEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean shouldHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
