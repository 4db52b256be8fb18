/*
 * Callbacks for a banner's load result and its open and close, each given the banner involved.
 */
package com.cyrarex.linmedia.app.ads;

import com.elvador.linonesdkandroid.LinOneBanner;

public interface BuilderAdListener {

    void onAdFailedToLoad(LinOneBanner adView, int errorCode);

    void onAdOpened(LinOneBanner adView);

    void onAdLoaded(LinOneBanner adView);

    void onAdClosed(LinOneBanner adView);
}
