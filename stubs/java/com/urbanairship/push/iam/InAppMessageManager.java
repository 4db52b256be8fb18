// Stand-in for Urban Airship 7.x com.urbanairship.push.iam.InAppMessageManager (not served by any
// registry): keeps the display-asap setting; no in-app messages arrive without the service.
package com.urbanairship.push.iam;

public class InAppMessageManager {

    private boolean displayAsapEnabled;

    public void setDisplayAsapEnabled(boolean enabled) {
        displayAsapEnabled = enabled;
    }

    public boolean isDisplayAsapEnabled() {
        return displayAsapEnabled;
    }
}
