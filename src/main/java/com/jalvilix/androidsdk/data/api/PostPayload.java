/*
 * Builds the JSON body for POST requests to the Jalvilix API by keeping four nested JSONObject
 * sections (api, user, content, ads) inside itself. The nested sections are stored by reference,
 * so refilling them changes what this object prints. Most values are filled in late: toString
 * pulls the current plugin, user-info and auth settings from the JalvilixConfig singleton, makes a
 * new ads section, signs the api section with a fresh nonce and timestamp, and then serializes.
 * Each call to toString therefore changes state and gives a different signature. Setters hold only
 * content keys and auth values until the next serialization.
 */
package com.jalvilix.androidsdk.data.api;

import android.content.Context;
import android.util.SparseArray;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.RandomString;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the JSON fields and values to be used in POST requests to the Jalvilix API
 */
public class PostPayload extends JSONObject {

    private static String logTag = "JalvilixJSON";

    /**
     * Sent as the user "device" field; the constructor changes it to "androidtab" when
     * UtilityFunctions reports a tablet.
     */
    private String deviceType = "android";

    private RandomString   nonceGenerator;
    private ApiPayload     apiPayload;
    private UserPayload    userPayload;
    private ContentPayload contentPayload;
    /**
     * Integer.MIN_VALUE means no offset is set, so that value can't be used as a real offset;
     * hasTimeOffset tests for it.
     */
    private int            timeOffset;

    // region Construction and Cloning

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Sets up the nested sections and stores them under fixed keys. Only "version" is final here;
     * the other sections get their fields when toString runs.
     */
    public PostPayload(Context context) {

        this.apiPayload = new ApiPayload();
        this.userPayload = new UserPayload();
        this.contentPayload = new ContentPayload();
        this.timeOffset = Integer.MIN_VALUE;
        if (UtilityFunctions.isTablet(context)) this.deviceType = "androidtab";
        this.nonceGenerator = new RandomString(30);

        try {
            put("api", this.apiPayload);
            put("user", this.userPayload);
            put("content", this.contentPayload);
            put("version", "3.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private PostPayload(PostPayload p) throws JSONException {

        // Re-parsing this object's own JSON copies plain fields such as "version" and "ads". The
        // section keys are then replaced below by live objects.
        super(p.toString());
        this.timeOffset = p.timeOffset;
        // The nonce generator is shared with the source, not duplicated, so the copy and the
        // source draw from the same generator.
        this.nonceGenerator = p.nonceGenerator;

        this.deviceType = p.deviceType;

        this.apiPayload = new ApiPayload();     // these are updated in the toString method
        this.userPayload = new UserPayload();
        this.contentPayload = new ContentPayload();
        // Only auth values and content values are carried over. Open pixel, Nielsen and comScore
        // values start empty and are refilled from config on the copy's next toString.
        for (AuthParam key : AuthParam.values()) {
            this.userPayload.setAuthValue(key, p.userPayload.getAuthValue(key));
        }
        // Cloning the array keeps later setContentValue calls on either object from affecting the
        // other.
        this.contentPayload.contentValues = p.contentPayload.contentValues.clone();

        put("api", this.apiPayload);
        put("user", this.userPayload);
        put("content", this.contentPayload);
    }

    /**
     * Returns null if the copy constructor throws, so callers must handle a null result.
     */
    public PostPayload copy() {

        this.toString();  // Build up to date fields in userPayload and adPayload

        PostPayload copy = null;
        try {
            copy = new PostPayload(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    // endregion

    // region Public Time Offset method
    public boolean hasTimeOffset()           { return timeOffset != Integer.MIN_VALUE; }
    public void setTimeOffset(int offsetSec) { timeOffset = offsetSec; }
    // endregion

    // region JSONObject override

    /**
     * Overriding the JSONObject toString method gives us a chance to build up any last-minute values
     * from the configuration before producing the string.
     */
    @Override
    public String toString() {

        // A new ads section is built on each call, so ad values always match the plugin config at
        // serialization time and replace the previous "ads" entry.
        AdPayload adPayload = new AdPayload();

        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.freewheel)) {
            for (JalvilixConfig.FWParam param : JalvilixConfig.FWParam.values()) {
                String value = JalvilixConfig.getInstance().freewheel.getParam(param.toString());
                adPayload.putFreewheelValue(param, value);
            }
        }

        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.dfp)) {
            for (JalvilixConfig.DFPParam param : JalvilixConfig.DFPParam.values()) {
                String value = JalvilixConfig.getInstance().dfp.getParam(param.toString());
                adPayload.putDfpValue(param, value); 
            }
        }

        // These user values are stored URL-encoded by the setters and then JSON-escaped again when
        // the user section is built.
        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.openpixel)) {
            for (JalvilixConfig.OpenPixelParam openPixelParam : JalvilixConfig.OpenPixelParam.values()) {
                String value = JalvilixConfig.getInstance().openPixel.getParam(openPixelParam.toString());
                this.userPayload.setOpenPixelValue(openPixelParam, value);
            }
        }

        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.nielsenocr)) {
            for (JalvilixConfig.NielsenOCRParam nielsenOCRParam : JalvilixConfig.NielsenOCRParam.values()) {
                String value = JalvilixConfig.getInstance().nielsenOCR.getParam(nielsenOCRParam.toString());
                this.userPayload.setNielsenValue(nielsenOCRParam, value);
            }
        }

        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.comscorevce)) {
            for (JalvilixConfig.ComscoreVCEParam comscoreVCEParam : JalvilixConfig.ComscoreVCEParam.values()) {
                String value = JalvilixConfig.getInstance().comscoreVCE.getParam(comscoreVCEParam.toString());
                this.userPayload.setComscoreValue(comscoreVCEParam, value);
            }
        }

        // RESOURCE is written to the stored auth values from the Adobe Pass resource_id only when
        // MVPD authorization is enabled and the adobepass plugin is active.
        if (JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd) &&
            JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass))
        {
            this.setAuthValue(PostPayload.AuthParam.RESOURCE, JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.resource_id.toString()));
        }

        adPayload.build();

        try {
            put("ads", adPayload);
        } catch (JSONException e) {
            AnvtLog.e(logTag, "Error putting adJSON into JalvilixPost");
            e.printStackTrace();
        }

        // Stamping gives a new nonce, timestamp and signature on each call, so two toString calls
        // in a row produce different api sections.
        this.apiPayload.stamp();
        if (JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd) &&
            JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass))
        {
            this.setAuthValue(PostPayload.AuthParam.RESOURCE, JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.resource_id.toString()));
        }

        // The user and content sections must be built before super.toString, because the parent
        // serializer reads whatever fields they hold at that moment.
        this.userPayload.build();
        this.contentPayload.build();

        return super.toString();
    }
    // endregion

    // region Getters and Setters

    protected String getAuthValue(AuthParam key) {
        // RESOURCE is always read live from the Adobe Pass config, never from the stored auth
        // values, so setAuthValue(RESOURCE, ...) doesn't change what this getter returns.
        if (key == AuthParam.RESOURCE) {
            return JalvilixConfig.getInstance().adobepass.getParam(JalvilixConfig.AdobeParam.resource_id.toString());
        }
        return this.userPayload.getAuthValue(key);
    }
    protected void setAuthValue(AuthParam key, String val) {
        this.userPayload.setAuthValue(key, val);
    }

    /**
     * Storing a key clears the other keys on the same side of BOUNDARY (see
     * ContentPayload.setValue).
     */
    protected void setContentValue(ContentKey key, String val) { this.contentPayload.setValue(key, val); }
    // endregion

    // region Encapsulated Classes

    // Fields going into the "ads" object in the Jalvilix POST request.
    private class AdPayload extends JSONObject {

        /**
         * These flags become true as soon as any value is put. The constructor puts empty strings
         * for every parameter of an active plugin, so active plugins always produce a section.
         */
        boolean          freewheelEnabled;
        boolean          dfpEnabled;

        /**
         * Keyed by enum ordinal. Each array stays null unless its plugin is active at
         * construction, so put and get are only valid for active plugins.
         */
        SparseArray freewheelValues;
        SparseArray dfpValues;

        private AdPayload() {

            freewheelEnabled = false;
            dfpEnabled = false;

            if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.freewheel)) {
                freewheelValues = new SparseArray();
                for (JalvilixConfig.FWParam param : JalvilixConfig.FWParam.values()) {
                    this.putFreewheelValue(param, "");
                }
            }
            if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.dfp)) {
                dfpValues = new SparseArray();
                for (JalvilixConfig.DFPParam param : JalvilixConfig.DFPParam.values()) {
                    this.putDfpValue(param, "");
                }
            }
        }

        private String getDfpValue(JalvilixConfig.DFPParam param) { return (String) dfpValues.get(param.ordinal()); }
        private String getFreewheelValue(JalvilixConfig.FWParam param) { return (String) freewheelValues.get(param.ordinal()); }

        private void putFreewheelValue(JalvilixConfig.FWParam key, String val) {
            freewheelEnabled = true;
            freewheelValues.put(key.ordinal(), val);
        }

        private void putDfpValue(JalvilixConfig.DFPParam key, String val) {
            dfpEnabled = true;
            dfpValues.put(key.ordinal(), val);
        }

        /**
         * Each parameter name is lowercased with Locale.US to form its JSON key, so the keys don't
         * change with the device locale. An active plugin with no configured values still sends
         * every key with an empty string.
         */
        private void build() {
            JSONObject fwPayload;
            JSONObject dpfPayload;

            try {
                if (freewheelEnabled) {
                    fwPayload = new JSONObject();
                    for (JalvilixConfig.FWParam param : JalvilixConfig.FWParam.values()) {
                        fwPayload.put(param.toString().toLowerCase(Locale.US), getFreewheelValue(param));
                    }
                    this.put("freewheel", fwPayload);
                }

                if (dfpEnabled) {
                    dpfPayload = new JSONObject();
                    for (JalvilixConfig.DFPParam param : JalvilixConfig.DFPParam.values()) {
                        dpfPayload.put(param.toString().toLowerCase(Locale.US), getDfpValue(param));
                    }
                    this.put("dfp", dpfPayload);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }

        }
    }

    // Fields going into the "api" object in the Jalvilix POST request.
    private class ApiPayload extends JSONObject {

        private long timestampSeconds;
        private String nonce;
        private String signature;
        /**
         * If MD5 can't be obtained, this stays null and the exception is only printed.
         */
        private MessageDigest md5Digest;

        public ApiPayload() {
            try {
                md5Digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        /**
         * Treats the bytes as an unsigned number and zero-pads it to two hex digits per byte. For
         * a 16-byte MD5 digest the format is "%032X", so a digest that starts with byte 0x0A keeps
         * its leading "0A" instead of losing the zero.
         */
        private String toHex(byte[] bytes) {
            BigInteger bi = new BigInteger(1, bytes);
            return String.format("%0" + (bytes.length << 1) + "X", bi);
        }

        /**
         * The nonce and timestamp must be set before hashing, because both are part of the signed
         * string.
         */
        public boolean stamp() {
            boolean success = true;

            this.nonce = nonceGenerator.nextString();
            // Whole seconds since the epoch, made by integer division. With an offset of -30, a
            // clock reading of 1000000 seconds becomes 999970.
            this.timestampSeconds = System.currentTimeMillis() / 1000;

            if (PostPayload.this.hasTimeOffset()) {
                timestampSeconds += PostPayload.this.timeOffset;
            }

            // The signed string is anvack, nonce, timestamp and secKey joined by "|". It is
            // encoded with the platform default charset by getBytes().
            byte md5Input[] = (JalvilixConfig.getInstance().anvack + "|" + this.nonce + "|" + this.timestampSeconds + "|" + JalvilixConfig.getInstance().secKey).getBytes();
            md5Digest.update(md5Input);
            // digest() also resets the MessageDigest, so the same instance can be reused on the
            // next stamp without leftover input.
            byte[] digest = md5Digest.digest();
            this.signature = toHex(digest);
            try {
                this.put("anvrid", this.nonce);
                // The signature is sent in lowercase hex, although toHex produces uppercase.
                this.put("anvstk", this.signature.toLowerCase(Locale.US));
                this.put("anvts", this.timestampSeconds);
            } catch (JSONException je) {
                je.printStackTrace();
                success = false;
            }

            return success;
        }
    }

    // Fields going into the "user" object in the Jalvilix POST request.
    private class UserPayload extends JSONObject {

        /**
         * Each array is keyed by the ordinal of its own enum. Getters and setters must use the
         * same enum, or they will read the wrong slot.
         */
        private SparseArray adobePassValues;
        private SparseArray openPixelValues;
        private SparseArray nielsenValues;
        private SparseArray comscoreValues;

        public UserPayload() {

            this.adobePassValues = new SparseArray();
            this.openPixelValues = new SparseArray();
            this.nielsenValues   = new SparseArray();
            this.comscoreValues  = new SparseArray();

            /* Set the initial empty values for all of the adobe pass info*/
            for (AuthParam authParam: AuthParam.values()) {
                // Every auth slot starts as an empty string, so build never sends a missing value
                // for a slot that hasn't been set.
                this.setAuthValue(authParam, "");
            }

            /* Set the initial empty values for all of the openpixel info*/
            for (JalvilixConfig.OpenPixelParam openPixelParam: JalvilixConfig.OpenPixelParam.values()) {
                this.setOpenPixelValue(openPixelParam, "");
            }
            /* Set the initial empty values for all of the nielsen info*/
            for (JalvilixConfig.NielsenOCRParam nielsenOCRParam: JalvilixConfig.NielsenOCRParam.values()) {
                this.setNielsenValue(nielsenOCRParam, "");
            }
            /* Set the initial empty values for all of the comscorevce info*/
            for (JalvilixConfig.ComscoreVCEParam comscoreVCEParam: JalvilixConfig.ComscoreVCEParam.values()) {
                this.setComscoreValue(comscoreVCEParam, "");
            }

        }

        private String getAuthValue(AuthParam key) { return (String) adobePassValues.get(key.ordinal()); }
        private String getOpenPixelValue(JalvilixConfig.OpenPixelParam openPixelParam) { return (String) this.openPixelValues.get(openPixelParam.ordinal()); }
        private String getNielsenValue(JalvilixConfig.NielsenOCRParam nielsenOCRParam) { return (String) this.nielsenValues.get(nielsenOCRParam.ordinal()); }
        private String getComscoreValue(JalvilixConfig.ComscoreVCEParam comscoreVCEParam) { return (String) this.comscoreValues.get(comscoreVCEParam.ordinal()); }

        /**
         * Auth values are stored as given, without the URL-encoding the other setters apply.
         */
        protected void setAuthValue(AuthParam key, String val) { adobePassValues.put(key.ordinal(), val); }
        protected void setOpenPixelValue(JalvilixConfig.OpenPixelParam openPixelParam, String value) {
            try {
                // Form-style URL-encoding, for example "a b&c" becomes "a+b%26c". An empty string
                // stays empty. If UTF-8 is reported unsupported, the raw value is stored.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.openPixelValues.put(openPixelParam.ordinal(), value);
        }

        protected void setNielsenValue(JalvilixConfig.NielsenOCRParam nielsenOCRParam, String value) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.nielsenValues.put(nielsenOCRParam.ordinal(), value);
        }

        protected void setComscoreValue(JalvilixConfig.ComscoreVCEParam comscoreVCEParam, String value) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.comscoreValues.put(comscoreVCEParam.ordinal(), value);
        }

        /**
         * Reads user info from config on every build, so changes made after construction still
         * appear in the payload. Returns false if any put fails; the fields already written stay
         * in place.
         */
        private boolean build() {
            /* Fill in the device & userInfo here so that any changes to userInfo
               are reflected in the POST payload
             */
            boolean success = true;
            try {
                for (JalvilixConfig.UserInfo key : JalvilixConfig.UserInfo.values()) {
                    String uiVal = JalvilixConfig.getInstance().userInfo.getUserInfo(key);
                    this.put(key.getPostObjectKey(), uiVal);
                }
                this.put("device", deviceType);

                JSONObject adobepassPayload = new JSONObject();
                for (AuthParam key : AuthParam.values()) {
                    adobepassPayload.put(key.toString().toLowerCase(Locale.US), getAuthValue(key));
                }

                JSONObject openPixelPayload = new JSONObject();
                for (JalvilixConfig.OpenPixelParam param : JalvilixConfig.OpenPixelParam.values()) {
                    openPixelPayload.put(param.toString().toLowerCase(Locale.US), getOpenPixelValue(param));
                }

                JSONObject nielsenPayload = new JSONObject();
                for (JalvilixConfig.NielsenOCRParam param : JalvilixConfig.NielsenOCRParam.values()) {
                    nielsenPayload.put(param.toString().toLowerCase(Locale.US), getNielsenValue(param));
                }

                JSONObject comscorePayload = new JSONObject();
                for (JalvilixConfig.ComscoreVCEParam param : JalvilixConfig.ComscoreVCEParam.values()) {
                    comscorePayload.put(param.toString().toLowerCase(Locale.US), getComscoreValue(param));
                }

                // The adobepass object is always sent. The openpixel, nielsen and comscore objects
                // are sent only while their plugin is active.
                this.put("adobepass", adobepassPayload);
                this.put("device", deviceType);

                if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.openpixel)) {
                    this.put("openpixel", openPixelPayload);
                }

                if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.nielsenocr)) {
                    this.put("nielsen", nielsenPayload);
                }

                if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.comscorevce)) {
                    this.put("comscore", comscorePayload);
                }


            } catch (JSONException je) {
                je.printStackTrace();
                success = false;
            }
            return success;
        }
    }

    /**
     * Keys before BOUNDARY and keys after it are two separate ways to identify content. The
     * ordinal order decides which keys clear each other, so reordering the constants changes that
     * behavior.
     */
    protected enum ContentKey {
        mcp_video_id,
        mpx_guid,
        BOUNDARY, // separator between two ways to play content
        mcp_event_id,
        mcp_upid
    }

    public enum AuthParam {
        MVPD,
        SHORT_TOKEN,
        RESOURCE,
        MAXRATING,
        ERR_MSG
    }

    // Fields going into the "content" object in the Jalvilix POST request.
    private class ContentPayload extends JSONObject {

        /**
         * Indexed by ContentKey ordinal. Every slot, including BOUNDARY's, starts as an empty
         * string.
         */
        private String[] contentValues;

        public ContentPayload() {

            this.contentValues = new String[ContentKey.values().length];
            for (int idx = 0; idx < this.contentValues.length; idx++)
                this.contentValues[idx] = "";
        }

        /**
         * Only the side of BOUNDARY that holds the key is cleared. With ordinals 0..4, setting
         * mpx_guid (1) clears slots 0 and 1 and then stores at 1, while slots 3 and 4 keep their
         * values. Setting mcp_upid (4) clears slots 2 to 4 and then stores at 4.
         */
        public void setValue(ContentKey key, String val) {

            // Clear values of mutually exclusive content key values (eg, selecting mcp_video_id clears out mpx_guid, etc.)
            int boundary = ContentKey.BOUNDARY.ordinal();
            if ((key.ordinal() < boundary)) {
                for (int idx = 0; idx < boundary; idx++)
                    this.contentValues[idx] = "";
            } else {
                for (int idx = boundary; idx < ContentKey.values().length; idx++)
                    this.contentValues[idx] = "";
            }
            // Passing BOUNDARY itself clears the second group and stores a value that build never
            // sends.
            this.contentValues[key.ordinal()] = val;
        }

        private boolean build() {
            // Fill in the postObject POST payload with the content keys/values

            boolean success = true;
            try {
                for (int idx = 0; idx < ContentKey.values().length; idx++) {
                    // BOUNDARY is only a separator, so its slot is skipped and never appears in
                    // the JSON. Every other key is always sent, even when empty.
                    if (idx == ContentKey.BOUNDARY.ordinal())
                        continue;
                    this.put(ContentKey.values()[idx].toString(), this.contentValues[idx]);
                }
            } catch (JSONException je) {
                je.printStackTrace();
                success = false;
            }
            return success;
        }
    }

    // endregion
}
