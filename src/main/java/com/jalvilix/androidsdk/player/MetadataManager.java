/*
 * Turns timed metadata strings into internal SDK events. onMetadataEvent takes a byte payload and
 * a timestamp from a Bundle, stores the timestamp in a field and passes both to parseMetadata.
 * parseMetadata splits the text into URL-encoded key/value pairs and branches on the "type" key;
 * captions, cue markers (ad breaks and content IDs) and beacon JSON are each republished through
 * JalvilixSDK.publishInternalEvent. Content IDs from cue "cid" entries and beacon event_id values
 * both go to onEventId. That method uses lastUpid, lastEventId, lastUpidTime and changeState to
 * decide when to announce a new event. Once close has run, onMetadataEvent and reset only log an
 * error.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.TimedEvent;
import com.jalvilix.androidsdk.util.UriParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *  The metadata coming from the server should be handled by this class.
 */


public class MetadataManager extends BaseComponent {

    private static String TAG = "MetadataManager";


    /**
     * Timestamp of the metadata being parsed. onMetadataEvent sets it before calling
     * parseMetadata, so the caption branch, which reads this field, and the other branches, which
     * read the parameter, see the same value.
     */
    private long timestamp;
    /**
     * Last beacon event_id and last cid content ID seen. The constructor's reset replaces these
     * initial "0" values with empty strings, so the first beacon after construction or reset
     * always compares as a different ID.
     */
    private String lastEventId = "0", lastUpid = "0";
    /**
     * Time in milliseconds when the beacon event_id last changed; onEventId measures a repeat of
     * the same ID against it.
     */
    private long lastUpidTime = 0;
    /**
     * Tracks which source onEventId expects to report the current event switch next.
     */
    private EventChangeState changeState = EventChangeState.NO_CHANGE;

    public MetadataManager() {
        reset();
    }

    /**
     * Handles metadata events from various sources.
     *
     * @param event
     * @param params
     */
    public void onMetadataEvent(SdkConstants.InternalEvent event, Bundle params) {
        if(isClosed()) {
            AnvtLog.e(TAG, String.valueOf(getClass()) + " is called after being closed.");
        } else if (event == SdkConstants.InternalEvent.EVENT_NEW_METADATA) {
            // A missing byte array or a missing "timestamp" key is logged, and the metadata is
            // dropped without being parsed.
            byte[] metadata = params.getByteArray("metadata");
            if(metadata==null) {
                AnvtLog.e(TAG, "Null received in metadata");
            }  else if(!params.containsKey("timestamp")) {
                // generate error
                AnvtLog.e(TAG, "No timestamp in the metadata.");

            } else {
                timestamp = params.getLong("timestamp");
                parseMetadata(metadata, timestamp);
            }
        }
    }

    /**
     * Parses metadata key value pairs and fire events.
     * @param metadata
     * @param timestamp
     */
    private void parseMetadata(final byte[] metadata, final long timestamp) {
        if(isClosed()) {
            AnvtLog.e(TAG, String.valueOf(getClass()) + " is called after being closed.");
            return;
        }

        // The bytes are decoded with the platform default charset; only the values are URL-decoded
        // as UTF-8 below.
        String metadataStr = new String(metadata);
        AnvtLog.d(TAG, "Metadata: ts -> " + timestamp + " string -> " + metadataStr);

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Example: "type=cue&payload=type%3Dlad%26dur%3D30" yields type=cue and
            // payload=type=lad&dur=30 after decoding. A piece with an empty value ("key=") or an
            // unencoded '=' in its value does not split into exactly two parts and is silently
            // dropped, so nested payloads must arrive encoded.
            String[] pieces = metadataStr.split("&");
            // Input made only of '&' characters splits into no pieces and ends up in the error log
            // at the bottom.
            if (pieces != null && pieces.length != 0) {
                for (String kv : pieces) {
                    String[] pair = kv.split("=");
                    if ((pair != null) && (2 == pair.length)) {
                        params.add(new BasicNameValuePair(pair[0], URLDecoder.decode(pair[1], "UTF-8")));
                    }
                }

                String type = findParam(params, "type");
                String payload = findParam(params, "payload");

                // Captions are left out of the debug log, so only non-caption types are logged
                // here.
                if (type != null && !type.equalsIgnoreCase("caption"))  {
                    AnvtLog.d(TAG, "metadata: " + type + "/" + payload);
                }

                // A caption payload is a second key/value string. Its "text" value, which may be
                // null, is wrapped in a closed-caption TimedEvent stamped with the metadata
                // timestamp, then published with that time under "ts".
                if (type != null && payload != null && type.equalsIgnoreCase("caption")) {
                    Map<String, String> pl = UriParser.parsingUrl2Map(payload);
                    String text = pl.get("text");

                    TimedEvent timedEvent = new TimedEvent(this.timestamp, (TimedEvent.MetadataType.EVENT_CC));
                    timedEvent.addString("caption", text);
                    Bundle bundle = new Bundle();
                    bundle.putLong("ts", timedEvent.getTime());
                    bundle.putBundle("bundle", timedEvent.getBundle());
                    JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_INCOMING_CC_TEXT, bundle);
                }

                else if (type != null && payload != null && type.equalsIgnoreCase("cue")) {

                    // The cue payload carries its own "type" (ret, lad, nad or cid). It is checked
                    // for null first, so the case-insensitive cid comparison further down never
                    // runs on null.
                    Map<String, String> cuePayloadMap = UriParser.parsingUrl2Map(payload);

                    if (cuePayloadMap.get("type") == null) {
                        AnvtLog.e(TAG, "Metadata type is not set??? " + payload + " ts:" + timestamp);
                    } else if ("ret".equals(cuePayloadMap.get("type"))) {
                        // A "ret" cue publishes a broadcast-ad event that carries only its type
                        // and timestamp.
                        Bundle bundle = new Bundle();
                        // add type as tag
                        bundle.putString("type", "ret");
                        bundle.putLong("ts", timestamp);
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_BROADCAST_AD, bundle);

                    } else if ("lad".equals(cuePayloadMap.get("type"))) {

                        // A missing or non-numeric "dur" makes parseInt throw; the outer catch
                        // logs it and no ad event is published. The cue is sent as a one-ad pod
                        // whose pod duration equals the ad duration. For example, dur=30 gives seq
                        // 1, dur 30, podDur 30 and numAds 1.
                        int cueDur = Integer.parseInt(cuePayloadMap.get("dur"));

                        new Bundle();
                        Bundle bundle = new Bundle();
                        // add type as tag
                        bundle.putString("type", "lad");

                        bundle.putInt("seq", 1);
                        bundle.putInt("dur", cueDur);
                        bundle.putInt("podDur", cueDur);
                        bundle.putInt("numAds", 1);
                        bundle.putLong("ts", timestamp);
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_BROADCAST_AD, bundle);
                    } else if ("nad".equals(cuePayloadMap.get("type"))) {
                        // Builds the same one-ad pod as "lad"; only the type string differs.
                        int cueDur = Integer.parseInt(cuePayloadMap.get("dur"));

                        new Bundle();
                        Bundle bundle = new Bundle();
                        // add type as tag
                        bundle.putString("type", "nad");

                        bundle.putInt("seq", 1);
                        bundle.putInt("dur", cueDur);
                        bundle.putInt("podDur", cueDur);
                        bundle.putInt("numAds", 1);
                        bundle.putLong("ts", timestamp);
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_BROADCAST_AD, bundle);
                    } else if (cuePayloadMap.get("type").equalsIgnoreCase("cid"))  // cid event
                    {
                        AnvtLog.d(TAG, "CID tag: " + cuePayloadMap.toString());

                        // upip takes precedence over dtmf when both keys are present.
                        String value ="";
                        boolean isOk = false;

                        // we should be able to use upip or dtmf
                        if(cuePayloadMap.containsKey("upip")) {
                            value = cuePayloadMap.get("upip");
                            isOk= true;
                        }
                        else if(cuePayloadMap.containsKey("dtmf")) {
                            value = cuePayloadMap.get("dtmf");
                            isOk= true;
                        } else {
                            AnvtLog.e(TAG, "Unknown CID tag: " + cuePayloadMap.toString());
                        }

                        // make sure this is a valid CID
                        if(isOk && (Long.parseLong(value) > 10))   {
                            // Only values that parse to a number above 10 reach this call. A
                            // non-numeric value throws from parseLong and is caught by the outer
                            // handler. onEventId then applies its own higher threshold of 30.
                            onEventId(value, false);
                        }
                    }

                } else if ((type != null && payload != null && type.equalsIgnoreCase("scte"))
                        || (type != null && type.equalsIgnoreCase("cue_end"))) {
                    // Nothing to do for these types.

                } else if (type != null && type.equalsIgnoreCase("beacon")) {
                    AnvtLog.d(TAG, "Beacon payload: " + payload);

                    // Invalid JSON throws here, outside the inner try, so the outer catch handles
                    // it.
                    JSONObject obj = new JSONObject(payload);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("json", payload);

                        if (obj.has("event_id")) {
                            String eventId = obj.getString("event_id");

                            // This comparison must run before onEventId, which overwrites
                            // lastEventId. A different ID after a non-empty previous one sets
                            // newEvent to true. The first ID after a reset leaves newEvent absent,
                            // and a repeated ID sets it to false.
                            if (!eventId.equals(lastEventId)) {
                                if (!lastEventId.equals(""))
                                {
                                    bundle.putBoolean("newEvent", true);
                                    AnvtLog.d(TAG, "EVENT HAS CHANGED!!!");
                                }
                            } else {
                                bundle.putBoolean("newEvent", false);
                            }

                            onEventId(eventId, true);
                            bundle.putString("event_id", eventId);
                        } else {
                            // Beacons without event_id are still published, with an empty event_id
                            // and no newEvent flag, and they leave the event-switch state
                            // untouched.
                            bundle.putString("event_id", "");
                        }

                        if (obj.has("external_id")) {
                            bundle.putString("external_id", obj.getString("external_id"));
                        }

                        if (obj.has("title")) {
                            bundle.putString("title", obj.getString("title"));
                        }
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_STREAM_BEACON, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnvtLog.e(TAG, "Exception while parsing metadata");
                    }
                } else if (type != null && type.equalsIgnoreCase("black_input")) {
                    // not yet handled
                }

            } else {
                AnvtLog.e(TAG, "Unable to parse metadata " + metadataStr);
            }

        } catch (Exception e) {
            // Any parse failure, such as a bad number, bad JSON or an unsupported encoding, ends
            // the current metadata item here without rethrowing.
            e.printStackTrace();
            AnvtLog.e("Exception", "Metadataexception: " + e.getMessage());
        }
    }


    private enum EventChangeState {
        WAITING_BAECON_CHANGE,
        WAITING_UPID_CHANGE,
        NO_CHANGE
    }

    // Tracks event switches reported by "cid" {upip or dtmf} or "beacon" {event_id} metadata
    // and publishes a new event when they indicate a change.

    private synchronized void onEventId(String eventId, boolean isMcpid) {
        // A cid ID counts as a switch when it differs from lastUpid and is above 30, and it is
        // published at once in every state. A new beacon ID is never published on its own: it sets
        // WAITING_UPID_CHANGE, or clears WAITING_BAECON_CHANGE when a cid switch came first.
        boolean eventChanged = false;
        long ctime = System.currentTimeMillis();

        if (!isMcpid) {
            if (!eventId.equals(lastUpid) && Long.parseLong(eventId) > 30) {
                if (changeState == EventChangeState.NO_CHANGE) {
                    changeState = EventChangeState.WAITING_BAECON_CHANGE;
                    eventChanged = true;
                } else if (changeState == EventChangeState.WAITING_UPID_CHANGE) {
                    changeState = EventChangeState.NO_CHANGE;
                    eventChanged = true;
                } else {
                    changeState = EventChangeState.WAITING_BAECON_CHANGE;
                    eventChanged = true;
                }
            }

            // lastUpid is updated even for IDs of 30 or below, so the next ID is compared against
            // them.
            lastUpid = eventId;
        } else {
            if (!eventId.equals(lastEventId)) {
                lastUpidTime = ctime;

                if (changeState == EventChangeState.NO_CHANGE) {
                    changeState = EventChangeState.WAITING_UPID_CHANGE;
                } else if (changeState == EventChangeState.WAITING_BAECON_CHANGE) {
                    changeState = EventChangeState.NO_CHANGE;
                } else {
                    changeState = EventChangeState.WAITING_UPID_CHANGE;
                }
            } else {
                // A repeated beacon ID confirms the switch when more than 10 ms have passed since
                // the ID first appeared and no cid switch came in between. Example: from
                // NO_CHANGE, beacon A followed by B at time t sets WAITING_UPID_CHANGE. B arriving
                // again at t+2000 gives 2000 > 10, so the state returns to NO_CHANGE and an mcpid
                // event for B is published. If a new cid ID had arrived first, that call would
                // have published a upid event and cleared the wait instead.
                if ((ctime - lastUpidTime) > 10 && changeState == EventChangeState.WAITING_UPID_CHANGE) {
                    changeState = EventChangeState.NO_CHANGE;
                    eventChanged = true;
                }
            }

            lastEventId = eventId;
        }

        if (eventChanged) {
            // The published event carries the triggering ID and names its source: "mcpid" for
            // beacons and "upid" for cid cues.
            Bundle bundle = new Bundle();
            bundle.putString("id", eventId);

            if (isMcpid)
            {
                bundle.putString("type", "mcpid");
            } else {
                bundle.putString("type", "upid");
            }

            AnvtLog.e(TAG, " <<<  <<< <<< NEW EVENT >>> >>> >>>  " + bundle.getString("type") + " " + eventId);
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_EVENT, bundle);
        } // event changed
    } // OnEventId

    @Override
    public void close() {
        // reset must run before super.close, because reset does nothing once the component is
        // marked closed.
        reset();
        super.close();
    }

    @Override
    public void reset() {
        if(isClosed()) {
            AnvtLog.e(TAG, String.valueOf(getClass()) + " is called after being closed.");
            return;
        }

        // With empty IDs, the next beacon and cid compare as new; changeState and lastUpidTime are
        // left unchanged.
        lastEventId = lastUpid = "";
        timestamp = 0;
    }

    /**
     * Case-insensitive linear search that returns the value of the first matching key, or null
     * when the key is absent.
     */
    private String findParam(List<NameValuePair> params, String name) {
        for (NameValuePair param : params) {
            if (param.getName().equalsIgnoreCase(name)) return param.getValue();
        }
        return null;
    }
}
