// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.utils.Utils (the AccessEnabler SDK is
// not served by any registry).
package com.adobe.adobepass.accessenabler.utils;

import java.util.ArrayList;

public class Utils {

    /** The strings joined with the separator; an empty string for null or no strings. */
    public static String joinStrings(ArrayList<String> strings, String separator) {
        if (strings == null) {
            return "";
        }
        return String.join(separator, strings);
    }
}
