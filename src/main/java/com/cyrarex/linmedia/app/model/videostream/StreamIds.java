package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * Represents the ids of a stream
 */
class StreamIds {
    @Expose @SerializedName(value = "account_id") private String accountId;
    @Expose @SerializedName(value = "event_id") private String eventId;

    /**
     * Returns the account id
     * @return The accountId
     */
    public String getAccountId() { return NullValueHandler.handle(accountId); }

    /**
     * Returns the event id
     * @return The eventId
     */
    public String getEventId() { return NullValueHandler.handle(eventId); }
}
