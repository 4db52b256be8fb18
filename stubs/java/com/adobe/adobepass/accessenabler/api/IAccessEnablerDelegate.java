// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate (the
// AccessEnabler SDK is not served by any registry): the app's receiver of AccessEnabler answers.
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public interface IAccessEnablerDelegate {

    /** 1 when the requestor is set, 0 when it failed. */
    void setRequestorComplete(int status);

    /** 1 signed in, 0 not signed in (with an error code). */
    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    void selectedProvider(Mvpd mvpd);

    /** Asks the app to let the user pick a provider, then call setSelectedProvider. */
    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    void preauthorizedResources(ArrayList<String> resources);

    void navigateToUrl(String url);

    void sendTrackingData(Event event, ArrayList<String> data);

    void setMetadataStatus(MetadataKey key, MetadataStatus result);
}
