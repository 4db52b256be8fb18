// Stand-in for Urban Airship 7.x com.urbanairship.util.UriUtils (not served by any registry).
package com.urbanairship.util;

import android.net.Uri;

public class UriUtils {

    /** The value as a Uri: a Uri as it is, a String parsed, anything else (or null) gives null. */
    public static Uri parse(Object value) {
        if (value instanceof Uri) {
            return (Uri) value;
        }
        if (value instanceof String) {
            return Uri.parse((String) value);
        }
        return null;
    }
}
