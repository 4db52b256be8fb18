/*
 * The plugin calls these getters again on each matching player event and turns each returned map
 * into JSON, so an override should give the data current at that moment.
 */
package com.adobe.primetime.va.plugins.nielsen;

import java.util.Map;

/**
 * The host's Nielsen data: content and ad metadata and the channel info. Each is null (nothing
 * sent) unless overridden.
 */
public class AdobeNielsenPluginDelegate {

    public Map getMetadataInfo() {
        return null;
    }

    public Map getAdMetadataInfo() {
        return null;
    }

    public Map getChannelInfo() {
        return null;
    }
}
