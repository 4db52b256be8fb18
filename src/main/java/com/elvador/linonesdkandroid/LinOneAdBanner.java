/*
 * Wraps a Google Mobile Ads AdView in a LinearLayout. On the code-built path, setAdUnitId creates
 * the AdView and showAd sizes it, makes it the only child, loads it and shows a toast for some
 * load failures. getAppLable is a separate helper that reads the host app's label.
 */
package com.elvador.linonesdkandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A banner container. The XML constructor loads an ad immediately when the adUnitId attribute is
 * set; otherwise, and on the code-built path, setAdUnitId comes before showAd.
 */
public class LinOneAdBanner extends LinearLayout {

    public static final String LOG_TAG = "DfpBannerSample";

    /**
     * Null until the XML constructor finds an adUnitId or setAdUnitId runs; showAd dereferences
     * it.
     */
    AdView adView;
    AdRequest adRequest;
    private Context context;

    /**
     * The duid argument is not kept, and no orientation or ad view is set up here.
     */
    public LinOneAdBanner(Context context, String duid) {
        super(context);
        this.context = context;
    }

    public LinOneAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        // Without the adUnitId attribute no ad is loaded here; setAdUnitId and showAd load one.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdMobAdView, 0, 0);
        String adUnitId = a.getString(R.styleable.AdMobAdView_adUnitId);
        a.recycle();
        if (adUnitId == null) {
            return;
        }

        adView = new AdView(context);
        // This local shadows the adRequest field, which stays null on this path.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        addView(adView);
        adView.loadAd(adRequest);
    }

    @SuppressLint("NewApi")
    public LinOneAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a fresh AdView on each call, dropping whatever this field held; size is left to
     * showAd, as an AdView needs both size and unit id before loading.
     */
    public void setAdUnitId(Context mContext, String adUnitId) {
        context = mContext;
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
    }

    public void showAd(AD_SIZES_ADMOB adSize) {
        adRequest = new AdRequest.Builder().build();
        switch (adSize) {
            case RECTANGLE:
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                break;
            case BANNER_SIZE:
                adView.setAdSize(AdSize.BANNER);
                break;
            case BANNER_SIZE1:
                // A custom 300 by 50 dp size, narrower than the standard 320 by 50 banner.
                AdSize customAdSize = new AdSize(300, 50);
                adView.setAdSize(customAdSize);
                break;
            default:
                adView.setAdSize(AdSize.BANNER);
                break;
        }

        // This removes any earlier ad view, also the one the XML constructor made if setAdUnitId
        // swapped the view.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        addView(adView);
        adView.loadAd(adRequest);
        // The listener is attached after loadAd is called; only the three error codes below give a
        // toast, so other failures such as no fill stay silent.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Toast.makeText(context, "Internal Error Occured", Toast.LENGTH_SHORT).show();
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Toast.makeText(context, "Invalid Request", Toast.LENGTH_SHORT).show();
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Toast.makeText(context, "Network Error Ocuured", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public enum AD_SIZES_ADMOB {
        RECTANGLE, BANNER_SIZE, BANNER_SIZE1
    }

    /**
     * Looks up this app's own package; if that throws NameNotFoundException, the label falls back
     * to "Unknown".
     */
    public String getAppLable(Context pContext) {
        final PackageManager pm = pContext.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(pContext.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
        return applicationName;
    }


}
