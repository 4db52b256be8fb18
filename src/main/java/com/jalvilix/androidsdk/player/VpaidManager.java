/*
 * Component that holds a VPAID view and passes each VAST ad straight to it for loading.
 */
package com.jalvilix.androidsdk.player;

import com.jalvilix.androidsdk.util.VastAd;

public class VpaidManager extends BaseComponent {

    private JalvilixVpaidView vpaidView;

    public VpaidManager(JalvilixVpaidView vpaidView){
        this.vpaidView = vpaidView;
    }

    public void loadAd(VastAd vastAd) {
        vpaidView.loadAd(vastAd);
    }

    @Override
    protected void reset() {

    }
}
