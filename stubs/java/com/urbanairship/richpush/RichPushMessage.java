// Stand-in for Urban Airship 7.x com.urbanairship.richpush.RichPushMessage (not served by any
// registry): one message of the rich push inbox (message center).
package com.urbanairship.richpush;

import android.os.Bundle;

import com.urbanairship.UAirship;

import java.util.Collections;

public class RichPushMessage {

    private final String messageId;
    private final String title;
    private final Bundle extras;
    private final long sentDateMS;
    private boolean read;

    /** A message as the service would list it: id, title, extras and the time it was sent. */
    public RichPushMessage(String messageId, String title, Bundle extras, long sentDateMS) {
        this.messageId = messageId;
        this.title = title;
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
        this.sentDateMS = sentDateMS;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtras() {
        return new Bundle(extras);
    }

    public long getSentDateMS() {
        return sentDateMS;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }

    public void markUnread() {
        read = false;
    }

    /** Deletes the message from the inbox. */
    public void delete() {
        UAirship.shared().getInbox().deleteMessages(Collections.singleton(messageId));
    }
}
