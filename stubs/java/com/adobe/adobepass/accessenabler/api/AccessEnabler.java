// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.api.AccessEnabler (the AccessEnabler
// SDK is not served by any registry): the TV-provider sign-in and entitlement service, answering
// through the delegate as the SDK does, with a short provider list. Nobody is signed in and
// nothing is authorised unless a test signs a user in with signInForTest; picking a provider only
// leads to the provider's login page, which has no service behind it here.
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.provider.Settings;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessEnabler {

    /** Where the provider's login and logout pages end. */
    public static final String ADOBEPASS_REDIRECT_URL = "adobepass://android.app";

    public static final int ACCESS_ENABLER_STATUS_SUCCESS = 1;
    public static final int ACCESS_ENABLER_STATUS_ERROR = 0;
    public static final String USER_NOT_AUTHENTICATED_ERROR = "User Not Authenticated Error";
    public static final String USER_NOT_AUTHORIZED_ERROR = "User Not Authorized Error";
    public static final String PROVIDER_NOT_SELECTED_ERROR = "Provider not Selected Error";
    public static final String GENERIC_AUTHENTICATION_ERROR = "Generic Authentication Error";

    /**
     * A fixed list of five providers, where the SDK gets the providers configured for the
     * requestor from the Adobe Pass service.
     */
    private static final List<Mvpd> PROVIDERS = Collections.unmodifiableList(Arrays.asList(
            new Mvpd("ATT", "AT&T U-verse"),
            new Mvpd("Charter", "Spectrum"),
            new Mvpd("Comcast_SSO", "XFINITY"),
            new Mvpd("Dish", "DISH"),
            new Mvpd("Verizon", "Verizon Fios")));

    /**
     * Every session lasts a fixed 24 hours; in the SDK the authentication lifetime comes from the
     * service.
     */
    private static final long SESSION_TTL_MS = 24L * 60 * 60 * 1000;
    private static final Pattern RSS_TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    /** A signed-in user, as the service holds it. */
    private static final class Session {
        final Mvpd mvpd;
        final String userGuid = UUID.randomUUID().toString();
        final Set<String> authorizedResources;
        final Map<String, String> userMetadata = new HashMap<>();
        final long expiresMs = System.currentTimeMillis() + SESSION_TTL_MS;

        Session(Mvpd mvpd, Set<String> authorizedResources) {
            this.mvpd = mvpd;
            this.authorizedResources = authorizedResources;
        }
    }

    /**
     * One static in-memory session, shared by every instance, where the SDK keeps the tokens it
     * gets from the Adobe Pass servers.
     */
    private static Session session;

    public static final class Factory {
        private Factory() {
        }

        public static AccessEnabler getInstance(Context context) throws AccessEnablerException {
            if (context == null) {
                throw new AccessEnablerException("A context is needed");
            }
            return new AccessEnabler(context.getApplicationContext());
        }
    }

    private final Context context;
    private IAccessEnablerDelegate delegate;
    private String requestorId;
    private String serviceProviderUrl;

    private AccessEnabler(Context context) {
        this.context = context;
    }

    /**
     * Test hook: signs a user of the provider in, entitled to the given resource ids (a resource
     * given as MRSS is entitled by its channel title). Nothing else ever signs a user in.
     */
    public static synchronized void signInForTest(String mvpdId, String... authorizedResourceIds) {
        Mvpd mvpd = findProvider(mvpdId);
        if (mvpd == null) {
            throw new IllegalArgumentException("Unknown provider " + mvpdId);
        }
        session = new Session(mvpd, new HashSet<>(Arrays.asList(authorizedResourceIds)));
    }

    /** Test hook: gives the signed-in user a user metadata value (e.g. "zip", "maxRating"). */
    public static synchronized void setUserMetadataForTest(String name, String value) {
        if (session == null) {
            throw new IllegalStateException("No user is signed in");
        }
        session.userMetadata.put(name, value);
    }

    /** Test hook: signs the user out. */
    public static synchronized void signOutForTest() {
        session = null;
    }

    private static Mvpd findProvider(String mvpdId) {
        for (Mvpd mvpd : PROVIDERS) {
            if (mvpd.getId().equals(mvpdId)) {
                return mvpd;
            }
        }
        return null;
    }

    /** The signed-in session, once the requestor is set and while it has not expired. */
    private Session currentSession() {
        synchronized (AccessEnabler.class) {
            if (session != null && session.expiresMs <= System.currentTimeMillis()) {
                session = null;
            }
            return requestorId == null ? null : session;
        }
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> urls) {
        boolean ok = requestorId != null && !requestorId.isEmpty()
                && signedRequestorId != null && !signedRequestorId.isEmpty()
                && urls != null && !urls.isEmpty() && urls.get(0) != null;
        if (ok) {
            this.requestorId = requestorId;
            this.serviceProviderUrl = urls.get(0);
        }
        if (delegate != null) {
            delegate.setRequestorComplete(ok ? ACCESS_ENABLER_STATUS_SUCCESS : ACCESS_ENABLER_STATUS_ERROR);
        }
    }

    public void checkAuthentication() {
        reportAuthentication();
    }

    /** Signed in: status 1. Otherwise the provider list, for the app to let the user pick one. */
    public void getAuthentication() {
        if (delegate == null) {
            return;
        }
        if (currentSession() != null) {
            reportAuthentication();
        } else if (requestorId == null) {
            delegate.setAuthenticationStatus(0, GENERIC_AUTHENTICATION_ERROR);
        } else {
            delegate.displayProviderDialog(new ArrayList<>(PROVIDERS));
        }
    }

    public void getAuthenticationToken() {
        reportAuthentication();
    }

    /** A picked provider leads to its login page; null (or an unknown id) ends the sign-in. */
    public void setSelectedProvider(String mvpdId) {
        if (delegate == null) {
            return;
        }
        Mvpd mvpd = mvpdId == null ? null : findProvider(mvpdId);
        if (mvpd == null || requestorId == null) {
            delegate.setAuthenticationStatus(0, mvpdId == null ? PROVIDER_NOT_SELECTED_ERROR : GENERIC_AUTHENTICATION_ERROR);
            return;
        }
        delegate.sendTrackingData(new Event(Event.EVENT_MVPD_SELECTION), new ArrayList<>(Collections.singletonList(mvpd.getId())));
        delegate.navigateToUrl(serviceProviderUrl + "/authenticate/saml?requestor_id=" + encode(requestorId)
                + "&mso_id=" + encode(mvpd.getId()) + "&redirect_url=" + encode(ADOBEPASS_REDIRECT_URL));
    }

    /** The provider of the signed-in user, or null. */
    public void getSelectedProvider() {
        Session current = currentSession();
        if (delegate != null) {
            delegate.selectedProvider(current == null ? null : current.mvpd);
        }
    }

    public void checkAuthorization(String resourceId) {
        authorize(resourceId);
    }

    public void getAuthorization(String resourceId) {
        authorize(resourceId);
    }

    public void checkPreauthorizedResources(ArrayList<String> resources) {
        ArrayList<String> authorized = new ArrayList<>();
        Session current = currentSession();
        if (current != null && resources != null) {
            for (String resource : resources) {
                if (current.authorizedResources.contains(resourceName(resource))) {
                    authorized.add(resource);
                }
            }
        }
        if (delegate != null) {
            delegate.preauthorizedResources(authorized);
        }
    }

    /** The metadata for the key; null when it needs a signed-in (or authorised) user and there is none. */
    public void getMetadata(MetadataKey key) {
        Session current = currentSession();
        MetadataStatus status = null;
        switch (key.getKey()) {
            case MetadataKey.METADATA_KEY_TTL_AUTHN:
                if (current != null) {
                    status = new MetadataStatus(formatExpiry(current.expiresMs), null, false);
                }
                break;
            case MetadataKey.METADATA_KEY_TTL_AUTHZ:
                String resource = key.getArgument("resource_id");
                if (current != null && resource != null && current.authorizedResources.contains(resourceName(resource))) {
                    status = new MetadataStatus(formatExpiry(current.expiresMs), null, false);
                }
                break;
            case MetadataKey.METADATA_KEY_DEVICE_ID:
                status = new MetadataStatus(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), null, false);
                break;
            case MetadataKey.METADATA_KEY_USER_META:
                String name = key.getArgument("user_metadata_name");
                String value = current == null || name == null ? null : current.userMetadata.get(name);
                if (value != null) {
                    status = new MetadataStatus(null, value, false);
                }
                break;
            default:
                break;
        }
        if (delegate != null) {
            delegate.setMetadataStatus(key, status);
        }
    }

    /** Ends the session; the provider's logout page has no service here, so it ends at the redirect URL. */
    public void logout() {
        synchronized (AccessEnabler.class) {
            session = null;
        }
        if (delegate != null) {
            delegate.navigateToUrl(ADOBEPASS_REDIRECT_URL);
        }
    }

    private void reportAuthentication() {
        if (delegate == null) {
            return;
        }
        Session current = currentSession();
        if (current != null) {
            delegate.setAuthenticationStatus(1, null);
            delegate.sendTrackingData(new Event(Event.EVENT_AUTHN_DETECTION), new ArrayList<>(Arrays.asList(
                    "true", current.mvpd.getId(), current.userGuid, "true")));
        } else {
            delegate.setAuthenticationStatus(0, USER_NOT_AUTHENTICATED_ERROR);
            delegate.sendTrackingData(new Event(Event.EVENT_AUTHN_DETECTION), new ArrayList<>(Collections.singletonList("false")));
        }
    }

    private void authorize(String resource) {
        if (delegate == null) {
            return;
        }
        Session current = currentSession();
        if (current == null) {
            delegate.tokenRequestFailed(resource, USER_NOT_AUTHENTICATED_ERROR, "The user is not signed in");
        } else if (resource == null || !current.authorizedResources.contains(resourceName(resource))) {
            delegate.tokenRequestFailed(resource, USER_NOT_AUTHORIZED_ERROR, "The user is not entitled to this resource");
        } else {
            delegate.sendTrackingData(new Event(Event.EVENT_AUTHZ_DETECTION), new ArrayList<>(Arrays.asList(
                    "true", current.mvpd.getId(), current.userGuid, "false")));
            // The token is a random UUID, not the signed short media token the SDK obtains from
            // the service.
            delegate.setToken(UUID.randomUUID().toString(), resource);
        }
    }

    /** The resource id: the channel title of an MRSS resource, else the string itself. */
    private static String resourceName(String resource) {
        // Entitlement here is decided locally by matching the RSS channel title, where the SDK
        // sends the resource to the service for the decision.
        if (resource != null && resource.trim().startsWith("<rss")) {
            Matcher matcher = RSS_TITLE.matcher(resource);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }
        return resource;
    }

    private static String formatExpiry(long timeMs) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT' Z", Locale.US).format(new Date(timeMs));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
