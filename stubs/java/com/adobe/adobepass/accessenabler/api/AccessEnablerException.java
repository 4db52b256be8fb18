// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.api.AccessEnablerException (the
// AccessEnabler SDK is not served by any registry): a failure of an AccessEnabler call; unchecked, as
// the SDK throws it from methods that declare nothing (SignatureGenerator.sign/decrypt).
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends RuntimeException {

    public AccessEnablerException() {
        super();
    }

    public AccessEnablerException(String message) {
        super(message);
    }
}
