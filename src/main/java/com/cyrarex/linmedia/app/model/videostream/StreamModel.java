package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream model
 */
public class StreamModel {

    @Expose private String ntversion;
    @Expose private String provider;
    /**
     * Starts empty so getEvents is non-null when the JSON has no events.
     */
    @Expose private List<StreamEvent> events = new ArrayList<>();
    /**
     * Kept as a string here, unlike the Integer id in BlogResponseModel.
     */
    @Expose @SerializedName(value = "category_id") private String categoryId;
    @Expose @SerializedName(value = "stream_ids") private StreamIds streamIds;
    @Expose private String type;
    @Expose @SerializedName(value="jalvilix") private JalvilixModel jalvilixModel;
    @Expose private String name;

    /**
     * Returns the events of this stream
     *
     * @return The events, can be empty
     */
    public List<StreamEvent> getEvents() {
        return events;
    }

    /**
     * Returns the id of the category this stream belongs to.
     *
     * @return the categoryId
     */
    public String getCategoryId() { return NullValueHandler.handle(categoryId); }

    /**
     * Returns the ntversion
     *
     * @return The ntversion
     */
    public String getNtversion() {
        return NullValueHandler.handle(ntversion);
    }

    /**
     * Returns the name of the provider who has generated this object
     * @return The provider
     */
    public String getProvider() { return NullValueHandler.handle(provider); }

    /**
     * Returns the account id
     * @return The account id, empty if there are no stream ids
     */
    public String getAccountId() {
        // Yields an empty string when the stream ids object is missing from the JSON.
        return streamIds == null ? "" :
                NullValueHandler.handle(streamIds.getAccountId());
    }

    /**
     * Returns the event id
     * @return The event id, empty if there are no stream ids
     */
    public String getEventId() {
        return streamIds == null ? "" :
                NullValueHandler.handle(streamIds.getEventId());
    }

    /**
     * Returns the type of this response
     * @return the type
     */
    public String getType() {
        return NullValueHandler.handle(type);
    }

    /**
     * The jalvilix model
     * @return The jalvilix model
     */
    public JalvilixModel getJalvilixModel() {
        // May be null when the JSON has no "jalvilix" object.
        return jalvilixModel;
    }

    /**
     * The name of the media item
     * @return The name
     */
    public String getName() { return name; }

}
