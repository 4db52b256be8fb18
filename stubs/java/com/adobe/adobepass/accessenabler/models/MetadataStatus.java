// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.models.MetadataStatus (the
// AccessEnabler SDK is not served by any registry): the answer to getMetadata. toString() is the
// simple result (a TTL date or the device id); user metadata is the user metadata result.
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class MetadataStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String simpleResult;
    private final Serializable userMetadataResult;
    private final boolean encrypted;

    public MetadataStatus(String simpleResult, Serializable userMetadataResult, boolean encrypted) {
        this.simpleResult = simpleResult;
        this.userMetadataResult = userMetadataResult;
        this.encrypted = encrypted;
    }

    public Object getUserMetadataResult() {
        return userMetadataResult;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public String toString() {
        return simpleResult;
    }
}
