// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.api.AccessEnablerException (the
// AccessEnabler SDK is not served by any registry): a failure of an AccessEnabler call.
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {

    public AccessEnablerException() {
        super();
    }

    public AccessEnablerException(String message) {
        super(message);
    }
}
