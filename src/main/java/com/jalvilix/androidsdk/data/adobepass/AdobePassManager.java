/*
 * Wraps the Adobe AccessEnabler for the SDK: it signs and registers the configured requestor,
 * forwards app calls such as login, logout, authorization, metadata and preflight to
 * AccessEnabler, and turns the delegate callbacks (the on* methods) into AdobePassEvent dispatches
 * to the listener. Fields such as active, loginRequested, pendingSilentLoginMvpd and pendingAction
 * carry state from a request to the callback that answers it. The *Sync methods queue a
 * PendingRequest, fire the async call, and block up to 4.8 seconds until notifyPendingRequest
 * fills that request from the matching callback. Callers must use createNew first and wait for
 * EVENT_INIT_SUCCESS, because getInstance and most calls refuse work until onRequestorComplete
 * sets active.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.data.adobepass.crypto.CryptoHelper;
import com.jalvilix.androidsdk.data.adobepass.crypto.SignatureGenerator;
import com.jalvilix.androidsdk.data.adobepass.crypto.SigningCredential;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Singleton AdobePass manager to connect with Jalvilix platform.
 *
 * @see AdobePassBase
 */
public class AdobePassManager extends AdobePassBase implements SdkConstants.InternalEventListener, JalvilixGlobals.JalvilixDataEventListener {

	private static final String TAG = "AdobePassManager";
	/**
	 * Static, so the AccessEnabler, its delegate and handler belong to the class and are replaced
	 * each time the constructor runs from createNew.
	 */
	private static AccessEnabler accessEnabler;
	private static HandlerDelegate accessEnablerDelegate;
	private static Handler delegateHandler;
	/**
	 * Built in init from the configured credential; it signs the requestor ID and decrypts
	 * encrypted user metadata in onMetadataStatus. It stays null if init stops before the signing
	 * step.
	 */
	private SignatureGenerator signer;
	/**
	 * MVPD parked by setSelectedMVPDID for a silent login; onProviderDialog consumes and clears
	 * it, so later provider dialogs reach the app's picker again.
	 */
	private String pendingSilentLoginMvpd;
	/**
	 * Operation requested by applications and pending for result.
	 */
	private LinkedList pendingRequests;
    /**
     * Copy of the configured MVPD whitelist; setWhiteList swaps in a copy and getWhitelistedMvpds
     * hands out copies, so callers never hold this list itself.
     */
    private ArrayList whitelist;
    /**
     * Set to LOGOUT by logout and read when the redirect URL arrives in onNavigateToUrl, which
     * then clears it.
     */
    private LoginAction pendingAction;

    /**
     * One client instance is reused by every hidden logout WebView.
     */
    private final WebViewClient webViewClient = new LogoutWebViewClient(this);
	/**
     * Singleton instance that can be shared across Jalvilix SDK.
     */
	static AdobePassManager instance;

	/**
	 * True from login() until the next authentication status or a canceled picker; it decides
	 * whether EVENT_LOGIN_SUCCESS follows EVENT_AUTHENTICATED and whether setSelectedMVPDID starts
	 * a silent login.
	 */
	private boolean loginRequested = false;

	/** Set while the host app is paused; sync calls refuse new work until onResume. */
	private boolean paused = false;

    /** Preferred MVPD that don't require to show MVPD picker to end users */
    private String preferredMvpd = null;

    /**
	 * Return singleton manager for Adobe pass. The singleton is available after
	 * successful call to {@link AdobePassManager#createNew(Context, EventListener)}.
	 *
	 * @return Instance of {@link AdobePassManager}
	 */
	public static AdobePassManager getInstance() {

        // A null instance is only logged, and null is still returned below. A created instance
        // also stays hidden until onRequestorComplete sets active, so a non-null result means
        // initialization finished.
        if (instance == null) {
            AnvtLog.e(TAG, "AdobePassManager::getInstance() is called before createNew().");
        }
		if (instance != null && !instance.active) {
			AnvtLog.e(TAG, "AdobePassManager::getInstance() is called before successful initialization.");
			return null;
		}
		return instance;
	}

    /**
     * Initializes Adobe pass manager and returns instance.
     *
     * @param context Application context
     * @param listener Event listener to receive events.
     * @return Instance of {@link AdobePassManager}
     */
    public static AdobePassManager createNew(Context context, AdobePassBase.EventListener listener) {
        // A true init only means setRequestor was issued; active turns true later in
        // onRequestorComplete, so getInstance returns null until EVENT_INIT_SUCCESS. On failure or
        // exception the singleton is reset to null, which drops any earlier instance too.
        try {
            instance = new AdobePassManager(context, listener);
            if (!instance.init()) {
                instance = null;
            }
        } catch (AccessEnablerException e) {
            e.printStackTrace();
            AnvtLog.e(TAG, "Unable to create AdobePass manager.");
            instance = null;
        }
        return instance;
    }
	/**
	 * XML strings for authenticated signal.
	 *
	 * @return String representing resource ID.
	 */
    public static String getComcastAuthZResourceStr(String channel, String title, String guid, String max_rating) {
		// Builds an RSS document with channel title, item title, guid and v-chip rating, each
		// value passed through escapeXml.
		StringBuffer strbuf = new StringBuffer();
		// Values are XML-escaped, so characters such as '<' or '&' in the arguments become
		// entities in the XML.
		strbuf.append(	"<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">");
		strbuf.append(	"<channel>");
		strbuf.append(	"<title>").append(escapeXml(channel)).append("</title>");
		strbuf.append(	"<item>");
		strbuf.append(	"<title>").append(escapeXml(title)).append("</title>");
		strbuf.append(	"<guid>").append(escapeXml(guid)).append("</guid> ");
		strbuf.append(	"<media:rating scheme=\"urn:v-chip\">").append(escapeXml(max_rating)).append("</media:rating>");
		strbuf.append(	"</item>");
		strbuf.append(	" </channel>");
		strbuf.append("</rss>");

        AnvtLog.e(TAG, "comcast_xml:" + strbuf.toString());

		return strbuf.toString();
	}

	private static String escapeXml(String s) {
		// Null stays null, and StringBuffer.append then writes the text null into the XML.
		if (s == null) {
			return null;
		}
		// Ampersand is replaced first so the entities made by the later replacements are not
		// escaped again; for example a<b & c becomes a&lt;b &amp; c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String getMPXComcastAuthZResourceStr(String resource_id, String channel, String guid, String max_rating){

		// Same layout as getComcastAuthZResourceStr, but resource_id fills the channel title and
		// channel fills the item title.
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">");
		strbuf.append("<channel>");
		strbuf.append("<title>").append(escapeXml(resource_id)).append("</title>");
		strbuf.append("<item>");
		strbuf.append("<title>").append(escapeXml(channel)).append("</title>");
		strbuf.append("<guid>").append(escapeXml(guid)).append("</guid> ");
		strbuf.append("<media:rating scheme=\"urn:v-chip\">").append(escapeXml(max_rating)).append("</media:rating>");
		strbuf.append("</item>");
		strbuf.append(" </channel>");
		strbuf.append("</rss>");

        AnvtLog.e(TAG, "comcast_xml:" + strbuf.toString());

		return strbuf.toString();
	}

    public void setWhiteList(ArrayList arrayList) {
        // A null list is logged and ignored, leaving the current whitelist in place.
        if (arrayList!= null) {
            whitelist = new ArrayList(arrayList);
        } else {
            AnvtLog.e(TAG, "setWhiteList null");
        }
    }

    private AdobePassManager(Context context, AdobePassBase.EventListener listener) throws AccessEnablerException {
        super(context, listener);
        accessEnabler = AccessEnabler.Factory.getInstance(context);
        delegateHandler = new MessageHandler();
        accessEnablerDelegate = new HandlerDelegate(delegateHandler);
        // The delegate is attached right after fetching AccessEnabler, before any request is
        // issued through it.
        accessEnabler.setDelegate(accessEnablerDelegate);
        pendingRequests = new LinkedList();
        // The whitelist starts as a copy of the list from JalvilixConfig.
        whitelist = new ArrayList(JalvilixConfig.getInstance().adobepass.getAdobeWhiteList());
    }

    /**
	 * Initialize the session with the AdobePass parameters from
	 * {@link JalvilixConfig}.
	 *
	 * @return true: the requestor is set successfully, false: a parameter is
	 *         missing, the session is already initiated or setup failed.
	 */
    public boolean init() {
		final String server_url = JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.server_url.toString());
        final String requestor = JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.requestor.toString());
        final String credential = JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.credential.toString());
        final String pass = JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.adobepass_password.toString());
        // All four parameters must be present; a missing one, or an already active session,
        // reports EVENT_ERROR and returns false without contacting AccessEnabler.
        if (server_url == null|| requestor == null || credential == null|| pass == null) {

            Bundle response = new Bundle();
            response.putString("message", "Unable to initialize AdobePass manager due to missing parameter.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, response);
        } else if (active) {
            Bundle response = new Bundle();
            response.putString("message", "Unable to initialize AdobePass manager. It's already initialized.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, response);
        } else {
            // The credential is Base64 text decoded into a byte stream and opened with the
            // configured password; isAvailable tells whether that worked.
            byte[] buff = CryptoHelper.decodeBase64(credential);
            ByteArrayInputStream in = new ByteArrayInputStream(buff);
            SigningCredential signingCredential = new SigningCredential(in, pass);

            if (!signingCredential.isAvailable()) {
                Bundle response = new Bundle();
                response.putString("message", "Unable to initialize AdobePass manager due to failure on create signingCredential. Bad credential or password?");
                dispatchEvent(AdobePassEvent.EVENT_ERROR, response);
            } else {
                signer = new SignatureGenerator(signingCredential);
                // The server URL goes out as a one-element list, and the requestor ID is sent
                // together with its own signature.
                ArrayList<String> url_vector = new ArrayList<String>();
                url_vector.add(server_url);
                try {
                    accessEnabler.setRequestor(requestor, signer.sign(requestor), url_vector);
                    // True only means the request was sent; success or failure arrives in
                    // onRequestorComplete.
                    return true;
                } catch (AccessEnablerException e) {
                    e.printStackTrace();
                    Bundle response = new Bundle();
                    response.putString("message", "Unable to initialize AdobePass manager due to exception.");
                    dispatchEvent(AdobePassEvent.EVENT_ERROR, response);
                }
            }
        }
        return false;
    }

	/**
	 * Disconnect and clear states for the session.
	 *
	 * @see #init()
	 */
    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void onRequestorComplete(Bundle data) {
        // Status 1 means success and 0 failure; any other value is only logged. With a null
        // listener the result is dropped and active stays unchanged.
        int status = data.getInt("status");

        if (listener == null) {
            AnvtLog.d(TAG, "Received event after being closed.");
        } else if (status == 1) {
            // Setting active here is what unlocks getInstance, login, logout and the sync calls.
            active = true;
            dispatchEvent(AdobePassEvent.EVENT_INIT_SUCCESS, null);

        } else if (status == 0) {
            // Failed.
            dispatchEvent(AdobePassEvent.EVENT_INIT_FAILED, null);

        } else {
            AnvtLog.e(TAG, "Unknown state for adobe pass!");
        }
    }
    /**
     * Notify state of authentication.
     */
    @Override
    protected void onAuthenticationStatus(Bundle data) {
        // Every branch clears loginRequested, so EVENT_LOGIN_SUCCESS follows EVENT_AUTHENTICATED
        // only for the authentication started by login().
        int status = data.getInt("status");
        if (status == 1) {
            // A success here does not complete pending CHECK_AUTHN requests; onProviderSelected
            // completes them with success, while the status 0 branch below completes them with
            // failure.
            accessEnabler.getSelectedProvider();
            dispatchEvent(AdobePassEvent.EVENT_AUTHENTICATED, data);
            if (loginRequested) {
                dispatchEvent(AdobePassEvent.EVENT_LOGIN_SUCCESS, data);
            }
            loginRequested = false;

        } else if (status == 0) {
            notifyPendingRequest(data, false, RequestType.CHECK_AUTHN);
            dispatchEvent(AdobePassEvent.EVENT_NOT_AUTHENTICATED, data);
            loginRequested = false;
        } else {
            loginRequested = false;
            AnvtLog.e(TAG, "Unknown state!");
        }
    }

    /**
     * Notify token retrieved by authorization
     */
    @Override
    protected void onToken(Bundle data) {
        // Completes the oldest open CHECK_AUTHZ request, so a checkAuthorizationSynch caller gets
        // a result whose getToken reads the token key of this bundle.
        notifyPendingRequest(data, true, RequestType.CHECK_AUTHZ);
        dispatchEvent(AdobePassEvent.EVENT_AUTHZ_SUCCESS, data);
    }

    /**
     * Notify failure to retrieve token by authorization
     */
    @Override
    protected void onTokenRequestFailed(Bundle data) {
        // Completes the same request type with success false, so getToken on that result returns
        // null.
        notifyPendingRequest(data, false, RequestType.CHECK_AUTHZ);
        dispatchEvent(AdobePassEvent.EVENT_AUTHZ_FAIL, data);
    }

    /**
     * Notify selection of MVPD id
     */
    @Override
    protected void onProviderSelected(Bundle data) {
        // This is where CHECK_AUTHN succeeds for sync callers; SyncResult.getMvpdId reads mvpd_id
        // from this bundle.
        notifyPendingRequest(data, true, RequestType.CHECK_AUTHN);
        dispatchEvent(AdobePassEvent.EVENT_MVPD_ID, data);
    }

    /**
     * Notify adobe pass sdk requesting to provide mvpd Id
     */
    @Override
    protected void onProviderDialog(Bundle data) {
        // AccessEnabler requests mvpd_id, possibly by showing UI to prompt for one
        if (pendingSilentLoginMvpd != null) {
            // A parked silent-login MVPD answers the dialog without UI and is then cleared, so
            // each setSelectedMVPDID call answers one dialog at most.
            AnvtLog.d(TAG, "Trying to perform silent login for " + pendingSilentLoginMvpd);
            accessEnabler.setSelectedProvider(pendingSilentLoginMvpd);
            pendingSilentLoginMvpd = null;
        } else {
            dispatchEvent(AdobePassEvent.EVENT_NEED_MVPD_PICKER, data);
        }
    }

    /**
     *  Notify state of activity flow.
     */
    @Override
    protected void onNavigateToUrl(Bundle data) {
        String url = data.getString("url");
        AnvtLog.d(TAG, "navigate url: " + url);
        if (url != null) {
            // indexOf > 0 needs the path to appear after the first character, so a URL that starts
            // with it does not match.
            if (url.indexOf("/authenticate/saml") > 0) {
                // Linked channel flow
                dispatchEvent(AdobePassEvent.EVENT_NEED_LOGIN_ACTIVITY, data);
            } else if (url.indexOf("/logout") > 0) {
                // Start a WebView in the background to scrape the logout URL, and invoke it without
                // having to have the browser invoked.
                Context m_context = contextRef.get();
                // contextRef may have been cleared; without a Context no WebView can be made, so
                // the logout URL is not loaded.
                if (m_context == null) {
                    AnvtLog.e(TAG, "Context set to null");
                    return;
                }

                // The WebView is never attached to a layout and stays invisible; JavaScript and
                // automatic window opening are enabled so scripts on the logout page can run.
                WebView webview = new WebView(m_context);
                webview.setWebViewClient(webViewClient);
                webview.setVisibility(View.INVISIBLE);
                WebSettings settings = webview.getSettings();

                settings.setSaveFormData(false);
                settings.setSavePassword(false);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);

                com.adobe.adobepass.accessenabler.utils.Log.d(TAG, "Loading: " + url);
                webview.loadUrl(url);
            } else if (url.equalsIgnoreCase(AccessEnabler.ADOBEPASS_REDIRECT_URL)) {
                // Only a LOGOUT started by logout() turns the redirect into EVENT_LOGGED_OUT.
                if (pendingAction == LoginAction.LOGOUT){
                    dispatchEvent(AdobePassEvent.EVENT_LOGGED_OUT, null);
                } else if (pendingAction == LoginAction.LOGIN){
                    // DO nothing?
                    AnvtLog.d(TAG, "logged in?");
                }
                // Cleared in every case so a later redirect does not repeat the logout event.
                pendingAction = null;
            } else {
                AnvtLog.e(TAG, "Unhandled navigate request from adobepass: "+url);
            }
        }
    }

    @Override
    protected void onTrackingData(Bundle data) {
        // passguid gets its own event carrying only that key, and the full tracking bundle is
        // forwarded afterward in either case.
        if (data.containsKey("passguid")) {
            Bundle temp = new Bundle();
            temp.putString("passguid", data.getString("passguid"));
            dispatchEvent(AdobePassEvent.EVENT_PASS_GUID, temp);
        }
        dispatchEvent(AdobePassEvent.EVENT_SENDING_TRACKING_DATA, data);
    }

    /**
     * Notify user metadata from sdk.
     */
    @Override
    protected void onMetadataStatus(Bundle data) {
        Bundle result_bundle = new Bundle();
        MetadataKey k = (MetadataKey)data.getSerializable("key");
        // The key type picks the branch: 0 is the authentication TTL requested by
        // getMetadataAuthNTTL, 3 is user metadata requested by getMetadata and
        // getUserMetadataSync; 1, 2 and other values send no event.
        int k_type = k.getKey();
        MetadataStatus mr = (MetadataStatus)data.getSerializable("result");
        String md_val_str = null;
        Object md_obj = null;

        switch (k_type) {
            case 0:
                // Authentication TTL
                if ( (mr != null) && (mr.toString() != null) ) {
                    String ttl_str = mr.toString();
                    // The TTL text is parsed with this pattern in the zone it names, and the
                    // expiry goes out as epoch milliseconds under expire; text that does not match
                    // sends EVENT_ERROR_AUTHN_METADATA with a reason instead.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT' Z");
                    try {
                        Date expires = sdf.parse(ttl_str);
                        long exp_val = expires.getTime();
                        result_bundle.putLong("expire", exp_val);
                        dispatchEvent(AdobePassEvent.EVENT_NEW_AUTHN_METADATA, result_bundle);
                    } catch (ParseException e) {
                        result_bundle.putString("reason", "Unable to parse date");
                        dispatchEvent(AdobePassEvent.EVENT_ERROR_AUTHN_METADATA, result_bundle);
                    }
                } else {
                    result_bundle.putString("reason", "Result is null");
                    dispatchEvent(AdobePassEvent.EVENT_ERROR_AUTHN_METADATA, result_bundle);
                }
                break;
            case 1:
    			break;
            case 2:
                break;
            case 3:
                // User metadata
                String metadataName = k.getArgument("user_metadata_name");
                md_val_str = null;
                md_obj = null;
                // md_obj holds the raw result; md_val_str is set only when the result is flagged
                // encrypted and the signer decrypts it, otherwise it stays null and the raw value
                // is used.
                if ( (mr != null) && (mr.getUserMetadataResult() != null) ) {
                    boolean is_encrypt = mr.isEncrypted();
                    md_obj = mr.getUserMetadataResult();
                    if (is_encrypt){
                        try {
                            md_val_str = signer.decrypt((String)md_obj);
                        } catch (AccessEnablerException e) {
                            AnvtLog.e(TAG, "Unable to decode encrypted adobe metadata: " + e.getMessage());
                        }
                    }
                }
                // maxRating always uses the raw result, even when it is flagged encrypted.
                if (metadataName.equals("maxRating")){
                    if (md_obj != null){
                        String maxRating = md_obj.toString();
                        result_bundle.putString("tag", "maxRating");
                        result_bundle.putString("maxRating", maxRating);
                    }
                } else if (metadataName.equals("zip")){
                    if (md_val_str != null){
                        // Everything but digits and dots is stripped from decrypted text, so
                        // 12345-6789 becomes 123456789.
                        String zipCode = md_val_str.replaceAll("[^\\d.]", "");
                        AnvtLog.d(TAG, "Zip: " + zipCode);
                        result_bundle.putString("tag", "zip");
                        result_bundle.putString("zip", zipCode);
                    } else if (md_obj != null){
                        // Unencrypted zip values are passed through unchanged.
                        String zipCode = md_obj.toString();
                        AnvtLog.d(TAG, "Zip: "+zipCode);
                        result_bundle.putString("tag", "zip");
                        result_bundle.putString("zip", zipCode);
                    }
                } else if (metadataName.equals("encryptedZip")){
                    // Unlike zip, encryptedZip always sets the tag and zip keys, with an empty
                    // string when there was no result.
                    String zipCode = "";
                    if (md_val_str != null){
                        zipCode = md_val_str.replaceAll("[^\\d.]", "");
                    } else if (md_obj != null){
                        zipCode = md_obj.toString();
                    }
                    AnvtLog.d(TAG, "Zip: "+zipCode);
                    result_bundle.putString("tag", "zip");
                    result_bundle.putString("zip", zipCode);
                }

                // The oldest GET_USER_METADATA waiter is completed with success even when no key
                // was filled, so getZip or getMaxRating can return null on a successful result.
                notifyPendingRequest(result_bundle, true, RequestType.GET_USER_METADATA);
                dispatchEvent(AdobePassEvent.EVENT_NEW_METADATA, result_bundle);
                break;

            default:
                break;
        }
    }

    /**
     * Returns a list of preauthorized resources(stations).
     */
    @Override
    protected void onPreauthorizedResources(Bundle data) {
        // Listeners get the resources under the key list, while a getPreflightSync waiter receives
        // the original bundle with the same list under resources.
        ArrayList<String> tmp = data.getStringArrayList("resources");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", tmp);
        notifyPendingRequest(data, true, RequestType.PREFLIGHT);
        dispatchEvent(AdobePassEvent.EVENT_LIST_AUTHORIZED_PREFLIGHT, bundle);
    }

    /**
     * Check if it is authenticated.
     *
     * @see #login()
     * @see AdobePassEvent#EVENT_AUTHENTICATED
     * @see AdobePassEvent#EVENT_NOT_AUTHENTICATED
     */
    public boolean checkAuthenticated() {
        // Returns before the answer exists; the outcome arrives as EVENT_AUTHENTICATED or
        // EVENT_NOT_AUTHENTICATED through onAuthenticationStatus.
        if (!active) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Adobe manager is not initialized.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, bundle);
            return false;
        }
        accessEnabler.checkAuthentication();
        return true;
    }

    /**
     * Gets authentication TTL.
     * @return true: Call has been made to sdk successfully, false: otherwise
     * @see AdobePassEvent#EVENT_NEW_AUTHN_METADATA
     * @see AdobePassEvent#EVENT_ERROR_AUTHN_METADATA
     */
    public boolean getMetadataAuthNTTL(String mvpdID){
        // The MVPD ID is sent as the resource_id argument; there is no active check, and the
        // answer arrives in the key type 0 branch of onMetadataStatus.
        MetadataKey get_key = new MetadataKey(0);
        get_key.addArgument(new SerializableNameValuePair("resource_id", mvpdID));
        accessEnabler.getMetadata(get_key);
        return true;
    }

    /**
     * Gets user metadata.
     * @param user_metadataName Name of metadata, e.g. "maxRating" or "zip"
     * @return true: Call has been made to Sdk successfully, false: otherwise
     * @see AdobePassEvent#EVENT_NEW_METADATA
     */
    public boolean getMetadata(String user_metadataName) {
        if (user_metadataName != null){
            // The single name is wrapped in an array and added as a user_metadata_name argument; a
            // null name sends nothing and returns false.
            String[] user_metadataNames = { user_metadataName };
            MetadataKey get_key = new MetadataKey(3);
            for (String md : user_metadataNames){
                get_key.addArgument(new SerializableNameValuePair("user_metadata_name", md));
            }
            accessEnabler.getMetadata(get_key);
            return true;
        }
        return false;
    }

    /**
     *
     * Signing up or signing in.
     *
     * The listener may be notified with EVENT_NEED_MVPD_PICKER, after which
     * the selected MVPD is passed to {@link #setSelectedMVPD(Mvpd)}.
     *
     * @see #setSelectedMVPD(Mvpd)
     * @see AdobePassEvent#EVENT_LOGIN_SUCCESS
     *
     * @return true: The authentication is initiated, false: the manager is not initialized.
     */
    public boolean login() {
        if (!active) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Either session has not initiated or the user is already logged in.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, bundle);
            return false;
        } else {
            // loginRequested is set before the call so the authentication status that follows also
            // dispatches EVENT_LOGIN_SUCCESS.
            loginRequested = true;
            accessEnabler.getAuthentication();
            return true;
        }
    }

    /**
     * Passes the MVPD picked by the user, or null when the picker is canceled.
     *
     * @see #login()
     */
    public void setSelectedMVPD(Mvpd mvpd) {

        // A null MVPD is passed on as null to end the pending selection, and clears loginRequested
        // so no login success event follows.
        if (mvpd != null) {
            accessEnabler.setSelectedProvider(mvpd.getId());
            AnvtLog.d(TAG, "Selected MVPD: " + mvpd);
        } else {
            loginRequested = false;
            AnvtLog.d(TAG, "Selected MVPD: CANCELED");
            accessEnabler.setSelectedProvider(null);
        }
    }

    /**
     * Method used for Temporary Passes
     */
    public void setSelectedMVPDID(String mvpdId) {
        // With no login in progress the ID is parked in pendingSilentLoginMvpd and authentication
        // is started, and onProviderDialog answers the next provider request with it. During a
        // login, or for a null ID, the value goes straight to setSelectedProvider.
        if (!loginRequested && mvpdId != null) {
            pendingSilentLoginMvpd = mvpdId;
            AnvtLog.d(TAG, "Invoking silent login for "+mvpdId);
            // we need to call getAuthentication to cause adobe sdk to request the mvpdId
            accessEnabler.getAuthentication();
        } else {
            accessEnabler.setSelectedProvider(mvpdId);
            AnvtLog.d(TAG, "Selected MVPD: " + mvpdId);
        }
    }

    /**
     * Prompts adobe sdk to fetch ACCESS_TOKEN.
     * @return true: Request made, false: not initialized.
     */
    public boolean getAuthenticationToken() {
        if (!active) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Adobe pass is not initialized.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, bundle);
            return false;
        } else {
            accessEnabler.getAuthenticationToken();
            return true;
        }
    }

	/**
	 * Logs the current user out from the jalvilix-linked account.
	 *
	 * @return true: if the operation initiates successfully, false: otherwise.
	 */
    public boolean logout() {
        if (!active) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Adobe pass is not initialized.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, bundle);
            return false;
        } else {
            // pendingAction is set before calling logout so the redirect seen in onNavigateToUrl
            // is recognized as the end of this logout.
            pendingAction = LoginAction.LOGOUT;
            accessEnabler.logout();
            return true;
        }
    }

    /**
     * Retrieves mvpd Id
     * @return true if the request is made, false if not initialized.
     */
    public boolean getMvpdID() {
        if (!active) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "User is not athenticated yet.");
            dispatchEvent(AdobePassEvent.EVENT_ERROR, bundle);
            return false;
        } else {
            // The ID arrives later through onProviderSelected as EVENT_MVPD_ID.
            accessEnabler.getSelectedProvider();
            return true;
        }
    }

    public boolean checkAuthorized(String resourceID) {
		// Always returns true without checking active; the outcome is reported asynchronously.
		AnvtLog.d(TAG, "getAuthorization for channel:"+ resourceID);
        accessEnabler.getAuthorization(resourceID);
		return true;
	}

	/**
	 * Gets whitelisted MVPD list.
     * @return Copy of the whitelist.
	 */
    public ArrayList getWhitelistedMvpds() {
        // Returns a new list, so changes by the caller do not reach the manager's whitelist.
        ArrayList id_list = new ArrayList();
        id_list.addAll(whitelist);
        return id_list;
    }

    /**
     * Background request for pre authorized resources.
     * Results will be returned in event
     * {@link AdobePassEvent#EVENT_LIST_AUTHORIZED_PREFLIGHT}. Successful
     * operation will send back list of preflight tokens (video ids).
     * @param preflightTokens Preauth tokens
     * @return true when the pre-flight is scheduled successfully, otherwise
     *         false to indicate failure to find token.
     */
    public boolean checkPreflight(String[] preflightTokens) {
        // A null or empty array sends nothing and returns false.
        if ( (null == preflightTokens) || (0 == preflightTokens.length)) {
            return false;
        }
        ArrayList<String> channels = new ArrayList<String>(Arrays.asList(preflightTokens));
        accessEnabler.checkPreauthorizedResources(channels);
        return true;
    }

    protected boolean dispatchEvent(AdobePassEvent event, Bundle bundle) {
        // Returns the listener's answer; with no listener the event is only logged and true is
        // returned.
        if (listener != null) {
            return listener.onEvent(event, bundle);
        } else {
            AnvtLog.d(TAG, "Request completed after the application is closed? " + event);
        }
        return true;
    }

	public SyncResult checkAuthentionSynch(){
		// The request is queued before checkAuthenticated fires, so a callback that comes at once
		// already finds it. Null means not active, paused or no answer within 4.8 seconds; success
		// comes from onProviderSelected and failure from onAuthenticationStatus.
		SyncResult result = null;
		if (active && !paused) {
			PendingRequest pr = new PendingRequest(RequestType.CHECK_AUTHN);
			synchronized (pendingRequests) {
				if (!pendingRequests.offer(pr)) {
					return null;
				}
			}
			// call authenticate to start sync request.
			checkAuthenticated();
			result = awaitResult(pr);
		} else {
			AnvtLog.e(TAG, "checkAuthentionSynch() called before being ready?");
		}
		return result;
	}

    public SyncResult checkAuthorizationSynch(String channel) {
        // Completed by onToken or onTokenRequestFailed, which both use the CHECK_AUTHZ type; null
        // means not ready, paused, or no answer within 4.8 seconds.
        SyncResult result = null;
        if (active && !paused) {
            AnvtLog.d(TAG, "getAuthorization synchronously for channel:" + channel);
            PendingRequest pr = new PendingRequest(RequestType.CHECK_AUTHZ);
            synchronized (pendingRequests) {
                pendingRequests.offer(pr);
            }
			accessEnabler.checkAuthorization(channel);
            result = awaitResult(pr);
        } else {
            AnvtLog.e(TAG, "checkAuthorizationSynch() called before being ready?");
        }
        return result;
    }

    /**
     * Gets user metadata synchronously.
     */
    public SyncResult getUserMetadataSync(String md){
        // A null name returns null without queuing anything.
        SyncResult result = null;
        if (active && !paused) {
            AnvtLog.d(TAG, "getMetaData synchronously for user metaData:"+md);
            PendingRequest pr = new PendingRequest(RequestType.GET_USER_METADATA);
            if (md != null){
                synchronized (pendingRequests) {
                    pendingRequests.offer(pr);
                }
                MetadataKey get_key = new MetadataKey(3);
                String[] md_arr = { md };
                for (Object md_obj : md_arr){
                    get_key.addArgument(new SerializableNameValuePair("user_metadata_name", (String)md_obj));
                }
                accessEnabler.getMetadata(get_key);
                result = awaitResult(pr);
            }
        } else {
            AnvtLog.e(TAG, "getUserMetadataSync() called before being ready?");
        }
        return result;
    }

	/**
	 * Synchronous call to {@link #checkPreflight(String[])}. The call blocks
	 * until it receives response from underneath package.
	 *
	 * @param tokens
	 *            List of tokens
	 * @return null: when no response arrives within 4.8 seconds or the
	 *         manager is not ready. Otherwise, the result of the preflight
	 *         request.
	 * @see #checkPreflight(String[])
	 */
    public SyncResult getPreflightSync(String[] tokens){
		// There is no active or paused check here, but awaitResult returns null in those states.
		// An empty array is still sent, unlike in checkPreflight.
		if (tokens == null) return null;
		SyncResult result = null;
		AnvtLog.d(TAG, "getPreflightSync for lisr:"+ tokens.length);
		PendingRequest pr = new PendingRequest(RequestType.PREFLIGHT);
		synchronized (pendingRequests){
			pendingRequests.offer(pr);
		}
		ArrayList<String> channels = new ArrayList<String>(Arrays.asList(tokens));
		accessEnabler.checkPreauthorizedResources(channels);
		result = awaitResult(pr);
		return result;
	}

    /**
     * Notify pending request.
     * @param data Result data
     * @param result Whether the result is positive
     * @param state Request Type.
     */
    private void notifyPendingRequest(Bundle data, boolean result, RequestType state){
        // Only the oldest pending request of the matching type without a result is completed (FIFO through the
        // LinkedList). For example, two queued CHECK_AUTHZ requests need two
        // onToken/onTokenRequestFailed callbacks.
        synchronized (pendingRequests) {
            Iterator iter = pendingRequests.iterator();
            while (iter.hasNext()) {
                PendingRequest pr = (PendingRequest)iter.next();
                // Requests that already hold a result are skipped, so a callback does not
                // overwrite an answer its waiter has not collected yet.
                if (pr.getRequestType() == state && pr.getResult() == null){
                    // Object.notify needs pr's monitor, which is also the lock awaitResult holds
                    // while deciding to wait.
                    synchronized (pr) {
                        pr.setResult(data, result);
                        pr.notify();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holds one completed request; each getter returns null unless success is true and the key is
     * present, so a canceled request, with an empty bundle and success false, yields null
     * everywhere.
     */
    public class SyncResult {
        private Bundle bundle;
        private boolean success;

        private SyncResult(boolean result, Bundle bundle){
            this.bundle = bundle;
            this.success = result;
        }

        public Bundle getBundle(){
            return bundle;
        }

        public boolean isSuccess(){
            return success;
        }

        public String getMvpdId(){
            return success && bundle.containsKey("mvpd_id") ? bundle.getString("mvpd_id") : null;
        }

        public String getToken(){
            return success && bundle.containsKey("token") ? bundle.getString("token") : null;
        }

        public String getMaxRating() {
            return success && bundle.containsKey("maxRating") ? bundle.getString("maxRating") : null;
        }

        public String getZip() {
            return success && bundle.containsKey("zip") ? bundle.getString("zip") : null;
        }


    }

    /**
     * Matches waiters to callbacks: CHECK_AUTHN is completed by onProviderSelected and
     * onAuthenticationStatus, CHECK_AUTHZ by onToken and onTokenRequestFailed, GET_USER_METADATA
     * by onMetadataStatus, PREFLIGHT by onPreauthorizedResources.
     */
    private enum RequestType {
        CHECK_AUTHN,
        CHECK_AUTHZ,
        GET_USER_METADATA,
        PREFLIGHT
    }

    /**
     * A null result means still waiting, which notifyPendingRequest uses to find the oldest open
     * request of a type. Getter and setter lock the request itself, the same monitor awaitResult
     * waits on.
     */
    private class PendingRequest {
        private final RequestType requestType;
        private AdobePassManager.SyncResult result;

        public PendingRequest(RequestType state){
            requestType = state;
        }
        public RequestType getRequestType() {
            return requestType;
        }
        public synchronized SyncResult getResult() {
            return result;
        }
        public synchronized void setResult(Bundle bundle, boolean result) {
            this.result = new SyncResult(result, bundle);
        }
    }

	private enum LoginAction {
		LOGIN, LOGOUT
	}

    public void onPause() {
        // paused is set before canceling so no new sync call starts waiting while the queued ones
        // are being woken.
        paused = true;
        cancelPendingRequests();
    }

    public void onResume() {
        paused = false;
    }

    /**
     * Every queued request, open or not, gets an empty bundle with success false, and its waiter
     * wakes at once instead of sleeping out the timeout. Entries stay queued here; each waiter
     * removes its own in awaitResult.
     */
    private void cancelPendingRequests(){
        synchronized (pendingRequests) {
            Iterator iter = pendingRequests.iterator();
            while (iter.hasNext()) {
                PendingRequest pr = (PendingRequest) iter.next();
                synchronized (pr) {
                    pr.setResult(new Bundle(), false);
                    pr.notify();
                }
            }
        }
    }

    /**
     * The method is synchronized on the manager, so only one caller waits at a time and other sync
     * callers block on entry; wait releases only pr's monitor, not the manager's.
     */
    private synchronized SyncResult awaitResult(PendingRequest pr){
        try {
            synchronized (pr) {
                // Checked under pr's lock so a pause between queuing and waiting returns null
                // instead of waiting.
                if (!active || paused) {
                    return null;
                }
                // Without a notify this returns after 4800 ms, getResult is still null, and the
                // caller sees null.
                pr.wait(4800); // 4.8 seconds for timeout
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Removed whether answered, timed out or interrupted, so the queue does not keep finished
        // entries.
        synchronized(pendingRequests){
            pendingRequests.remove(pr);
        }
        return pr.getResult();
    }

    /**
     * Handles command from Jalvilix data provider.
     */
    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle bundle){
        boolean handled;
        // Without a preferred MVPD the picker activity starts with the MVPD data; with one, that
        // MVPD is selected directly and no UI is shown. FLAG_ACTIVITY_NEW_TASK is needed because
        // the Context may not be an Activity.
        if (event == JalvilixGlobals.DataEvent.ADOBEPASS_MVPD_PICKER_NEEDED) {
            if (preferredMvpd == null) {
                Context m_context = contextRef.get();
                if (m_context == null) {
                    AnvtLog.e(TAG, "Context set to null");
                    return false;
                }
                Intent i = new Intent(m_context, MvpdPickerActivity.class);
                i.putExtra("mvpd_bundled_data", bundle);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_context.startActivity(i);
            } else {
                accessEnabler.setSelectedProvider(preferredMvpd);
            }
            handled = true;
        } else if (event == JalvilixGlobals.DataEvent.ADOBEPASS_LOGIN_VIEW_NEEDED) {
            // Start activity to show login view.
            Context m_context = contextRef.get();
            if (m_context == null) {
                AnvtLog.e(TAG, "Context set to null");
                return false;
            }
            // The login activity receives only the url from the bundle, and this branch reports
            // the event as not handled.
            Intent i = new Intent(m_context, MvpdLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("url", bundle.getString("url"));
            m_context.startActivity(i);
            handled = false;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
	public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle bundle){
        boolean handled = false;
        if (event == SdkConstants.InternalEvent.HANDLE_ADOBE_COMMAND) {
            // Any non-null command counts as handled, even one that matches no branch;
            // loginTempPass and setSelectedMVPD both read mvpdId from commandExtra and go through
            // setSelectedMVPDID, whose result depends on whether a login is in progress.
            String command = bundle.getString("command");
            if (command != null) {
                if (command.equalsIgnoreCase("checkAuthN")) {
                    checkAuthenticated();
                } else if (command.equalsIgnoreCase("login")) {
                    login();
                } else if (command.equalsIgnoreCase("loginTempPass")) {
                    // loginTempPass
                    Bundle extra = bundle.getBundle("commandExtra");
                    String mvpdID = extra.getString("mvpdId");
                    setSelectedMVPDID(mvpdID);
                } else if (command.equalsIgnoreCase("logout")) {
                    logout();
                } else if (command.equalsIgnoreCase("setSelectedMVPD")) {
                    Bundle extra = bundle.getBundle("commandExtra");
                    String mvpdID = extra.getString("mvpdId");
                    setSelectedMVPDID(mvpdID);
                }
                handled =  true;
            }
        }
		return handled;
	}

    private void publishAuthState() {
        // Blocks up to 4.8 seconds; a null or failed result is reported as not authenticated with
        // an empty MVPD ID.
        AdobePassManager.SyncResult result = checkAuthentionSynch();
        Bundle bundle = new Bundle();
        if (result != null && result.isSuccess()) {
            bundle.putBoolean("authenticated", true);
            bundle.putString("mvpdID", result.getMvpdId());
        } else {
            bundle.putBoolean("authenticated", false);
            bundle.putString("mvpdID", "");
        }
    }
}
