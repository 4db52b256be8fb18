/*
 * Wraps a Google Mobile Ads PublisherAdView in a vertical LinearLayout and adds device, app,
 * network and location values to each banner or interstitial request as network extras. The
 * publisher-ID constructors run initConstValues, which gathers those values, starts a Play
 * services location client, sends a publisher validation request when no timestamp is stored, and
 * syncs geofence campaigns. showAd stores the sizes and bundle, then loads at once, or, while GPS
 * is on and the client is still connecting, leaves isshowAd set so onConnected can load through
 * displayLocation and displayPendingAd. With stored campaign data and a known location, an
 * asynchronous geofence match may swap in a partner ad unit and geofence_id targeting before the
 * load. resume and pause register the broadcast receiver and set or cancel its alarm, and must be
 * called as a pair.
 */
package com.elvador.linonesdkandroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.OnCustomRenderedAdLoadedListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.lin.pojo.AuthParam;
import com.lin.pojo.AuthParamServer;
import com.lin.pojo.GeoCampaignUtil;
import com.lin.pojo.Url;
import com.elvador.lin.AsynTask.GetAdUnitDataFromServerAsync;
import com.elvador.lin.AsynTask.GetDataFromServerAsync;
import com.elvador.lin.interfaces.CallBackListener;
import com.elvador.lin.interfaces.NotifyListener;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.NativeDisplayTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the Play services connection callbacks itself, so the client built in
 * buildGoogleApiClient reports to this view, and onConnected is where a deferred ad is finally
 * loaded.
 */
@SuppressLint("NewApi")
public class LinOneBanner extends LinearLayout implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * You can set either the default values or the custom values to the banner
	 * in AD_SIZES
	 * 
	 */
	@Deprecated
	public enum AD_SIZES {
		/**
		 * In displayAd(AD_SIZES, Bundle), RECTANGLE maps to the medium rectangle, BANNER_SIZE to
		 * the standard banner, BANNER_SIZE_300x50 to 300 by 50, and CUSTOM_BANNER to the width and
		 * height fields.
		 */
		RECTANGLE, BANNER_SIZE, BANNER_SIZE_300x50, CUSTOM_BANNER
	};


	/**
	 * Set by setAdUnitId or replaced by the geofence callback; it is applied to the ad view only
	 * while the view has no ad unit yet, and empty or null-text values are refused.
	 */
	private String partnerAdunitId;

	/**
	 * The single ad view that every banner path adds to this layout and loads; it is created only
	 * in initConstValues, so constructors that skip that method leave it unset.
	 */
	private PublisherAdView mAdView;

	private static final String LOG_TAG = "SDK Banner";

	/**
	 * Filled only by the deprecated showAd overloads; width and height are read only for
	 * CUSTOM_BANNER.
	 */
	private AD_SIZES sizes;
	private int width;
	private int height;

	/**
	 * The view's own context, used for the location service and the package lookup, while the
	 * context field below serves preferences, the receiver, alarms and the service.
	 */
	private Context viewContext;
	/**
	 * Rebuilt by initRequest before every load; the request built last is the one loaded.
	 */
	private PublisherAdRequest adRequest;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Static, so every banner in the process shares it, and it comes from whichever instance first
	 * finds it null.
	 */
	private static LocationManager locationManager = null;

	private String ip_address, appName, bundleId, appStoreUrl, appVersion,
			timezone, nwType, mcc, mnc;

	/**
	 * Set by initConstValues; setAdUnitId replaces it, and later preference, receiver, alarm and
	 * service calls use the replacement.
	 */
	private Context context;

	/**
	 * True while a requested ad still waits for the Play services client; displayLocation checks
	 * it to decide whether to load.
	 */
	private boolean isshowAd;

	private boolean moPub;

	/**
	 * Last known location, from the fused provider or the stored GPS fallback, where a stored
	 * latitude of exactly 0 leaves it null; it drives setLocation, the lat and lng extras, and
	 * whether geofence matching runs.
	 */
	private Location location;

	/**
	 * bundle keeps the caller's bundle from the last showAd so a deferred load can reuse it;
	 * extras holds that bundle after setExtra has filled it, or the bundle the geofence callback
	 * returns.
	 */
	private Bundle extras,bundle;

	private LinOnePref linOnePref;

	/**
	 * Whole days since the stored validation time, worked out in initConstValues.
	 */
	private long days;

	private String pubId;

	private SharedPreferences settings;

	private SharedPreferences.Editor editor;

	/**
	 * Receives the validation response and writes its values to preferences.
	 */
	private NotifyListener listener;
	
	/**
	 * Broadcast action shared by the receiver's IntentFilter in resume and the alarm intents, so
	 * the alarm reaches this receiver and cancel finds the same PendingIntent.
	 */
	static String keyLinSdkReciever="LinSdkReciever";
    
    private PublisherInterstitialAd mPublisherInterstitialAd;

    private LinSdkReciever broadcastReceiver;
   
    /**
     * Sizes from the newest AdSize call; the deprecated calls set it to null, which is how
     * displayPendingAd picks the deprecated path.
     */
    private AdSize[] adSizes;

    /**
     * The caller's listener; it is never set on the ad view itself and is only called by the
     * wrapper that displayAd(Bundle, AdSize...) installs.
     */
    private AdListener adListener = null;

    /**
     * Sent as the request content URL only when non-empty, and passed to the SDK service on each
     * display through the AdSize path.
     */
    private String contentUrl = "";

    /**
     * Set once in the constructor; when true, initConstValues never ran and showAd(Bundle,
     * AdSize...), pause and resume do nothing.
     */
    boolean disableSDK = false;

    /**
     * Applied to the ad view or interstitial before each load when non-null.
     */
    private Correlator correlator = null;
    /******************************|GEOFENCE VARIABLES|******************************/

    //Campaign data for comparing with received location details.
    private String campaignDataJson;

    //Custom Target for setting id for adcall
    private List<String> customTarget = null;
    //Geofence util for finding geofence detials.
    private GeoCampaignUtil geoCampaignUtil = null;

    /******************************|GEOFENCE VARIABLES|******************************/

    private final String Shared_Pref = "LinOne";

    /**
     * Layout-inflation constructor: it prepares only the target list, orientation, shared location
     * manager and geofence helper, and does not run initConstValues, so context, preferences and
     * the ad view stay unset.
     */
    @SuppressLint("NewApi")
	public LinOneBanner(Context context, AttributeSet attrs) {

        super(context, attrs);
        customTarget = new ArrayList<String>();

        setOrientation(VERTICAL);

		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
        geoCampaignUtil = new GeoCampaignUtil(context);
	}

	/**
	 * Same setup as the two-argument constructor but without setting the orientation, so the
	 * layout keeps LinearLayout's horizontal default unless a style changes it.
	 */
	@SuppressLint("NewApi")
	public LinOneBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        customTarget = new ArrayList<String>();
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
        geoCampaignUtil = new GeoCampaignUtil(context);
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public LinOneBanner(Context context, String pubId) {
		super(context);
        customTarget = new ArrayList<String>();
        // Runs full setup for the publisher ID, with the SDK always enabled.
        initConstValues(context, pubId);
	}

    /**
     * This contructor is used to make the SDK not to run
     * */
    public LinOneBanner(Context context, String pubId, boolean disableSdk) {
        super(context);
        customTarget = new ArrayList<String>();
        disableSDK = disableSdk;
        if (!disableSdk) {// SDK should run
            initConstValues(context, pubId);
        }
    }


	/**
	 * This method contains the code which is running on the constructor
	 * */
	@TargetApi(11)
	private void initConstValues(Context context, String pubId) {

        Log.i(LOG_TAG, "Sequence LinOneConstructor called");

        // Stored first because the preference helpers, the Play services check and the async tasks
        // below all read this field.
        this.context= context;

        this.pubId = pubId;

        viewContext = getContext();

        // Location manager used for the GPS check
        if (locationManager == null) {
            locationManager = (LocationManager) viewContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // Receiver registered in resume()
        broadcastReceiver = new LinSdkReciever();

        geoCampaignUtil = new GeoCampaignUtil(this.context);

        linOnePref = new LinOnePref(this.context);
        linOnePref.setPublisherID(pubId);

        // The ad view and its default error-logging listener are set before the try block, so they
        // exist even if the data gathering below throws.
        mAdView = new PublisherAdView(context);
        defaultPublisherViewSetAdListner();

        try {

            ParametersJson.getIdThread(this.context);

            // These values are read once here and then copied into every request by setExtra; the
            // local IP is replaced when it is empty or 0.0.0.0.
            ip_address = ParametersJson.getLocalIpAddress(context);

            if (TextUtils.isEmpty(ip_address)
                    || ip_address.equalsIgnoreCase("0.0.0.0")) {
                ip_address = ParametersJson.getIPAddress(true);
            }

            appName = ParametersJson.getAppLable(context);
            bundleId = ParametersJson.getBundleId(context);
            appStoreUrl = ParametersJson.getAppStoreUrl(context);
            appVersion = ParametersJson.getAppVersion(context);
            timezone = ParametersJson.getTimeZone(context);
            nwType = ParametersJson.getNetworkType(context);
            mcc = ParametersJson.getMCC(context);
            mnc = ParametersJson.getMNC(context);

            // Unless Play services reports SUCCESS, no client is built, mGoogleApiClient stays
            // null and waitsForLocation never holds an ad back.
            if (checkPlayServices()) {
                // Building the GoogleApi client
                buildGoogleApiClient(this.context);
            }


            Calendar today = Calendar.getInstance();

            // A stored time of 0 means either no validation yet or a reset after seven days; the
            // current time is saved first, then one validation request is sent with the publisher
            // ID, app label and version name.
            if (getCurrentTime() <= 0) {
                setCurrentTime(today.getTimeInMillis());

                listener = new NotifyListener() {
                    @Override
                    public void getAuthParam(AuthParamServer authParamServer) {
                        try {
                            // The action and the three names are saved before the checks below;
                            // any exception in a step is caught and ignored, and values saved
                            // before it stay in place.
                            setActionParam(authParamServer.getAction());

                            ParametersJson.setPubCode(LinOneBanner.this.context,
                                    authParamServer.getPub_code());
                            ParametersJson.setAppName(LinOneBanner.this.context,
                                    authParamServer.getAppName());
                            ParametersJson.setPubName(LinOneBanner.this.context,
                                    authParamServer.getPublisherName());
                            ParametersJson.setServerVersion(
                                    LinOneBanner.this.context,
                                    authParamServer.getServer_version());


                            if (authParamServer.getAction().equalsIgnoreCase(
                                    "continue")) {

                            }

                            // encode is written only when the response has one, so an older stored
                            // value survives otherwise.
                            if (authParamServer.getEncode() != null) {
                                setEncodeParam(authParamServer.getEncode());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void getCampaignData(String campaignData) {

                    }
                };

                AuthParam authParam = new AuthParam();

                // A blank ID is only logged; the request is still sent without a publisher code.
                if (!TextUtils.isEmpty(pubId)) {
                    authParam.setPcode(pubId);
                } else {
                    Log.e("SDK Banner",
                            "Publisher ID cannot be left blank");
                }
                String appName = ParametersJson
                        .getAppLable(context);

                authParam.setAppname(appName);
                authParam.setSdkversion(getSdkVersion());

                Gson gson = new Gson();
                String jsonString = gson.toJson(authParam);

                // Runs on the shared thread pool so it does not queue behind other AsyncTasks; the
                // listener above receives the AuthParamServer result.
                new GetDataFromServerAsync(this.context,
                        Url.prod_validation_url, jsonString, listener,
                        appName).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Integer division by 86,400,000 ms: a stored time 8.5 days back gives 8, which is
                // at least 7, so the time is reset to 0 and the next construction sends a new
                // validation; 6.9 days gives 6 and nothing changes.
                days = (today.getTimeInMillis() - getCurrentTime())
                        / (1000 * 60 * 60 * 24);


                if (getActionParam().equalsIgnoreCase("continue")) {

                }

                if (days >= 7) {
                    setCurrentTime(0);
                }
            }


            // Fetch the ad unit data when none is stored yet.
            if (linOnePref.getAdUnitPref().equals("")) {

                new GetAdUnitDataFromServerAsync(this.context, pubId)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            // Runs on every enabled construction, whatever the validation state.
            geoCampaignUtil.syncGeofenceCampaigns(pubId);

            if (Build.VERSION.SDK_INT >= 15) {


                // Casts the context to Activity; any other context throws ClassCastException,
                // which is caught below, and because this is the last step of the block only the
                // tracker is lost.
                MoatFactory moatFactory = MoatFactory.create((Activity) context);
                moatDisplayTracker = moatFactory.createNativeDisplayTracker(
                        mAdView, "MOAT_PARTNER_CODE");

            }

        }catch(Exception ex){

            // Any failure ends the block here, leaving values not yet read at their defaults.
            Log.i("SDK Banner", "inside LinOneBanner " + ex.getMessage() );
        }

	}


    /*********************************************************************************************************************************************************************
     *|START LIFECYCLE FUNCTIONS|*******************************************************************************************************************************************
     *********************************************************************************************************************************************************************/


    public void destroy() {
        // Call pause before destroy, since only pause cancels the alarm and unregisters the
        // receiver.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mAdView.destroy();
    }

    public void pause() {
        // Must follow a matching resume: the alarm is cancelled first, then the receiver
        // registered in resume is unregistered, and unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (!disableSDK) {
            mAdView.pause();
            stopLinSdkRecieverTocall();
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    public void recordManualImpression() {
        mAdView.recordManualImpression();
    }

    public void resume() {
        if (!disableSDK) {
            mAdView.resume();
            // The receiver is registered before the alarm is set, so the broadcast the alarm sends
            // has a listener.
            context.registerReceiver(broadcastReceiver,
                    new IntentFilter(keyLinSdkReciever));
            setLinSdkRecieverToCall();
        }
    }
    /*********************************************************************************************************************************************************************
     *|END LIFECYCLE FUNCTIONS|*******************************************************************************************************************************************
     *********************************************************************************************************************************************************************/

    public AdListener getAdListener() {
        // The getters below read from the ad view; this one returns the view's own listener, which
        // after a display is the forwarding wrapper, not the object given to setAdListener.
        return mAdView.getAdListener();
    }

    public AdSize getAdSize() {
        return mAdView.getAdSize();
    }

    public AdSize[] getAdSizes() {
        return mAdView.getAdSizes();
    }

    public String getAdUnitId() {
        return mAdView.getAdUnitId();
    }

    public com.google.android.gms.ads.doubleclick.AppEventListener getAppEventListener() {
        return mAdView.getAppEventListener();
    }

    public String getMediationAdapterClassName() {
        return mAdView.getMediationAdapterClassName();
    }

    public com.google.android.gms.ads.doubleclick.OnCustomRenderedAdLoadedListener getOnCustomRenderedAdLoadedListener() {
        return mAdView.getOnCustomRenderedAdLoadedListener();
    }


    /**
     * Stored only; the wrapper installed by displayAd(Bundle, AdSize...) reads this field on each
     * event, so it works even when set after showAd, but the deprecated showAd path alone never
     * installs the wrapper.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(
            AppEventListener appEventListener) {
        mAdView.setAppEventListener(appEventListener);
    }

    public void setOnCustomRenderedAdLoadedListener(
            OnCustomRenderedAdLoadedListener onCustomRenderedAdLoadedListener) {
        mAdView.setOnCustomRenderedAdLoadedListener(onCustomRenderedAdLoadedListener);

    }

    public void setAdUnitId(Context mContext, String adUnitId) {
        // Also replaces the context field used for preferences, the receiver and alarms; the ID is
        // applied only if the ad view has no ad unit at display time.
        context = mContext;
        partnerAdunitId = adUnitId;
        Log.i("SDK Banner", "Sequence setting Adunit id");
    }

    /**
     *
     * Sets the API key used for geolocation.
     * @param apikey API Key specific to your application.
     */
    public void setGelocationApiKey(String apikey) {
        // Written to a static field, so it applies to every banner in the process.
        Constants.geoLocationApikey = apikey;
    }

    public void setCorrelator(Correlator correlatorId){
        this.correlator = correlatorId;
    }

    //<=================================================== DISPLAY AD START ====================================================================>

    /**
     *
     * This will display ads in your application.
     *
     * @param adSizes
     * represents the ad size of your banner
     */
    public void showAd(AdSize... adSizes) {
        // Delegates with a null bundle, so setExtra starts from an empty one.
        showAd(null, adSizes);
    }

    /**
     * Runs only when the SDK is enabled. A null array, or a single null entry, becomes one 320x50
     * size, and an empty array gets the same default. The ad is loaded here while GPS is off, with
     * no Play services client, or once that client is connected. Otherwise isshowAd stays true,
     * so the ad is shown from displayLocation() once the Play services client connects.
     */
    public void showAd(Bundle MoatBundle, AdSize... adSizes){

        if (!disableSDK) {

            isshowAd = true;

            this.bundle = MoatBundle;
            this.adSizes = adSizes;

            if (this.adSizes == null) {
                setDefaultAdSize(this.adSizes);
            } else if (this.adSizes.length == 0) {
                this.adSizes = new AdSize[]{new AdSize(320, 50)};
            } else if (this.adSizes.length == 1 && this.adSizes[0] == null) {
                setDefaultAdSize(this.adSizes);
            }

            try {
                // An IllegalArgumentException from the view is only logged, and the load still
                // goes ahead.
                mAdView.setAdSizes(this.adSizes);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.getMessage());
            }

            if (!waitsForLocation()) {

                // When no location has arrived yet, the saved GPS location is used; a saved
                // latitude of exactly 0 counts as none, so setExtra adds no coordinates.
                if (location == null) {

                    location = linOnePref.getUserLocationGps();

                    if (location.getLatitude() == 0) {
                        location = null;
                    }
                }
                displayAd(MoatBundle, this.adSizes);
                // Cleared after an immediate load so a later onConnected does not load the same ad
                // again.
                isshowAd = false;

            }
        }


    }
/**
 * Ignores its argument and always replaces this.adSizes with a single 320x50 size, the same result
 * an empty array gets in showAd.
 */
private void setDefaultAdSize(AdSize... adSizes){

    AdSize[] adSizeArray = new AdSize[1];

    adSizeArray[0] = new AdSize(320, 50);
    this.adSizes = adSizeArray;

}

    /**
     *
     * This will display ads to your application with your various custom size objects
     *
     * @param adSize
     * represents the ad size of your banner
     */
	@Deprecated
	public void showAd(AD_SIZES adSize, int width, int height, Bundle extras) {

        this.width = width;
        this.height = height;
		isshowAd = true;
		sizes = adSize;
		this.bundle = extras;
		this.adSizes = null;

		if (!waitsForLocation()) {
			displayAd(adSize, extras);
		}
	}

	@Deprecated
	public void showAd(AD_SIZES adSize, int width, int height) {
		showAd(adSize, width, height, null);

	}

	@Deprecated
	public void showAd(AD_SIZES adSize, Bundle extras) {
        isshowAd = true;
        sizes = adSize;
        this.bundle = extras;
        this.adSizes = null;

        if (!waitsForLocation()) {
            displayAd(adSize, extras);
        }
	}

	@Deprecated
	public void showAd(AD_SIZES adSize) {
		showAd(adSize, null);
	}

    //<=================================================== DISPLAY AD END ====================================================================>


    //<=================================================== INTERSTETIAL AD START ====================================================================>
    /**
     *
     * Call the set interstitial ad function when you want to set your interstetial ad as PubliserInterstialAd.
     *
     *
     * @return mPublisherInterstitialAd
     */
	public PublisherInterstitialAd setInterstitialAd(String adUnitId) {
		// Each call makes a new interstitial with the context field and replaces any earlier one;
		// the returned object is the one requestNewInterstitial loads.
		mPublisherInterstitialAd = new PublisherInterstitialAd(context);
		mPublisherInterstitialAd.setAdUnitId(adUnitId);
		return mPublisherInterstitialAd;
	}


    public void requestNewInterstitial(Bundle extras){

        // Does nothing until setInterstitialAd has run; the request comes from initRequest, so it
        // carries the same extras, location and geofence targeting as the banner.
        if (mPublisherInterstitialAd != null) {
            initRequest(extras);
            if(correlator != null){
                mPublisherInterstitialAd.setCorrelator(correlator);
            }
            mPublisherInterstitialAd.loadAd(adRequest);
        }
    }

    public void requestNewInterstitial(){

        requestNewInterstitial(null);

    }

    //<=================================================== INTERSTETIAL AD END ====================================================================>

    /**
     *
     * Call the request new ad function when your want to request and load ad.
     *
     *
     */

    public void requestNewAd() {
        requestNewAd(null);
    }

    /**
     * Reloads the existing ad view with a fresh request but sets no sizes, ad unit or parent, so
     * an earlier showAd must have placed the view; failures are only logged.
     */
    public void requestNewAd(Bundle extras) {
        try {

                    initRequest(extras);

                    if (correlator != null){
                        mAdView.setCorrelator(correlator);
                    }

                    mAdView.loadAd(adRequest);

        } catch (Exception e) {
            Log.i(LOG_TAG, "inside displayAd " + e.getMessage());
        }
    }

	/**
	 *
	 * Call the display ad function when your want to display ad.
	 *
	 * @param adSize
	 *            represents the ad size of your banner
	 */
	private void displayAd(AD_SIZES adSize, Bundle extras) {
		// The request is built before the sizes are set; any value the cases miss falls to the
		// standard banner.
		try {


            initRequest(extras);

			switch (adSize) {
				case RECTANGLE:
					mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
					break;
				case BANNER_SIZE:
					mAdView.setAdSizes(AdSize.BANNER);
					break;
				case BANNER_SIZE_300x50:
                    AdSize customAdSize = new AdSize(300, 50);
                    mAdView.setAdSizes(customAdSize);
					break;
				case CUSTOM_BANNER:
					// Uses the width and height last passed to the four-argument showAd; the other
					// deprecated overloads keep whatever was stored before.
					AdSize customAd = new AdSize(this.width, this.height);
					mAdView.setAdSizes(customAd);
					break;
				default:
					mAdView.setAdSizes(AdSize.BANNER);
					break;
			}

			// removeView runs when the layout has any child and does nothing if that child is not
			// the ad view; removing first keeps addView from rejecting a view that already has
			// this parent.
			if (getChildCount() > 0) {
				removeView(mAdView);
			}

            addView(mAdView);

            // An ad unit is set on the view at most once, so one already set wins over
            // partnerAdunitId.
            if (mAdView.getAdUnitId() == null && partnerAdunitId != null) {
                mAdView.setAdUnitId(partnerAdunitId);
            }

            if (correlator != null){
                mAdView.setCorrelator(correlator);
            }

			mAdView.loadAd(adRequest);

		} catch (Exception e) {
			Log.i(LOG_TAG, "inside displayAd " + e.getMessage());
		}
	}

    /**
     *
     * Call the display ad function when your want to display ad.
     *
     * @param bundle
     *            extras sent with the ad request
     */
	@TargetApi(11)
	private void displayAd(Bundle bundle, AdSize... adSizes) {
		// Replaces the error-logging listener from defaultPublisherViewSetAdListner with one that
		// forwards closed, failed, left, opened and loaded events to the adListener field, read at
		// each event.
		mAdView.setAdListener(new AdListener() {

            /**
             * Called when an ad is closed.
             */
			@Override
			public void onAdClosed() {
                if( adListener != null ){
                    adListener.onAdClosed();
                }
			}

            /**
             * Called when an ad request failed.
             */
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
			}

            /**
             * Called when an ad leaves the application (for example, to go to the browser).
             */
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
                if( adListener != null ){
                    adListener.onAdLeftApplication();
                }
			}

            /**
             * Called when an ad opens an overlay that covers the screen.
             */
			@Override
			public void onAdOpened() {
				super.onAdOpened();
                if (adListener != null) {
                    adListener.onAdOpened();
                }
			}

            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
		List<String> listAdSizes = new ArrayList<String>();
		try {


            for(int i=0;i<adSizes.length;i++){

                // Keeps the text before the first _as in each size's string form, so a string of
                // 320x50_as becomes 320x50; the list is handed to the geofence matcher.
                String[] adSizeStringArray = (adSizes[i]+"").split("_as");

                String adSizeString = adSizeStringArray[0];

                listAdSizes.add(adSizeString);

            }

            // setExtra writes into the caller's bundle when there is one, so that same bundle
            // already holds the device fields when it reaches the matcher and initRequest.
            extras = setExtra(bundle);

            campaignDataJson = linOnePref.getCampaignDataPref();

            // Geofence matching runs only with stored campaign data and a known location;
            // otherwise the ad loads at once.
            if ((campaignDataJson != null && !campaignDataJson.equalsIgnoreCase("")
                    && location != null)) {

                /******************************|GEOFENCE|******************************/
                CallBackListener callbackListner = new CallBackListener() {

                    @Override
                    public void notifyBack(Bundle modifiedbundle,
                                           String partnerAdUnitID, List<String> custonTarget) {

                        try {
                            Log.i(LOG_TAG, "Sequence through async creating ad request & load ad");

                            // The matcher's ad unit, targets and bundle replace the fields, so
                            // they also shape later loads such as requestNewAd.
                            partnerAdunitId = partnerAdUnitID;
                            customTarget = custonTarget;
                            extras = modifiedbundle;
                            initRequest(extras);

                            if (correlator != null){
                                mAdView.setCorrelator(correlator);
                            }

                            try {
                                // The ad view accepts an ad unit only once and throws
                                // IllegalStateException on a second set, which is caught; empty or
                                // null-text IDs are refused with a log line.
                                if (mAdView.getAdUnitId() == null) {
                                    if( partnerAdunitId != null && !partnerAdunitId.equalsIgnoreCase("") && !partnerAdunitId.equalsIgnoreCase("null") ){
                                        mAdView.setAdUnitId(partnerAdunitId);
                                    }else{
                                        Log.i(LOG_TAG, "Please set valid adunitId");
                                    }
                                }
                            }catch (IllegalStateException ex){
                                Log.d(LOG_TAG, ex.getMessage());
                            }

                            if (getChildCount() > 0) {
                                removeView(mAdView);
                            }
                            addView(mAdView);
                            mAdView.loadAd(adRequest);
                        } catch (Exception e) {
                            Log.d(LOG_TAG, "inside displayAd geofence notifyBack "
                                    + e.getMessage());
                        }
                    }
                };
                // Inner-class instance bound to geoCampaignUtil; it gets the caller's bundle,
                // filled in place by setExtra unless it was null, plus the current targets,
                // location, ad unit, campaign JSON and size strings.
                GeoCampaignUtil.FindAndCompareGeofence findandcompare = geoCampaignUtil.new FindAndCompareGeofence(
                        bundle, callbackListner, customTarget, location,
                        partnerAdunitId, campaignDataJson,
                        listAdSizes);
                // Runs on the thread pool; the ad is added and loaded later in notifyBack, not in
                // this call.
                findandcompare
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                /******************************|GEOFENCE|******************************/
            } else {

                Log.i(LOG_TAG, "Sequence creating ad request & load ad");
                // Built from the caller's bundle, which initRequest fills again through setExtra.
                initRequest(bundle);

                if (correlator != null){
                    mAdView.setCorrelator(correlator);
                }

                try {

                    if (mAdView.getAdUnitId() == null) {
                        if( partnerAdunitId != null && !partnerAdunitId.equalsIgnoreCase("") && !partnerAdunitId.equalsIgnoreCase("null") ){
                            mAdView.setAdUnitId(partnerAdunitId);
                        }else{
                            Log.i(LOG_TAG, "Please set valid adunitId");
                        }
                    }
                }catch (IllegalStateException ex){
                    Log.d(LOG_TAG, ex.getMessage());
                }

				if (getChildCount() > 0) {
					removeView(mAdView);
				}
				addView(mAdView);
				mAdView.loadAd(adRequest);
			}

            // Report the ad call to the SDK service
            if (!disableSDK) {
                Intent startLinSdkService = new Intent(context,
                        LinSdkService.class);
                startLinSdkService.putExtra("callAdSource", "ad_call");
                // String concatenation turns a null content URL into the text null.
                startLinSdkService.putExtra("adContentURL", "" + contentUrl);
                context.startService(startLinSdkService);
            }
			// Tracking needs the tracker created in initConstValues on API 15 or later; the map
			// passes fixed labels for each level and slicer key.
			if (Build.VERSION.SDK_INT >= 15) {
				HashMap<String, String> adIds = new HashMap<String, String>();

				adIds.put("moatClientLevel1", "ADVERTISER_ID");
				adIds.put("moatClientLevel2", "CAMPAIGN_ID");
				adIds.put("moatClientLevel3", "LINE_ITEM_ID");
				adIds.put("moatClientLevel4", "CREATIVE_ID");
				adIds.put("moatClientSlicer1", "APP_ID");

				if (moatDisplayTracker != null) {
					moatDisplayTracker.track(adIds);
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, so a load that threw before loadAd is dropped.
			Log.i(LOG_TAG, "inside displayAd " + e.getMessage());
		}
	}
    private NativeDisplayTracker moatDisplayTracker;

    /**
     * Fills the given bundle in place, or a new one when null, with the values gathered in
     * initConstValues; latitude and longitude are added only when a location is known.
     */
    private Bundle setExtra(Bundle extras){

        if( extras == null ){
            extras = new Bundle();
        }

        // Values not yet read go in as null strings.
        extras.putString("GoogleAdId", ParametersJson.adInfo);
        extras.putString("DO_NOT_TRACK",
                ParametersJson.doNotTrack());

        extras.putString("URL_ENCODED_IP_ADDRESS", ip_address);
        extras.putString("URL_ENCODED_APP_NAME", appName);
        extras.putString("APP_BUNDLE_ID", bundleId);
        extras.putString("URL_ENCODED_APP_STORE_URL", appStoreUrl);
        extras.putString("URL_ENCODED_APP_VERSION", appVersion);
        extras.putString("URL_ENCODED_CONNECTION_TYPE", nwType);
        extras.putString("URL_ENCODED_TIMEZONE", timezone);
        extras.putString("URL_ENCODED_MCC", mcc);
        extras.putString("URL_ENCODED_MNC", mnc);

        if (location != null) {

            extras.putDouble("URL_ENCODED_LAT", location.getLatitude());
            extras.putDouble("URL_ENCODED_LNG", location.getLongitude());
        }

        return extras;

    }

    //CONTENT URL SETTER
    public void setContentUrl(String url){
        this.contentUrl = url;
    }
	// Version name of the host app's package
	private String getSdkVersion() {
		// Stays empty when the package lookup fails; this value is sent as sdkversion in the
		// validation request.
		String versionName = "";
		try {
			versionName = viewContext.getPackageManager().getPackageInfo(
					viewContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(LOG_TAG, "inside getSdkVersion " + e.getMessage());
		}
		return versionName;
	}

	private void setCurrentTime(long milliseconds) {

		// Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the timestamp is stored
		// before the validation request starts.
		settings = context.getSharedPreferences(Shared_Pref, 0);
		editor = settings.edit();
		editor.putLong("curTime", milliseconds);
		editor.commit();
	}

	private long getCurrentTime() {
		settings = context.getSharedPreferences(Shared_Pref, 0);
		// Returns 0 when nothing is stored, which initConstValues reads as not yet validated.
		long curTime = settings.getLong("curTime", 0);
		return curTime;
	}

	private void setActionParam(String actionParam) {
		settings = context.getSharedPreferences(Shared_Pref, 0);
		editor = settings.edit();
		editor.putString("action", actionParam);
		editor.commit();
	}

	private String getActionParam() {
		settings = context.getSharedPreferences(Shared_Pref, 0);
		// Defaults to continue when the server has never answered.
		String curAct = settings.getString("action", "continue");
		return curAct;
	}

	private void setEncodeParam(String encodeParam) {
		settings = context.getSharedPreferences(Shared_Pref, 0);
		editor = settings.edit();
		editor.putString("encode", encodeParam);
		editor.commit();
	}

	

	// Fetches the last known location, then shows a pending ad
	private Location displayLocation() throws Exception {


		Log.i(LOG_TAG, "Getting Location " );

        Location location1 = null;
		// Without fine or coarse permission, the pending ad loads with whatever the location field
		// already holds, and null is returned.
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat
						.checkSelfPermission(context,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if( isshowAd ){

                displayPendingAd();
            }
		} else {

			// getLastLocation may return null, in which case the saved GPS location is tried, with
			// a latitude of exactly 0 meaning none.
			location = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);

			if (location == null) {
				location = linOnePref.getUserLocationGps();

				if (location.getLatitude() == 0) {
					location = null;
				}
			}

            // Loads after the location is updated so the request carries it; isshowAd is not
            // cleared here.
            if(isshowAd){

                displayPendingAd();
            }

            // Returns the field after the fallback; onConnected ignores the result.
            location1 = location;
		}

		return location1;
	}

	// Method to verify google play services on the device
	private boolean checkPlayServices() {

		// Only ConnectionResult.SUCCESS counts; any other code skips the location client.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	protected synchronized void buildGoogleApiClient(Context context) {

		// This view receives both connection callbacks; connect is asynchronous, and onConnected
		// later calls displayLocation.
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();

		mGoogleApiClient.connect();

	}
	private boolean isGPSEnabled() {
		// Reads the static location manager; only the GPS provider is checked, so network-only
		// location never delays an ad.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** With GPS on, the ad waits for the Play services client to connect, where there is one. */
	private boolean waitsForLocation() {
		// Example: GPS on with the client still connecting gives true, so showAd defers; GPS off,
		// no client, or a connected client gives false.
		return isGPSEnabled() && mGoogleApiClient != null && !mGoogleApiClient.isConnected();
	}

	/** Shows the ad that waited for the location, by the sizes of the showAd call that asked for it. */
	private void displayPendingAd() {
		// adSizes is null only after a deprecated showAd, which is when sizes is set.
		if (this.adSizes == null && sizes != null) displayAd(sizes, bundle);
		else displayAd(bundle, this.adSizes);
	}



	private void defaultPublisherViewSetAdListner() {
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Internal and network errors log the same message; no-fill and any other code are
				// not logged.
				if (errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR) {
					Log.e(LOG_TAG,
							"inside displayAd  - Network error");
				} else if (errorCode == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST) {
					Log.e(LOG_TAG,
							"inside displayAd  - Invalid request");
				} else if (errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
					Log.e(LOG_TAG,
							"inside displayAd  - Network error");
				}
			}

		});

	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(LOG_TAG, "inside onConnectionFailed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		try {

			// Each connection loads any pending ad through displayLocation; exceptions are printed
			// and not rethrown.
			displayLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(LOG_TAG, "inside onConnectionSuspended");
	}

    /**
     * Builds adRequest from four inputs: whether a location is known, whether customTarget has
     * entries, test mode, and a non-empty content URL. Test mode adds the test device and never a
     * content URL. With a location, geofence_id targeting is added when the list is non-empty, and
     * also whenever a content URL is set. With no location and a content URL, setLocation gets
     * null and the list is added as it stands. Every branch adds the filled extras as AdMob
     * network extras.
     */
    private void initRequest(Bundle extras) {

        // Every branch reads the filled bundle, so the device values go with each request.
        extras = setExtra(extras);

        if (location != null) {
            // customTarget must not be null here, since its size is read for the log line.
            Log.d(LOG_TAG, "Custom Target : " + customTarget.size() + " - " + mAdView.getAdUnitId());
            if (customTarget.size() > 0) {

                if (isTestModeTrue) {
                    adRequest = new PublisherAdRequest.Builder()
                            .setLocation(location).addTestDevice(testModeDeviceId)
                            .addCustomTargeting("geofence_id", customTarget)
                            .addNetworkExtras(new AdMobExtras(extras)).build();

                } else {

                    if(contentUrl!=null && !contentUrl.isEmpty()){
                        adRequest = new PublisherAdRequest.Builder()
                                .setLocation(location)
                                .addCustomTargeting("geofence_id", customTarget)
                                .setContentUrl(contentUrl)
                                .addNetworkExtras(new AdMobExtras(extras)).build();
                    }else{
                        adRequest = new PublisherAdRequest.Builder()
                                .setLocation(location)
                                .addCustomTargeting("geofence_id", customTarget)
                                .addNetworkExtras(new AdMobExtras(extras)).build();
                    }
                }
            } else {

                if (isTestModeTrue) {
                    adRequest = new PublisherAdRequest.Builder()
                            .setLocation(location).addTestDevice(testModeDeviceId)
                            .addNetworkExtras(new AdMobExtras(extras)).build();
                } else {

                    if(contentUrl!=null && !contentUrl.isEmpty()){
                        adRequest = new PublisherAdRequest.Builder()
                                .setLocation(location)
                                .addCustomTargeting("geofence_id", customTarget)
                                .setContentUrl(contentUrl)
                                .addNetworkExtras(new AdMobExtras(extras)).build();
                    }else{
                        adRequest = new PublisherAdRequest.Builder()
                                .setLocation(location)
                                .addNetworkExtras(new AdMobExtras(extras)).build();
                    }
                }
            }
        } else {

            if (isTestModeTrue) {
                adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice(testModeDeviceId)
                        .addNetworkExtras(new AdMobExtras(extras)).build();
            } else{

                if(contentUrl!=null && !contentUrl.isEmpty()){
                    adRequest = new PublisherAdRequest.Builder()
                            .setLocation(location)
                            .addCustomTargeting("geofence_id", customTarget)
                            .setContentUrl(contentUrl)
                            .addNetworkExtras(new AdMobExtras(extras)).build();
                }else{
                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtras(new AdMobExtras(extras)).build();
                }
            }
        }
    }

	/**
	 * Builds an intent equal to the one in setLinSdkRecieverToCall, with the same action and
	 * request code 0, so getBroadcast returns a matching PendingIntent and cancel removes that
	 * alarm.
	 */
	private void stopLinSdkRecieverTocall() {
		Intent ints = new Intent();
		ints.setAction(keyLinSdkReciever);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				ints, 0);
		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		}
	

	private void setLinSdkRecieverToCall() {
		
		long time;
		long currentTimeReciever;
		
		// Reads the stored receiver time through a fresh LinOnePref.
		time= new LinOnePref(context).getLinRecieverLastTime();
		
		currentTimeReciever = System.currentTimeMillis();
		
		// A stored time already past, or 0, becomes 2000, which as an RTC time is 2 seconds after
		// the epoch and long past, so AlarmManager fires the broadcast almost at once; a future
		// stored time is kept as the absolute trigger time.
		if(time < currentTimeReciever || time == 0)
		time= 2000;
		
		Intent ints = new Intent();
		ints.setAction(keyLinSdkReciever);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				ints, 0);
		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device, and set replaces any alarm already scheduled with a
		// matching PendingIntent.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		
	}

    public String getBuildVersion() {
            // Fixed text, independent of getSdkVersion.
            return "4.5_Test";
    }

    /**
     * Read by initRequest, which adds testModeDeviceId as a test device to every request while
     * this is true.
     */
    boolean isTestModeTrue = false;
    String testModeDeviceId = "";

    /**
     * Call this method when you want to test in the test mode.
     */
    public void isTestMode(boolean isTestMode, String deviceId) {

        // Only enables test mode: a false argument changes nothing, and an empty or null-text ID
        // is logged and leaves the earlier state as it was.
        if (isTestMode) {
            if( deviceId!=null && !deviceId.isEmpty() && !deviceId.equalsIgnoreCase("null") ){
                isTestModeTrue = isTestMode;
                testModeDeviceId = deviceId;
            }else{
                Log.i(LOG_TAG, "Please enter a valid device id ");
            }
        }
    }

}
