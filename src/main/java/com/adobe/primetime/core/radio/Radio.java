/*
 * Registry mapping names to Channel objects, each created lazily under the radio's lock; names
 * match by equals.
 */
package com.adobe.primetime.core.radio;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the channels by name; asking for a name again gives the same channel.
 */
public class Radio {

    private final Map<String, Channel> _channels = new HashMap<>();

    public synchronized Channel channel(String name) {
        Channel channel = _channels.get(name);
        if (channel == null) {
            channel = new Channel();
            _channels.put(name, channel);
        }
        return channel;
    }

    /**
     * Drops every listener and replier of every channel, so nothing reacts any more.
     */
    public synchronized void shutdown() {
        for (Channel channel : _channels.values()) {
            channel.shutdown();
        }
        // After shutdown, channel(name) makes a fresh channel; anyone still holding an old one
        // holds an emptied channel.
        _channels.clear();
    }
}
