// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.models.MetadataKey (the AccessEnabler
// SDK is not served by any registry): which metadata getMetadata asks for, with its arguments.
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;

public class MetadataKey implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int METADATA_KEY_TTL_AUTHN = 0;
    public static final int METADATA_KEY_TTL_AUTHZ = 1;
    public static final int METADATA_KEY_DEVICE_ID = 2;
    public static final int METADATA_KEY_USER_META = 3;

    private final int key;
    private final ArrayList<SerializableNameValuePair> arguments = new ArrayList<>();

    public MetadataKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void addArgument(SerializableNameValuePair argument) {
        arguments.add(argument);
    }

    /** The value of the first argument with the name, or null. */
    public String getArgument(String name) {
        for (SerializableNameValuePair argument : arguments) {
            if (argument.getName().equals(name)) {
                return argument.getValue();
            }
        }
        return null;
    }
}
