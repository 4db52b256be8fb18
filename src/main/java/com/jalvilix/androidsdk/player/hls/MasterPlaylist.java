/*
 * Parses HLS master playlist text into variants, each pairing a BANDWIDTH value with an absolute
 * stream URL, and only logs the custom prerequisite and debug tags. getBestVariantUrl sorts the
 * variants by how far their bandwidth is from a fixed target and returns the closest one's URL, so
 * parse must run first. Variants accumulate across calls to parse on the same instance.
 */
package com.jalvilix.androidsdk.player.hls;

import com.jalvilix.androidsdk.mediaplayer.util.UrlResolver;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/**
 * HLS master playlist m3u8 parser.
 */
public class MasterPlaylist {
    private static final String TAG = "MasterM3U8";
    private ArrayList variants = new ArrayList();
    /**
     * Target bit rate in bits per second; the variant nearest to it wins, not the highest one.
     */
    private int targetBandwidth = 1240000;

    public boolean parse(String url, String master) {
        boolean success = false;
        if (master != null) {
            Scanner scanner = new Scanner(master);
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // The line after a stream tag is always taken as its URI; if the tag is the last
                // line, no variant is added.
                if (line.startsWith("#EXT-X-STREAM-")) {
                    if (scanner.hasNext()) {
                        String segmentUrl = scanner.nextLine();
                        Variant v = parseVariant(url, line, segmentUrl);
                        if (v != null) {
                            variants.add(v);
                        }
                    }
                } else if (line.startsWith("#JALVILIX-PREREQ:URI=\"")){
                    // Strips the prefix and the final character, the closing quote, and only logs
                    // the resulting URI.
                    String tmp = line.substring("#JALVILIX-PREREQ:URI=\"".length(), line.length()-1);
                    AnvtLog.d(TAG, tmp);
                } else if (line.startsWith("#JALVILIX-DEBUG ")) {
                    String debug = line.substring("#JALVILIX-DEBUG ".length()).trim();
                    if (debug.startsWith("vmap-url:")) {
                        AnvtLog.i(TAG, debug);
                    }
                }
            }
            scanner.close();
            // Succeeds only when at least one variant has been parsed; null input returns false.
            success = variants.size() > 0;
        }

        return success;
    }

    public String getBestVariantUrl() {
        String url = null;
        if (variants.size() == 0) {
            url = null;
        } else {
            // Sorts in place by distance from the target; with the target at 1240000, a 1500000
            // variant (260000 away) beats an 800000 one (440000 away). Equal distances keep their
            // order, since Collections.sort is stable.
            Collections.sort(variants);
            Variant v = (Variant) variants.get(0);
            url = v.getUrl();
        }

        return url;
    }

    private Variant parseVariant(String url, String line, String segmentUrl) {
        try {
            // Takes the text between the first and second colon, then trims each comma-separated
            // token until the first one starting with BANDWIDTH.
            line = line.split(":")[1]; // strip off the tag
            String[] tokens = line.split(",");
            if(tokens != null && tokens.length > 0) {
                int bandwidthIndex = -1;
                for(int i=0; i<tokens.length; i++) {
                    tokens[i] = tokens[i].trim();
                    if(tokens[i].startsWith("BANDWIDTH")) {
                        bandwidthIndex = i;
                        break;
                    }
                }
                if(bandwidthIndex >= 0) {

                    // A missing '=' or a non-integer value throws, and the catch below turns this
                    // into a skipped variant.
                    int bandwidth = Integer.parseInt(tokens[bandwidthIndex].split("=")[1]);

                    // we check if the segment url is complete or partial
                    if ((!segmentUrl.startsWith("http://")) && (!segmentUrl.startsWith("https://"))) {
                        // we resolve with url - ie turning a string into a URL and back to a string
                        segmentUrl = UrlResolver.resolve(url, segmentUrl).toString();
                    }

                    return new Variant(bandwidth, segmentUrl);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing this line is logged and the method returns null, so parse
            // just skips it.
            AnvtLog.e(TAG, "Unable to parse master m3u8 line: " + line + " | " + e.getLocalizedMessage());
        }

        return null;
    }

    public class Variant implements Comparable {
            private int bandwidth;
            private String url;

            Variant(int bw, String url) {
                this.bandwidth = bw;
                this.url = url;
            }

            /**
             * Negative when this variant is nearer the target than v, positive when farther, zero
             * at equal distance.
             */
            public int compareDistance(Variant v) {
                return Math.abs(targetBandwidth - bandwidth) - Math.abs(targetBandwidth - v.bandwidth);
            }

            @Override
            public int compareTo(Object other) {
                return compareDistance((Variant)other);
            }

            public String getUrl() { return url; }
    }
}
