// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.models.Event (the AccessEnabler SDK is
// not served by any registry): the kind of a tracking event given to sendTrackingData.
package com.adobe.adobepass.accessenabler.models;

public class Event {

    /** Sign-in check; data: success, provider id, user guid, cached. */
    public static final int EVENT_AUTHN_DETECTION = 0;
    /** Authorisation check; data: success, provider id, user guid, cached. */
    public static final int EVENT_AUTHZ_DETECTION = 1;
    /** Provider picked; data: provider id. */
    public static final int EVENT_MVPD_SELECTION = 2;

    private final int type;

    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
