/*
 * Turns HLS media playlist text with custom cue tags, or an ad-insertion JSON document, into a
 * Playlist of Blocks, each Block holding Discs and each Disc holding Segments. In parse, segments
 * gather in a Disc until a discontinuity tag. The Disc then goes into the current Block, and a new
 * Block starts whenever the Disc's type differs from the Block's. Once the text is read,
 * computeTimes walks the tree to set media and content start times. parseAdJson builds the same
 * tree directly, with a content block before each cue and an ad block per cue, and sets the times
 * itself. Discs and segments keep weak back-references so a segment can report its place in an ad
 * break, and nextSegment walks the tree using indices stored in the Playlist.
 */
package com.jalvilix.androidsdk.player.hls;

import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M3u8Parser {
    /**
     * CONTENT comes from a segment-info type of "master"; UNKNOWN is the default until a
     * segment-info tag sets a type.
     */
    public enum SegmentType { CONTENT, SLATE, AD, UNKNOWN };

    private static final String TAG = "AnvM3u8Parser";

    /**
     * Parse problems go to standard output through this helper, not to AnvtLog; the input is
     * logged and skipped, never rejected.
     */
    private static void log(String tag, String msg) {
        System.out.println(tag + " " + msg);
    }

    /**
     * Non-static inner class, so each Playlist is tied to the parser instance that created it.
     */
    public class Playlist {
        /**
         * Raw list of Block objects in play order; every reader casts each element to Block.
         */
        private ArrayList blocks = new ArrayList();
        /**
         * Set as soon as a cue or segment-info tag is seen; together with ended it decides
         * isComplete.
         */
        private boolean hasCues = false;
        private boolean ended = false;
        private int contentBlockCount = 0;
        private int adBlockCount = 0;
        /**
         * Running total of the durations of every non-ad block added through addBlock, used as the
         * next block's provisional content start.
         */
        private int contentOffset = 0;
        /**
         * Set only by parseAdJson, to the number of cues that produced an ad block or failed with
         * a JSON error.
         */
        private int cueCount;

        // to keep track of the iterator
        private int blockIndex;
        /**
         * These three indices are the cursor of nextSegment; all start at zero and only
         * resetIterator sets them back.
         */
        private int discIndex;
        private int segmentIndex;

        /**
         * Sums the durations of the content blocks of this playlist.
         * @return total duration of the content blocks
         */
        public double totalContentDuration() {
            // Slate, ad and unknown blocks add nothing; for blocks of 10 s content, 30 s ad and 20
            // s content the result is 30.
            double total = 0;
            for (Object block : blocks) {
                Block b = (Block) block;
                total += (b.type == SegmentType.CONTENT) ? b.getDuration() : 0;
            }

            return total;
        }

        /**
         * Counts every block, ads and slates included; the 10/30/20 example gives 60.
         */
        public double totalDuration() {
            double total = 0;
            for (Object block : blocks) {
                Block b = (Block) block;
                total += b.getDuration();
            }

            return total;
        }

        /**
         * Any index outside the list, negative included, is logged and yields null rather than
         * throwing, so callers must check for null.
         */
        public Block getBlock(int i) {
            Block b = null;

            try {
                b = (Block) blocks.get(i);
            } catch (IndexOutOfBoundsException e) {
                log(TAG, "Invalid block requested: size: " + blocks.size() + " req: " + i);
            }

            return b;
        }

        /**
         * Ad blocks are numbered among ads and all other blocks among non-ads, while index is the
         * overall position; content, ad, content, ad gives typeIndex 0, 0, 1, 1 and index 0 to 3.
         * parseAdJson appends to blocks directly and skips this bookkeeping.
         */
        public void addBlock(Block newBlock) {
            newBlock.contentStartTime = contentOffset;
            if (newBlock.type == SegmentType.AD) {
                newBlock.typeIndex = adBlockCount;
                adBlockCount += 1;
            } else {
                newBlock.typeIndex = contentBlockCount;
                contentBlockCount += 1;
                // Only non-ad blocks move the content offset forward, so an ad block shares the
                // content start of the content that follows it.
                contentOffset += newBlock.getDuration();
            }
            newBlock.index = blocks.size();
            blocks.add(newBlock);
        }

        public int getBlockCount() {
            return blocks.size();
        }

        /**
         * True only when at least one cue or segment-info tag was seen and the playlist was marked
         * VOD or hit ENDLIST.
         */
        public boolean isComplete() {
            return hasCues && ended;
        }

        @Override
        public void finalize() {}

        /**
         * Builds the debug text parse logs: one header line per block with its content start and
         * media start to two decimals, followed by that block's disc lines.
         */
        public String dump() {
            StringBuffer b = new StringBuffer();
            for (Object block : blocks) {
                Block bb = (Block) block;

                String ctxt = String.format("%.2f", bb.contentStartTime);
                String mtxt = String.format("%.2f", bb.startTime);
                b.append("=== New Block " + bb.index + " t:" + bb.type + " "  + ctxt + "/" + mtxt + " ===\n");
                b.append(bb.dump());
            }

            return b.toString();
        }

        /**
         * Once nextSegment has returned null the cursor stays at the end, so this must be called
         * before walking the playlist again.
         */
        public void resetIterator() {
            discIndex = 0;
            blockIndex = 0;
            segmentIndex = 0;
        }

        /**
         * Second pass that lays the blocks end to end: media start adds every block's duration,
         * while content start adds only CONTENT blocks. For blocks of 10 s content, 30 s ad and 20
         * s content, media starts are 0, 10, 40 and content starts are 0, 10, 10.
         */
        protected void computeTimes() {
            double currentStartTime = 0;
            double currentContentStartTime = 0;
            for (Object block : blocks) {
                Block b = (Block) block;
                b.updateTimes(currentStartTime, currentContentStartTime);
                currentStartTime += b.getDuration();
                currentContentStartTime += (b.getType() == SegmentType.CONTENT) ? b.getDuration() : 0;
            }
        }

        /**
         * A stateful method to iterate through the playlist segments.
         * Example to walk through all the segments:
         *   Segment seg;
         *   while ((seg = playlist.nextSegment()) != null) {
         *      // do stuff with seg
         *   }
         * @return the next segment, or null when there are none left
         */
        public Segment nextSegment() {
            // Returns the segment under the cursor and advances. When a disc or block is used up,
            // the indices move on and the method calls itself, so empty discs and blocks are
            // passed over. Once blockIndex reaches the block count it returns null on every call.
            Segment segment = null;
            if (blockIndex < blocks.size()) {
                Block b = (Block) blocks.get(blockIndex);
                if (discIndex < b.getDiscCount()) {
                    Disc d = (Disc) b.discs.get(discIndex);
                    if (segmentIndex < d.getSegmentCount()) {
                        segment = (Segment) d.segments.get(segmentIndex);
                        segmentIndex += 1;
                    } else {
                        discIndex += 1;
                        segmentIndex = 0;
                        segment = nextSegment();
                    }
                } else {
                    blockIndex += 1;
                    discIndex = 0;
                    segmentIndex = 0;
                    segment = nextSegment();
                }
            }
            return segment;
        }
    }

    /**
     * A run of consecutive discs that share one segment type, such as one ad break or one stretch
     * of content.
     */
    class Block {
        private boolean live = Boolean.FALSE;
        /**
         * Stays -1 until computeTimes or parseAdJson assigns a real start.
         */
        private double startTime = -1;
        private double contentStartTime = 0;
        private SegmentType type = SegmentType.UNKNOWN;
        private ArrayList discs = new ArrayList();
        private int index;  // the index of the block within the playlist
        private int typeIndex;  // the index of the block depending on its type (content, slate or ad)

        /**
         * Written only by parseAdJson: the cue's end minus start for ad blocks, the gap length for
         * content blocks.
         */
        private double breakDuration;
        /**
         * The break's "tracking" array, copied in by parseAdJson for ad blocks.
         */
        private JSONArray trackingEvents;

        public Block() {}

        /**
         * Recomputed on every call by summing each disc, which in turn sums its segments; nothing
         * is cached.
         */
        public double getDuration() {
            double total = 0;
            for(Object disc: discs) {
                Disc d = (Disc)disc;
                total += d.getDuration();
            }
            return total;
        }

        public double getStartTime() {
            return startTime;
        }

        public double getContentStartTime() {
            return contentStartTime;
        }

        /**
         * An index at or past the disc count gives null; a negative index still throws from
         * ArrayList.
         */
        public Disc getDisc(int i) {
            Disc disc = null;
            if (i < discs.size()) {
                disc = (Disc) discs.get(i);
            }
            return disc;
        }

        public void setLive(boolean isLive) {
            live = isLive;

        }

        public boolean isLive() {
            return live;
        }

        /**
         * Builds a new list of boxed Double durations, one per disc in order, on every call.
         */
        public ArrayList getDiscDurations() {
            ArrayList operations = new ArrayList();
            for (Object disc : discs) {
                Disc d = (Disc) disc;
                operations.add(d.getDuration());
            }

            return operations;
        }

        public SegmentType getType() {
            return type;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        public int getDiscCount() {
            return discs.size();
        }

        /**
         * Records the disc's position and a weak link back to this block. The block takes its type
         * from its first disc; a later disc of another type is only logged and the block keeps its
         * first type, which is why parse starts a new block on a type change.
         */
        public void addDisc(Disc d) {
            d.discIndex = discs.size();
            d.block = new WeakReference(this);
            discs.add(d);
            if (type == SegmentType.UNKNOWN) {
                type = d.type;
            } else if (type != d.type) {
                log(TAG, "Adding segment of type " + d.type + " to a disc. of type " + d.type);
            }
        }

        /**
         * One tab-indented line per disc giving its index, type, segment count, content/media
         * start and duration.
         */
        public String dump() {
            StringBuffer b = new StringBuffer();

            for (Object disc : discs) {
                Disc d = (Disc) disc;
                String ctxt = String.format("%.2f", d.contentStartTime);
                String mtxt = String.format("%.2f", d.startTime);
                String dtxt = String.format("%.2f", d.getDuration());
                b.append("\t Disc: " + d.discIndex + " t:" + d.type + " n:" + d.getSegmentCount() + "\t" + ctxt + "/" + mtxt + "(" + dtxt + ") ===\n");
            }
            return b.toString();
        }

        /**
         * Pushes the block's start times down to its discs, moving media time forward by each
         * disc's duration and content time only for CONTENT discs.
         */
        protected void updateTimes(double startTime, double contentStartTime) {
            // this function updates the time properties of the block and its discs
            this.contentStartTime = contentStartTime;
            this.startTime = startTime;
            double currentStartTime = startTime;
            double currentContentStartTime = contentStartTime;
            for (Object disc : discs) {
                Disc d = (Disc) disc;
                d.setTimes(currentStartTime, currentContentStartTime);
                currentStartTime += d.getDuration();
                currentContentStartTime += (d.type == SegmentType.CONTENT) ? d.getDuration() : 0;
            }
        }
    }

    /**
     * In parse, the segments between two discontinuity tags; in parseAdJson, a single content gap
     * or a single ad.
     */
    class Disc {
        private ArrayList segments = new ArrayList();
        private SegmentType type = SegmentType.UNKNOWN;
        /**
         * Set to the position in the block by addDisc, but parseAdJson sets it to the ad's
         * sequence number minus one.
         */
        private int discIndex = 0;  // the index of this disc within its block
        /**
         * Weak so a disc does not keep its block alive; if the block has been collected, get()
         * returns null.
         */
        private WeakReference block;  // the block to which this disc belongs to

        private double startTime;
        private double contentStartTime;

        /**
         * Ad id and per-ad tracking array, filled only by parseAdJson from the break's ad entry.
         */
        private String adId;
        private JSONArray trackingEvents;

        public Disc() {}

        /**
         * Takes the attributes of the first segment only; null when the disc is empty, and also
         * null when that segment had no cue tag.
         */
        public Map getAttributes() {
            if (segments.size() == 0) {
                return null;
            }
            return ((Segment) segments.get(0)).attributes;
        }

        public double getDuration() {
            double total = 0;
            for(Object segment: segments) {
                Segment s = (Segment)segment;
                total += s.getDuration();
            }
            return total;
        }

        public SegmentType getType() {
            return type;
        }

        /**
         * Same pattern as Block.addDisc: index and weak parent link are set first, and the disc
         * keeps the type of its first segment.
         */
        public void addSegment(Segment s) {
            s.indexInDisc = segments.size();
            s.disc = new WeakReference(this);
            segments.add(s);
            if (type == SegmentType.UNKNOWN) {
                type = s.type;
            } else if (type != s.type) {
                log(TAG, "Adding segment of type " + s.type + " to a disc. of type " + s.type);
            }
        }

        protected void setTimes(double startTime, double contentStartTime) {
            // this function sets the time properties
            this.contentStartTime = contentStartTime;
            this.startTime = startTime;
        }

        public JSONObject toJson() {
            return new JSONObject();
        }

        public int getSegmentCount() {
            return segments.size();
        }

        /**
         * One double-indented line per segment, using Segment.toString.
         */
        public String dump() {
            StringBuffer b = new StringBuffer();
            for (Object segment : segments) {
                Segment s = (Segment) segment;
                b.append("\t\t" + s + "\n");
            }
            return b.toString();
        }

        public double getStartTime() {
            return startTime;
        }

        public double getContentStartTime() {
            return contentStartTime;
        }
    }

    /**
     * One media entry; the type and attributes it carries come from tags read before its EXTINF
     * line.
     */
    class Segment {
        private String uri = null;
        private SegmentType type = SegmentType.UNKNOWN;
        private HashMap attributes;
        /**
         * Stays 0.1 when the EXTINF duration cannot be parsed as a number.
         */
        private double duration = 0.1;
        private int indexInDisc = 0;  // the index of this segment within its disc
        private WeakReference disc;  // the disc to which this segment belongs

        public Segment() {}

        /**
         * For an ad segment, the number of discs (ads) in its block, e.g. 3 for a break of three
         * ads; -1 for non-ad segments or when either weak link is missing or collected.
         */
        public int getDiscCount() {
            int numDiscs = Integer.valueOf(-1);
            if (type == SegmentType.AD) {
                if(disc != null) {
                    if(disc.get() != null) {
                        if (((Disc)disc.get()).block != null) {
                            if (((Block) ((Disc) disc.get()).block.get()) != null) {
                                numDiscs = ((Block) ((Disc) disc.get()).block.get()).getDiscCount();
                            }
                        }
                    }
                }
            }
            return numDiscs;
        }

        /**
         * For an ad segment, the disc's discIndex within its block; -1 otherwise or when the disc
         * is gone.
         */
        public int getDiscIndex() {
            int index = -1;
            if (type == SegmentType.AD) {
                if (disc != null) {
                    if (disc.get() != null) {
                        index = ((Disc)disc.get()).discIndex;
                    }
                }
            }
            return index;
        }

        /**
         * For an ad segment, the block's typeIndex, that is its number among ad blocks as set by
         * addBlock; -1 for non-ad segments.
         */
        public int getBlockIndex() {
            int index = -1;
            if (type == SegmentType.AD) {
                if (disc != null) {
                    if (disc.get() != null) {
                        index = ((Block) ((Disc) disc.get()).block.get()).typeIndex;
                    }
                }
            }
            return index;
        }

        /**
         * For an ad segment, sums every disc of the segment's block, so a break of two 15-second
         * ads gives 30.
         */
        public double getBlockDuration() {
            double totalTime = -1;
            if (type == SegmentType.AD) {
                if (disc != null) {
                    if (disc.get() != null) {
                        // This returns the block's duration; it is -1 only
                        // for non-ad segments or a missing disc.
                        totalTime = ((Block) ((Disc) disc.get()).block.get()).getDuration();
                    }
                }
            }
            return totalTime;
        }

        /**
         * For an ad segment, returns one duration per disc of its block, e.g. {15.0, 30.0}; non-ad
         * segments get an empty array. Each pass of the loop asks the block for a newly built
         * list.
         */
        public double[] getDiscDurations() {
            double[] listDurations = {};
            if(type == SegmentType.AD) {
                if (disc != null) {
                    if (disc.get() != null) {
                        listDurations = new double[((Block) ((Disc) disc.get()).block.get()).getDiscDurations().size()];
                        for (int i = 0; i < ((Block) ((Disc) disc.get()).block.get()).getDiscDurations().size(); i++) {
                            listDurations[i] = (double) ((Block) ((Disc) disc.get()).block.get()).getDiscDurations().get(i);
                        }
                    }
                }
            }
            return listDurations;
        }

        public double getDuration() {
            return duration;
        }

        /**
         * Gives text such as "Seg: 6.0 AD", used by Disc.dump.
         */
        public String toString() {
            return "Seg: " + duration + " " + type;
        }
    };

    /**
     * Reads the text line by line. Tag lines fill in the segment being built, an EXTINF line plus
     * the URI line after it completes that segment into the current disc, and a discontinuity tag
     * closes the disc. The resulting tree is then timed by computeTimes.
     */
    public Playlist parse(String stream) {
        Scanner scanner = new Scanner(stream);
        Playlist playlist = new Playlist();

        // The block, disc and segment currently being filled; each is replaced by a new object
        // once it is handed to its parent.
        Block block = new Block();
        Disc disc = new Disc();
        Segment segment = new Segment();

        // hasNext looks for a token, so blank lines at the end stop the loop instead of reaching
        // nextLine.
        while(scanner.hasNext()) {
            String line = scanner.nextLine();
            if(line.startsWith("#JALVILIX-STREAM-CUE:")) {
                playlist.hasCues = true;
                // A primary cue replaces any attributes already on the segment, including ones set
                // by a secondary cue.
                HashMap attributes = parseAttributes("#JALVILIX-STREAM-CUE:", line);
                segment.attributes = attributes;
            } else if (line.startsWith("#JALVILIX-STREAM-CUE-SEC:")) {
                // only set the attributes if no cue has set them yet
                if(segment != null) {
                    // A secondary cue only fills empty attributes, so a primary cue on the same
                    // segment wins whichever of the two comes first.
                    if (segment.attributes == null) {
                        HashMap attributes = parseAttributes("#JALVILIX-STREAM-CUE-SEC:", line);
                        segment.attributes = attributes;
                    }
                }
            } else if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
                String[] vals = splitTagValue("#EXT-X-PLAYLIST-TYPE:", line);
                if (vals != null) {
                    if (vals.length > 0) {
                        // Only "vod", in any case, marks the playlist ended; other types leave it
                        // open until ENDLIST.
                        if (vals[0].equalsIgnoreCase("vod")) {
                            playlist.ended = true;
                        }
                    }
                }
            } else if (line.startsWith("#JALVILIX-SEGMENT-INFO:")) {
                playlist.hasCues = true;
                HashMap attributes = parseAttributes("#JALVILIX-SEGMENT-INFO:", line);
                // "ad", "master" and "slate" map to AD, CONTENT and SLATE; any other value leaves
                // the segment's type as it was, while a tag with no type key resets it to UNKNOWN.
                if (attributes.containsKey("type")) {
                    if (((String) attributes.get("type")).equalsIgnoreCase("ad")) {
                        segment.type = SegmentType.AD;
                    } else if (((String) attributes.get("type")).equalsIgnoreCase("master")) {
                        segment.type = SegmentType.CONTENT;
                    } else if (((String) attributes.get("type")).equalsIgnoreCase("slate")) {
                        segment.type = SegmentType.SLATE;
                    }
                } else {
                    segment.type = SegmentType.UNKNOWN;
                }
            } else if (line.startsWith("#EXTINF:")) {
               // The value after the prefix is split on commas and the first part is the duration,
               // so "#EXTINF:6.006,title" gives 6.006. A line with nothing after the prefix yields
               // an empty array and is logged as invalid.
               String[] vals = splitTagValue("#EXTINF:", line);
                if (vals != null) {
                if(vals.length >= 1) {
                    try {
                        segment.duration = Double.parseDouble(vals[0]);
                    } catch (NumberFormatException e) {
                        log(TAG, "Unable to parse segment duration: " + line);
                    }
                    // The next line is always taken as this segment's URI. If it is a tag it is
                    // logged and not processed as a tag, and uri stays null. An EXTINF on the last
                    // line makes nextLine throw NoSuchElementException.
                    String newSegmentUrl = scanner.nextLine();
                    if (newSegmentUrl.startsWith("#")) {
                        log(TAG, "Unable to parse segment url: " + newSegmentUrl);
                    } else {
                        segment.uri = newSegmentUrl;
                    }
                    if (disc.getSegmentCount() > 0) {
                        // A type mismatch is only logged; addSegment still adds the segment and
                        // the disc keeps its first type.
                        if (disc.type != segment.type) {
                            log(TAG, "Critical error. Segment type is not equal to disc type!");
                        }
                    }
                    disc.addSegment(segment);
                    // A fresh segment ensures the tags that follow apply to the next entry, not to
                    // the one just stored.
                    segment = new Segment();
                } else {
                    log(TAG, "Invalid segment line: " + line);
                }
                }
            } else if (line.startsWith("#EXT-X-DISCONTINUITY-SEQUENCE:")) {
                // ignored
            } else if (line.equalsIgnoreCase("#EXT-X-DISCONTINUITY")) {
                // A discontinuity with an empty disc is ignored, so repeated tags never produce
                // empty discs.
                if (disc.getSegmentCount() != 0) {
                    // we create a new block if the disc has a different type than the current block
                    if(block.getDiscCount() > 0 && block.type != disc.type) {
                        playlist.addBlock(block);
                        block = new Block();
                    }
                    block.addDisc(disc);
                    disc = new Disc();
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                playlist.ended = true;
            }
        }
        scanner.close();

        // The last disc and block are written out after the last line, with or without ENDLIST.
        if (disc.getSegmentCount() != 0) {
            if(block.getDiscCount() > 0 && block.type != disc.type) {
                playlist.addBlock(block);
                block = new Block();
            }
            block.addDisc(disc);
        }
        if (block.getDiscCount() > 0) {
            playlist.addBlock(block);
        }

        // Overwrites the provisional content starts from addBlock with times from a full pass over
        // the tree.
        playlist.computeTimes();
        AnvtLog.d("ANVHLS", playlist.dump());

        return playlist;
    }

    /**
     * Expects interstitials.content.output_duration, an interstitials.cues array whose items hold
     * start, end, ads and break_idx, and a breaks array whose items hold ads (each with ad_id and
     * tracking) and tracking. Missing top-level pieces give null; a JSON error inside a single cue
     * is caught and that cue is counted and skipped. The blocks get their times here and are not
     * passed through addBlock or computeTimes.
     */
    public Playlist parseAdJson(String sourceString) throws JSONException {
        JSONObject jObject = new JSONObject(sourceString);

        Playlist playlist = new Playlist();
        JSONObject interstitials = jObject.optJSONObject("interstitials");
        JSONArray breaks = jObject.optJSONArray("breaks");

        double contentDuration = interstitials == null ? 0
                : interstitials.optJSONObject("content").getDouble("output_duration");

        // A zero output_duration is treated like missing data, and null is returned.
        if(interstitials == null || breaks == null || contentDuration == 0) {
            log(TAG, "Unable to parse ad information");
            playlist = null;
        } else {
            // we parse the json information to generate a playlist
            JSONArray cues = interstitials.optJSONArray("cues");

            if (cues == null) {
                // we cannot create a playlist without the information we need
                log(TAG, "Unable to parse ad information");
                playlist = null;
            } else {
                // currentTime moves forward with both content and ads, while contentTime moves
                // only with content.
                double currentTime = 0;
                double contentTime = 0;

                // cues that produced an ad block or failed to parse
                int cueCounter = 0;
                int contentCounter = 0;
                for (int i = 0; i < cues.length(); i++) {
                    try {
                        JSONObject cue = (JSONObject) cues.opt(i);
                        double startTime = cue.getDouble("start");
                        double endTime = cue.getDouble("end");

                        // the content before this cue gets its own block
                        if (startTime > currentTime) {
                            Segment segment = new Segment();
                            segment.type = SegmentType.CONTENT;
                            segment.duration = startTime - currentTime;
                            Disc disc = new Disc();
                            disc.segments.add(segment);
                            disc.type = SegmentType.CONTENT;
                            disc.startTime = currentTime;
                            disc.contentStartTime = contentTime;
                            Block block = new Block();
                            block.discs.add(disc);
                            block.type = SegmentType.CONTENT;
                            block.startTime = currentTime;
                            block.contentStartTime = contentTime;
                            block.breakDuration = segment.duration;
                            playlist.blocks.add(block);
                            contentTime += startTime - currentTime;
                            currentTime = startTime;
                            contentCounter += 1;
                        }

                        // now we handle the ads
                        JSONArray ads = null;
                        ads = cue.optJSONArray("ads");

                        // A missing or empty ads array only logs and produces no block, and such a
                        // cue does not add to cueCounter; any content gap before it has already
                        // been added.
                        if (ads != null) {
                            if (ads.length() == 0) {
                                // pod is empty, ignore it
                                AnvtLog.d(TAG, "Ad pod is empty");
                            } else {
                                // we have an ad block
                                int breakIdx = cue.getInt("break_idx");

                                // A break_idx at or past the number of breaks is logged and the
                                // cue produces no block.
                                if (breaks.length() <= breakIdx) {
                                    AnvtLog.d(TAG, "Invalid breakIdx");
                                } else {
                                    // we create a block
                                    Block block = new Block();
                                    block.type = SegmentType.AD;
                                    block.contentStartTime = contentTime;
                                    block.startTime = currentTime;
                                    // The break length comes from the cue bounds, while
                                    // currentTime below advances by the summed ad durations, so
                                    // the two are kept separately.
                                    block.breakDuration = endTime - startTime;

                                    JSONObject adBreak = (JSONObject) breaks.get(breakIdx);
                                    JSONArray adBreakAds = adBreak.getJSONArray("ads");
                                    block.trackingEvents = adBreak.getJSONArray("tracking");

                                    for (int j = 0; j < ads.length(); j++) {
                                        JSONObject ad = (JSONObject) ads.get(j);


                                        double duration = ad.getDouble("duration");
                                        // The sequence is one-based, so sequence 2 picks the
                                        // second entry of the break's ads.
                                        int adIdx = ad.getInt("sequence") - 1;


                                        // An ad whose sequence points past the break's ads is
                                        // logged and left out, while the other ads of the cue are
                                        // still added.
                                        if (adBreakAds.length() <= adIdx) {
                                            // this would actually be an error. We should never get here
                                            AnvtLog.d(TAG, "Invalid adIdx");
                                        } else {
                                            // we create a disc
                                            String adId = ((JSONObject) adBreakAds.get(adIdx)).getString("ad_id");
                                            Segment segment = new Segment();
                                            segment.duration = duration;
                                            segment.type = SegmentType.AD;

                                            Disc cd = new Disc();
                                            cd.segments.add(segment);
                                            cd.type = SegmentType.AD;
                                            // Every ad disc in a break shares the same
                                            // contentStartTime, because contentTime does not
                                            // advance for ads.
                                            cd.startTime = currentTime;
                                            cd.contentStartTime = contentTime;
                                            cd.trackingEvents = ((JSONObject) adBreakAds.get(adIdx)).getJSONArray("tracking");
                                            cd.discIndex = adIdx;
                                            cd.adId = adId;
                                            JSONObject avInfoObject = new JSONObject();
                                            block.discs.add(cd);

                                            // For a break at 120 with ads of 15 and 30 seconds,
                                            // the discs start at 120 and 135 and currentTime ends
                                            // at 165.
                                            currentTime += duration;
                                        }
                                    }
                                    // The ad block is added even if every ad in it was skipped; an
                                    // exception thrown before this point leaves the block out.
                                    playlist.blocks.add(block);
                                    cueCounter += 1;
                                }
                            }
                        } else {
                            AnvtLog.d(TAG, "Ad pod is empty");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failing cue still counts toward cueCount; a content block it had
                        // already appended stays in the playlist.
                        cueCounter += 1;
                    }
                }

                // A closing content block spans from currentTime up to output_duration, and is
                // added only when some time remains.
                if (currentTime < contentDuration) {
                    Segment segment = new Segment();
                    segment.type = SegmentType.CONTENT;
                    segment.duration = contentDuration - currentTime;
                    Disc disc = new Disc();
                    disc.segments.add(segment);
                    disc.type = SegmentType.CONTENT;
                    disc.startTime = currentTime;
                    disc.contentStartTime = contentTime;
                    Block block = new Block();
                    block.discs.add(disc);
                    block.type = SegmentType.CONTENT;
                    block.startTime = currentTime;
                    block.contentStartTime = contentTime;
                    block.breakDuration = segment.duration;
                    playlist.blocks.add(block);
                    contentCounter += 1;
                }
                playlist.cueCount = cueCounter;
                playlist.contentBlockCount = contentCounter;
            }
        }
        return playlist;
    }

    /**
     * Splits the text after the prefix on commas, then each piece on '=', keeping only exact
     * key=value pairs; pieces without exactly one '=' are logged and dropped. Only the whole value
     * is trimmed, so "a=1, b=2" stores the key " b", and quotes around values are kept. A line no
     * longer than its prefix gives an empty map.
     */
    private HashMap parseAttributes(String prefix, String line) {
        HashMap attributes = new HashMap(5);
        if(prefix.length() >= line.length()) {
            log(TAG, "Unable to parse m3u8 line: " + line);
        } else {
            String value = line.substring(prefix.length()).trim();
            String[] pairs = value.split(",");
            for (String pair : pairs) {
                String[] split = pair.split("=");
                if (split != null && split.length == 2) {
                    attributes.put(split[0], split[1]);
                } else {
                    log(TAG, "Unable to extract data from m3u8 line: " + line);
                }
            }
        }
        return attributes;
    }

    /**
     * Never returns null: a line no longer than the prefix gives an empty array, and a prefix
     * followed only by spaces gives one empty string, which the EXTINF handling then fails to
     * parse as a number.
     */
    private String[] splitTagValue(String prefix, String line) {
        String[] values = {};
        if(prefix.length() >= line.length()) {
            log(TAG, "Unable to parse m3u8 line: " + line);
        } else {
            line = line.substring(prefix.length()).trim();
            values = line.split(",");
        }
        return values;
    }
}
