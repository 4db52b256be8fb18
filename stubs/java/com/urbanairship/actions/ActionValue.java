// Stand-in for Urban Airship 7.x com.urbanairship.actions.ActionValue (not served by any
// registry): a JSON value given to an action; toString() is its JSON text.
package com.urbanairship.actions;

import org.json.JSONObject;

public class ActionValue {

    private final Object value;

    public ActionValue(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The value if it is a string, else null. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        if (value == null) {
            return "null";
        }
        return value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }
}
