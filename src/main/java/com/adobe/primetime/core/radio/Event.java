/*
 * Immutable event carrying a type string and an optional payload; the one-argument constructor
 * leaves the payload null.
 */
package com.adobe.primetime.core.radio;

public class Event {

    public static final String SUCCESS = "success";
    public static final String ERROR = "error";

    private final String _type;
    private final Object _data;

    public Event(String type) {
        this(type, null);
    }

    public Event(String type, Object data) {
        _type = type;
        _data = data;
    }

    public String getType() {
        return _type;
    }

    public Object getData() {
        return _data;
    }

}
