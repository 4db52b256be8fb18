package com.cyrarex.linmedia.app

import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.net.Callback
import com.elvador.linonesdkandroid.LinOneBanner
import com.google.android.gms.ads.AdListener

/**
 * Once navigation is loaded, requests an interstitial ad for the home category through the banner
 * and shows it when it has loaded, unless the activity is gone by then.
 */
class InterstitialNavigationCallback(private val activity: MainActivity,
                                     private val banner: LinOneBanner) : Callback<NavigationFlatModel> {
    override fun run(response: NavigationFlatModel) {
        val home = response.homeNavigationModel
        val adUnitId = AdHelper.getAdUnitIdNew(home?.categoryName, home?.adZone, AdHelper.ViewType.NONE)
        val interstitial = banner.setInterstitialAd(adUnitId)
        interstitial.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                if (!activity.activityDestroyed() && !activity.isFinishing) {
                    interstitial.show()
                    activity.trackInterstitialAd()
                }
            }
        })
        banner.requestNewInterstitial()
    }
}
