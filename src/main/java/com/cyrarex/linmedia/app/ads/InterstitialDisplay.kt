package com.cyrarex.linmedia.app.ads

/**Shows an interstitial ad when asked to by InterstitialInjector. */
interface InterstitialDisplay{
    fun displayInterstitial(onDisplayed : () -> Unit, onClosed : () -> Unit)
}
