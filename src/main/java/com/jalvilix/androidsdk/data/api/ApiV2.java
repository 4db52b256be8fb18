/*
 * Builds one shared JSON request payload and posts it, with per-request edits, to configured
 * endpoints for video lookup, event metadata, TV-everywhere authorization and secure keys.
 * Endpoint URLs come from JalvilixConfig templates whose {{...}} placeholders are filled in before
 * each post. Most request methods first check whether the payload carries a server time offset and
 * call syncServerTime when it does not. The payload and offset are static, so every static method
 * needs create() to have succeeded first, and each later create() replaces the payload for all
 * callers. The two listener callbacks keep the payload's MVPD and error message in step with SDK
 * events.
 */
package com.jalvilix.androidsdk.data.api;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiV2 implements SdkConstants.InternalEventListener, JalvilixGlobals.JalvilixDataEventListener {

  private final static String logTag = ApiV2.class.getSimpleName();
  /**
   * Shared by every static method and every instance. Only the constructor assigns it, so it stays
   * null until create() succeeds.
   */
  private static PostPayload postData;
  /**
   * Server-minus-client offset in seconds. 1 is the value left in place when a sync cannot parse
   * the reply.
   */
  private static int timeOffset;

  private ApiV2(Context context) {

    try {
      // Any failure building the payload is rethrown as JalvilixSDKException, which create()
      // catches, so callers see null instead of an exception.
      postData = new PostPayload(context);
    } catch (Exception e) {
      throw( new JalvilixSDKException("Unable to initialize JalvilixApiV2: "+e.getMessage()) );
    }

    timeOffset = 1;
  }

  /**
   * Returns null instead of throwing when the payload cannot be built, so callers must check for
   * null. The static methods also depend on at least one construction having succeeded.
   */
  static public ApiV2 create(Context context) {
    ApiV2 result = null;

    try {
      result = new ApiV2(context);
    } catch (JalvilixSDKException e) {
      AnvtLog.e(logTag, "Error while creating 'Jalvilix Api(v2)' object");
    }

    return result;
  }

  /**
   * Will copy the PostPayload JSON object into a new copy which will be returned.
   * @return A newly created copy of the primary PostPayload JSON object.
   */
  private static JSONObject copyPostData() {
    JSONObject result = null;

    if( postData == null ) {
      AnvtLog.e(logTag, "Post object is null???");
    } else {
      try {
        // Round-tripping through the JSON text gives a separate object, so edits to the copy's
        // nested content object do not reach the shared payload.
        result = new JSONObject(postData.toString());
      } catch (JSONException e) {
        AnvtLog.e(logTag, "Post object could not be copied. Has failed");
      }
    }

    return(result);
  }

  /**
   * Unlike the one-argument overload, this does not sync the server time. The video id and any
   * configured MVPD id and short token are written into the shared payload, but the body posted is
   * metadata's own text. Those edits therefore reach the request only when metadata is that
   * payload. A failed id write returns null; failed auth writes are logged and the request still
   * goes out.
   */
  public static JSONObject fetchVideoById(String videoId, JSONObject metadata){
    JSONObject result;
    String videoApi = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.video.toString());
    // Appended after placeholder replacement. It starts with '&', so it extends whatever query the
    // filled template already has.
    String params ="&rtyp=plan";

    videoApi  = videoApi.replace("{{VIDEO_ID}}", videoId)
        .replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack)+params;

    try{
      setMcpParam(PostPayload.ContentKey.mcp_video_id, videoId);
    }catch(Exception e){
      AnvtLog.e(logTag, "Unable to modify post user object.");

      return(null); // Failed.
    }

    String myMvpdId = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId);
    if (myMvpdId != null) {
      try {
        setAdobeParam(PostPayload.AuthParam.MVPD, myMvpdId);
      } catch (Exception e) {
        e.printStackTrace();
        AnvtLog.e(logTag, "Unable to update Adobe Pass MVPD with custom value.");
      }
    }

    String myShortToken = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdToken);
    if (myShortToken != null){
      try{
        setAdobeParam(PostPayload.AuthParam.SHORT_TOKEN, myShortToken);
      } catch (Exception e){
        e.printStackTrace();
        AnvtLog.e(logTag, "Unable to update Adobe Pass short token with custom value.");
      }
    }

    result = postJson(videoApi,metadata.toString());
    return result;
  }

  /**
   * Posts a copy of the shared payload whose content object is extended with the caller's video
   * info. The keys url, video_format and isVod are consumed and removed from jObject itself, so
   * the caller's object changes. Every remaining key is copied into content as-is. Returns null if
   * url or video_format is missing, if url does not parse, or if the copy fails.
   */
  public static JSONObject fetchV3VideoInfo(JSONObject jObject){
    JSONObject result;
    if(!postData.hasTimeOffset())
      syncServerTime();

    String vf;
    String vt;
    String xu = jObject.optString("url", null);

    if (xu == null) {
      AnvtLog.e(logTag, "'url' in video info cannot be null.");
      result = null;
    } else {

      jObject.remove("url");

      try {
        // Built only to check the URL syntax; the object is discarded and xu is posted exactly as
        // given.
        new URL( xu );
      } catch (MalformedURLException e) {
        e.printStackTrace();
        AnvtLog.e( logTag, "Invalid URL");
        return( null );
      }

      vf = jObject.optString("video_format", null);

      if (vf == null) {
        AnvtLog.e(logTag, "'video_format' in video info cannot be null.");
        result = null;
      } else {
        jObject.remove("video_format");

        // isVod true gives video_type 0 and anything else gives 2. MacroManager reads a loaded
        // video's type 2 as a live stream.
        Boolean  isVod = jObject.optBoolean("isVod", false);
        if(isVod){
          vt = "0";
        }else{
          vt = "2";
        }
        jObject.remove("isVod");

        // Working on a copy keeps these per-request content fields out of the shared payload.
        JSONObject post = copyPostData();

        if (post == null) {
          AnvtLog.e(logTag, "Internal error while creating post data.");
          result = null;
        } else {

          try {
            JSONObject myObj = post.getJSONObject("content");

            if (myObj == null) {
              AnvtLog.e(logTag, "Internal error while creating post data.");
              result = null;
            } else {
              myObj.put("xurl", xu);
              myObj.put("video_format", vf);
              myObj.put("video_type", vt);

              // Runs after the three fixed fields, so an extra key named xurl or video_type
              // replaces the value set just above.
              Iterator<String> keys = jObject.keys();

              while (keys.hasNext()) {
                String key = keys.next();
                myObj.put(key, jObject.get(key));
              }

              String videoApi = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.video.toString());

              // The video id slot is filled with the literal xurl; the actual URL travels in the
              // body.
              videoApi = videoApi.replace("{{VIDEO_ID}}", "xurl")
                  .replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);

              result = postJson(videoApi, post.toString());
            }

          } catch (JSONException e) {
            e.printStackTrace();
            AnvtLog.e(logTag, "Internal error while creating post data.");
            result = null;
          }
        }
      }
    }
      return result;
  }

  /**
   * Syncs the time if needed, then posts the shared payload itself as the metadata, so the video
   * id written by the two-argument overload is part of the body.
   */
  public static JSONObject fetchVideoById(String videoId) {

    if(!postData.hasTimeOffset())
      syncServerTime();

    return fetchVideoById(videoId, postData);
  }

  /**
   * Returns null for a failed post or for a body that is not a JSON object, without logging either
   * case.
   */
  private static JSONObject postJson(String url, String post) {
    JSONObject result;
    String responseText;

    responseText = JalvilixNetwork.wpostString(url, post, "application/json; charset=utf-8");

    if (responseText == null) {
      result = null;
    } else {
      // A JSONP-style response is unwrapped to the text between the first '(' and the last ')'
      // before parsing, e.g. "jalvilixVideoJSONLoaded({...})" yields "{...}".
      if( responseText.startsWith("jalvilixVideoJSONLoaded(") ) {
        responseText = responseText.substring(responseText.indexOf('(')+1, responseText.lastIndexOf(')'));
      }

      try {
        result = new JSONObject(responseText);
      }
      catch (JSONException e) {
        result = null;
      }

    }

    return( result );
  }

  /**
   * Records upId in the payload under either the mcp event id key or the upid key, chosen by mcp,
   * and fills the matching URL template. Returns the raw response text, or null when the post
   * fails.
   */
  public static String fetchEventMetadata(boolean mcp, String upId)
  {
    String result;
    String url;

    if(!postData.hasTimeOffset())
      syncServerTime();

    if(mcp){
      // The "" + upId concatenation turns a null upId into the text null instead of throwing.
      postData.setContentValue(PostPayload.ContentKey.mcp_event_id, "" + upId);

      url =  JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.event_metadata_by_mcpeventid.toString())
          .replace("{{MCP_EVENT_ID}}", "" + upId);
    }
    else{
      postData.setContentValue(PostPayload.ContentKey.mcp_upid, "" + upId);

      url =  JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.event_metadata_by_upid.toString())
          .replace("{{UPID}}", "" + upId);
    }

    url = url.replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);

    result = JalvilixNetwork.wpostString(url, postData.toString(), "application/json; charset=utf-8");

    return( result );
  }

  /**
   * Returns a pair of authorized flag and text. A null reply gives (false, null), a parsable reply
   * gives (flag, full response JSON), and a non-JSON reply gives (false, an error message). A
   * reply without user.tve-authorized counts as not authorized.
   */
  public static Duple checkTveAuthorized() {
    Duple result = null;
    boolean isTveAuthorized = false;
    String responseText = null;
    JSONObject json = null;

    if(!postData.hasTimeOffset())
      syncServerTime();

    String url =  JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.tve.toString())
            .replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
    String configuredMvpd = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId);
    // The configured MVPD id takes precedence over the one stored in the payload.
    String mvpd = configuredMvpd != null ? configuredMvpd : postData.getAuthValue(PostPayload.AuthParam.MVPD);
    String homezip = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.homezip);

    // mvpd must be non-null here; length() on null throws. Empty values are simply
    // left off the query.
    if (mvpd.length() > 0) {
      url += ("&mvpd=" + mvpd);
    }

    // For example, homezip 12345 appends &serviceZip=12345. Neither this value nor mvpd is
    // URL-encoded.
    if (homezip != null && homezip.length() > 0) {
      url += ("&serviceZip=" + homezip);
    }

    String myMvpdId = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId);
    if (myMvpdId != null) {
      try {
        // The user-configured MVPD is stored in the payload so the posted body carries the same
        // MVPD as the query.
        setAdobeParam(PostPayload.AuthParam.MVPD, myMvpdId);
      } catch (Exception e) {
        e.printStackTrace();
        AnvtLog.e(logTag, "Unable to update Adobe Pass MVPD with custom value.");
      }
    }

    responseText = JalvilixNetwork.wpostString(url, postData.toString(), "application/json; charset=utf-8");

    if (responseText == null)
      result = new Duple(false, null);

    else {

      try {
        json = new JSONObject(responseText);

        // The inner catch keeps a missing user object or flag from discarding the whole response
        // text.
        try {
          JSONObject tmp = json.getJSONObject("user");
          isTveAuthorized = tmp.getBoolean("tve-authorized");
        } catch (Exception e) {
          isTveAuthorized = false;
        }

        result = new Duple(isTveAuthorized, json.toString());
      } catch (JSONException e) {
        e.printStackTrace();
        result = new Duple(false, "Unable to parse response: " + e.getMessage());
      }
    }

    return(result);
  }


  /**
   * Requests the server time via the sync-api and stores the offset between
   * the server time and the client time in the post data.
   */
  private static void syncServerTime() {
    int i;
    int j;
    String responseText;
    JSONObject json;

    // Resetting to 1 first means a failed parse stores 1 rather than an offset left over from an
    // earlier sync.
    timeOffset = 1;
    String url = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.time.toString());

    if (url == null ) {
      AnvtLog.e(logTag, "Unable to synchronized time with the sync-api, sync server url is not set!");
    } else {
      url = url.replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
      responseText = JalvilixNetwork.wgetText(url, 3);

      if (responseText == null) {
        AnvtLog.e(logTag, "Unable to synchronized time with the sync-api, unable to connect.");
      } else {

        try {
          json = new JSONObject(responseText);
          // For example, server_time 1000100 against a client clock of 1000000 seconds gives an
          // offset of 100, meaning the server is 100 seconds ahead.
          i = Integer.parseInt(json.getString("server_time"));
          j = (int)(System.currentTimeMillis() / 1000);
          timeOffset = (i - j);

        } catch (JSONException e) {
          AnvtLog.e(logTag, "Unable to synchronized time with the sync-api, unable parse response.");
        }

        // Runs whichever way the parse went. It is skipped only when the URL is unset or nothing
        // came back.
        postData.setTimeOffset(timeOffset);
      }

    }

    return;
  }

  /**
   * The one request method that is not static. The key reference is URL-encoded into the template,
   * so "a b" becomes "a+b", and the raw response is returned, or null on failure. If encoding
   * fails, the placeholder stays in the URL.
   */
  public String getSecureKey(String secureKeyRef) {
    String result;
    String url;

    if (!postData.hasTimeOffset()) {
      syncServerTime();
    }

    url = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.seckey.toString());

    try {
      url = url.replace("{{KEYREF}}", URLEncoder.encode(secureKeyRef,"UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    url =  url.replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);

    result = JalvilixNetwork.wpostString(url, postData.toString(), "application/json; charset=utf-8");

    return( result );

  }

  //////////////////////////////////////////////////////////////////////////////
  // Public methods.
  //////////////////////////////////////////////////////////////////////////////

  public static void setAdobeParam(PostPayload.AuthParam auth, String value) {
    // Writes straight into the shared payload, so create() must have succeeded first.
    postData.setAuthValue(auth, value);
  }

  public static void setMcpParam(PostPayload.ContentKey key, String value) {
    postData.setContentValue(key, value);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Public implementation of SdkConstants.InternalEventListener interface.
  //////////////////////////////////////////////////////////////////////////////

  /**
   * @see SdkConstants.InternalEventListener#onInternalEvent(SdkConstants.InternalEvent, Bundle)
   */
  @Override
  public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle extra) {
    // Stays false on every path, so the event is never reported as handled even when the value is
    // applied.
    boolean result = false; // Hasn't been handled.

    if (event == SdkConstants.InternalEvent.HANDLE_CONFIG_COMMAND) {

        /*
         * Command string should be "updateAdobeParameters" and
         * the other structure should contain more data.  So check
         * the data.
         */

        String commandStr = extra.getString("command");
        if (commandStr != null && commandStr.equalsIgnoreCase("updateAdobeParameters")) {

          /*
           * Get the extra structure.
           */
          Bundle myExtra = extra.getBundle("commandExtra");
          if (myExtra != null) {
            // Only the error message is taken from the command extras; any other keys are ignored.
            String tmpVal = myExtra.getString(PostPayload.AuthParam.ERR_MSG.toString());
            if (tmpVal != null) {
              setAdobeParam(PostPayload.AuthParam.ERR_MSG, tmpVal);
            }
          }
        }
    }

    return( result);
  }

  //////////////////////////////////////////////////////////////////////////////
	// Public implementation of JalvilixGlobals.JalvilixDataEventListener interface.
  //////////////////////////////////////////////////////////////////////////////

	/**
	 * @see JalvilixGlobals.JalvilixDataEventListener#onDataEvent(JalvilixGlobals.DataEvent, String, android.os.Bundle)
	 */
	@Override
	public boolean onDataEvent(JalvilixGlobals.DataEvent event, String orderId, Bundle bundle) {

    // Stays false on every path, as in onInternalEvent.
    boolean result = false;

      /*
       * If the user is not authenticated, clear out the MVPD value
       * from the SDK param database.
       */
    if (event == JalvilixGlobals.DataEvent.ADOBEPASS_USER_NOT_AUTHENTICATED) {
        // Cleared to an empty string rather than removed.
        setAdobeParam(PostPayload.AuthParam.MVPD, "");
    } else if (event == JalvilixGlobals.DataEvent.ADOBEPASS_AUTHN_MVPDID) {
        // bundle must be non-null for this event, since its mvpdId is read directly.
        setAdobeParam( PostPayload.AuthParam.MVPD, bundle.getString("mvpdId"));
    }

    return( result );
  }


}
