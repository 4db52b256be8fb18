// Stand-in for Urban Airship 7.x com.urbanairship.richpush.RichPushInbox (not served by any
// registry): the rich push inbox held in memory. Messages come in through addMessage (what the
// service's message list would bring); fetchMessages has no service to ask.
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RichPushInbox {

    private final Map<String, RichPushMessage> messages = new LinkedHashMap<>();

    /** Stand-in entry point: puts a message in the inbox, replacing one with the same id. */
    public synchronized void addMessage(RichPushMessage message) {
        messages.put(message.getMessageId(), message);
    }

    /** The messages, newest sent first. */
    public synchronized List<RichPushMessage> getMessages() {
        List<RichPushMessage> list = new ArrayList<>(messages.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getSentDateMS(), a.getSentDateMS()));
        return list;
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        return messageId == null ? null : messages.get(messageId);
    }

    /** Refreshes the inbox from the service; the in-memory inbox is already all there is. */
    public void fetchMessages() {
    }

    public synchronized void deleteMessages(Set<String> messageIds) {
        for (String id : messageIds) {
            messages.remove(id);
        }
    }
}
