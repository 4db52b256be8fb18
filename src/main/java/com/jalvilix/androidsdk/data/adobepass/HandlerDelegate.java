/*
 * Implements the AccessEnabler delegate by turning each callback into an Android Message and
 * posting it to the Handler given at construction. The AccessEnabler thread therefore returns at
 * once, and the work happens later on the Handler's thread. Every Bundle gets an int "op_code" and
 * a readable "message" string from buildBundle, plus keys specific to the callback. The op codes 0
 * to 9 are indexes into AdobePassBase's handlers array, where MessageHandler looks them up.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.adobe.adobepass.accessenabler.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The implementation of the IAccessEnablerDelegate interface.
 * Each callback of the AccessEnabler Library is posted as a Message
 * to the handler.
 */
public class HandlerDelegate implements IAccessEnablerDelegate {
    private final static String logTag = "AccessEnablerDelegate";

    /**
     * These values are positions in AdobePassBase.handlers: code 0 reaches the
     * RequestorCompleteDispatcher at index 0, and so on up to 9. Reordering either list sends
     * callbacks to the wrong handler.
     */
    public final int opRequestorComplete = 0;
    public final int opAuthenticationStatus = 1;
    public final int opToken = 2;
    public final int opTokenRequestFailed = 3;
    public final int opProviderSelected = 4;
    public final int opProviderDialog = 5;
    public final int opNavigateToUrl = 6;
    public final int opTrackingData = 7;
    public final int opMetadataStatus = 8;
    public final int opPreauthorizedResources = 9;

    /**
     * Target of every message: obtainMessage sets this handler as the message's target, and
     * sendMessage queues the message on this handler's Looper.
     */
    private Handler handler;
    public HandlerDelegate(Handler handler){
        this.handler = handler;
    }

    /**
     * Starts each message Bundle. Every caller in this class passes a non-null commentary, so
     * "message" is always present alongside op_code.
     */
    private Bundle buildBundle(int opCode, String commentary){
        Bundle bundle = new Bundle();
        bundle.putInt("op_code", opCode);
        if (commentary != null){
            bundle.putString("message", commentary);
        }
        return bundle;
    }

    @Override
    public void setRequestorComplete(int status) {
        String commentary = "setRequestorComplete(" + status + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opRequestorComplete, commentary);
        // The status int goes under "status" for onRequestorComplete to read.
        bundle.putInt("status", status);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Sends the status and the error code under "status" and "err_code"; a null errorCode is
     * stored as null.
     */
    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
        String commentary = "setAuthenticationStatus(" + status + ", " + errorCode + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opAuthenticationStatus, commentary);
        bundle.putInt("status", status);
        bundle.putString("err_code", errorCode);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void setToken(String token, String resourceId) {
        String commentary = "setToken(" + token + ", " + resourceId + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opToken, commentary);
        bundle.putString("resource_id", resourceId);
        bundle.putString("token", token);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
        String commentary = "tokenRequestFailed(" + resourceId + ", " + errorCode + ", " + errorDescription + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opTokenRequestFailed, commentary);
        bundle.putString("resource_id", resourceId);
        bundle.putString("err_code", errorCode);
        bundle.putString("err_description", errorDescription);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * A null Mvpd is allowed: the commentary says null, and "mvpd_id" is stored as null instead of
     * calling getId.
     */
    @Override
    public void selectedProvider(Mvpd mvpd) {
        String commentary = (mvpd != null) ? "selectedProvider(" + mvpd.getId() + ")" : "selectedProvider(null)";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opProviderSelected, commentary);
        bundle.putString("mvpd_id", (mvpd == null) ? null : mvpd.getId());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Serializes each Mvpd to a String so the list fits in a Bundle under "mvpd_data". An entry
     * whose serialize throws IOException is logged and dropped, so the list can be shorter than
     * mvpds. MvpdPickerActivity reads a list under the same key and deserializes each string.
     */
    @Override
    public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
        String commentary = "displayProviderDialog(" + mvpds.size() + " mvpds)";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opProviderDialog, commentary);
        ArrayList serializedMvpds = new ArrayList();
        Iterator<Mvpd> iter = mvpds.iterator();
        while (iter.hasNext()){
            Mvpd mvpd = iter.next();
            try {
                String serializedMvpd = mvpd.serialize();
                serializedMvpds.add(serializedMvpd);
            } catch (IOException e) {
                Log.e(logTag, e.toString());
            }
        }
        bundle.putStringArrayList("mvpd_data", serializedMvpds);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * The resource list goes under "resources"; it is joined with commas only for the commentary.
     */
    @Override
    public void preauthorizedResources(ArrayList<String> resources) {
        String commentary = "preauthorizedResources(" + Utils.joinStrings(resources, ", ") + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opPreauthorizedResources, commentary);
        bundle.putStringArrayList("resources", resources);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void navigateToUrl(String url) {
        String commentary = "navigateToUrl(" + url + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opNavigateToUrl, commentary);
        bundle.putString("url", url);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Stores the event type and the full entry list. For a type 0 event with entries ["a", "b",
     * "g1"], it also stores "g1" under "passguid". A type 0 event with only two entries gets no
     * passguid key.
     */
    @Override
    public void sendTrackingData(Event event, ArrayList<String> trackingEntries) {
        String commentary = "sendTrackingData(" + Utils.joinStrings(trackingEntries, "|") + ", " + event.getType() + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opTrackingData, commentary);
        bundle.putInt("event_type", event.getType());
        // For event type 0 the third entry carries the pass GUID.
        if (event.getType() == 0 && trackingEntries.size() >= 3) {
            bundle.putString("passguid", trackingEntries.get(2));
        }
        bundle.putStringArrayList("event_data", trackingEntries);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Key and result go in as Serializable objects, so the receiver casts them back from
     * getSerializable; only the commentary uses key.getKey().
     */
    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus result) {
        String commentary = "setMetadataStatus(" + key.getKey() + ", " + result + ")";
        Message message = handler.obtainMessage();
        Bundle bundle = buildBundle(opMetadataStatus, commentary);
        bundle.putSerializable("key", key);
        bundle.putSerializable("result", result);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
