// Stand-in for com.conviva.ConvivaContentInfo (Conviva 2.x LivePass API; the served 4.x has a
// different API): the content description of a monitoring session.
package com.conviva;

import java.util.HashMap;
import java.util.Map;

public class ConvivaContentInfo {

    public String assetName;
    public Map<String, String> tags;
    public String streamUrl;
    public boolean isLive;
    public String playerName;
    public String defaultReportingCdnName;

    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags == null ? new HashMap<String, String>() : tags;
    }
}
