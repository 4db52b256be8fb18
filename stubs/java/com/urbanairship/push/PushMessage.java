// Stand-in for Urban Airship 7.x com.urbanairship.push.PushMessage (not served by any registry):
// a push payload, read from the extras bundle under the Urban Airship 7.x keys.
package com.urbanairship.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage implements Parcelable {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_SEND_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";
    public static final String EXTRA_RICH_PUSH_ID = "_uamid";
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    public static final String EXTRA_SUMMARY = "com.urbanairship.summary";
    public static final String EXTRA_CATEGORY = "com.urbanairship.category";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = new Bundle(pushBundle);
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getSendId() {
        return pushBundle.getString(EXTRA_SEND_ID);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    public String getSummary() {
        return pushBundle.getString(EXTRA_SUMMARY);
    }

    public String getCategory() {
        return pushBundle.getString(EXTRA_CATEGORY);
    }

    public String getRichPushMessageId() {
        return pushBundle.getString(EXTRA_RICH_PUSH_ID);
    }

    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }

    /**
     * The actions of the push by name: the JSON object under EXTRA_ACTIONS, plus "^mc" with the
     * rich push message id when the push carries one and names no inbox action itself.
     */
    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        String json = pushBundle.getString(EXTRA_ACTIONS);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                    String name = names.next();
                    actions.put(name, new ActionValue(object.get(name)));
                }
            } catch (JSONException e) {
                android.util.Log.e("PushMessage", "Unable to parse actions " + json, e);
            }
        }
        String richPushId = getRichPushMessageId();
        if (richPushId != null && !actions.containsKey("^mc") && !actions.containsKey("open_mc_action")) {
            actions.put("^mc", new ActionValue(richPushId));
        }
        return actions;
    }

    @Override
    public String toString() {
        return pushBundle.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(pushBundle);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source.readBundle(PushMessage.class.getClassLoader()));
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
