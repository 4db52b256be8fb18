// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair (the
// AccessEnabler SDK is not served by any registry): a name and value, as metadata key arguments.
package com.adobe.adobepass.accessenabler.utils;

import java.io.Serializable;

public class SerializableNameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public SerializableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
