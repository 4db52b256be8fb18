// Stand-in for Urban Airship 7.x com.urbanairship.actions.ActionArguments (not served by any
// registry): situation, value and metadata of one action run. Situations as in 7.x: 0 manual,
// 1 push received, 2 push opened, 3 web view, 4 foreground button, 5 background button.
package com.urbanairship.actions;

import android.os.Bundle;

public class ActionArguments {

    /** Metadata key under which the push message that carried the action is given. */
    public static final String PUSH_MESSAGE_METADATA = "com.urbanairship.PUSH_MESSAGE";

    private final int situation;
    private final ActionValue value;
    private final Bundle metadata;

    public ActionArguments(int situation, ActionValue value, Bundle metadata) {
        this.situation = situation;
        this.value = value == null ? new ActionValue(null) : value;
        this.metadata = metadata == null ? new Bundle() : new Bundle(metadata);
    }

    public int getSituation() {
        return situation;
    }

    public ActionValue getValue() {
        return value;
    }

    public Bundle getMetadata() {
        return metadata;
    }
}
