package com.jalvilix.androidsdk.player.hls;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * There are two kinds of events. Those that are dependent on timeline and
 * those that are dependent on player_media position.
 *
 * Timeline is the time after removing ad breaks. This is what is presented
 * to the end user.
 *
 * Player media is the time that matches the media stream. This data needs to
 * be reported for ads.
 *
 */
public class StreamTracker
{
    /**
     * Blocks in playlist order; index 0 is the preroll slot and the last index the postroll slot
     * when they hold ads.
     */
    private M3u8Parser.Playlist timeline;
    private HlsEventListener listener;

    /**
     * Compared against the configured grace period; reset to 0 after the preroll and, when
     * configured, after each midroll ad ends.
     */
    public long graceElapsed;
    /**
     * -1 means no block reported yet; together with currentChapter == -1 it triggers the one-time
     * ad marker and duration notification.
     */
    private int currentBlock;
    private int currentChapter;
    /**
     * Media time to jump to once the forced ad ends; -1.0 means no seek is pending.
     */
    private double pendingSeek;
    private int pendingSeekBlock;
    /**
     * Set by seek() and cleared on the next position update, so a block change caused by a seek
     * reports onAdStateChanged with false.
     */
    private boolean seekRequested;
    /**
     * Last media position from updatePosition; seek() uses it as the start point.
     */
    private double lastPosition;

    private static final String TAG = "StreamTracker";

    /**
     * Constructor with the playlist and the listener to notify
     *
     * @param playlist parsed playlist with the blocks of the stream
     * @param hlsListener receiver of the tracking events
     */
    public StreamTracker(M3u8Parser.Playlist playlist, HlsEventListener hlsListener)
    {
        timeline = playlist;
        listener = hlsListener;
        // Puts the tracker in the "nothing reported yet" state so the first updatePosition sends
        // the initial notifications.
        reset();
    }

    private void reset()
    {
        graceElapsed = 0;
        currentBlock = -1;
        currentChapter = -1;
        pendingSeek = -1.0;
        pendingSeekBlock = -1;
        seekRequested = false;
    }

    /**
     * Get the video duration from the list
     *
     * @return double with total duration
     */
    public double getDuration()
    {
        return timeline.totalContentDuration();
    }

    /**
     * This will perform a seek call based on the timeline position.
     * When an unwatched ad block lies between the current and the target
     * position, playback seeks to the ad first and the target is kept pending.
     *
     * @param in time line position as double.
     * @return boolean true if seek was redirected to an ad, false otherwise.
     */
    public boolean seek(double in)
    {
        // Set before the listener check so the next block change is treated as seek-caused even if
        // this seek fails.
        seekRequested = true;
        if (listener == null)
        {
            AnvtLog.e(TAG, "Seek request received but the application is gone.");
            return false;
        }

        TrackPosition pTo = locateSeekTarget(in);
        // Non-exact lookup never returns null for a border and skips ad blocks before the last
        // block, so the start is a content block unless playback is in a postroll.
        TrackPosition pFrom = locatePosition(lastPosition, false);
        if (pTo == null || pFrom == null)
        {
            return false;
        }

        AnvtLog.d(TAG, "Seek from " + pFrom);
        AnvtLog.d(TAG, "Seek to " + pTo);

        double timelineFrom = pFrom.timelineTime;
        int blockFrom = pFrom.blockIndex;
        double mediaTo = pTo.mediaTime;
        double timelineTo = pTo.timelineTime;
        int blockTo = pTo.blockIndex;

        M3u8Parser.Block block = timeline.getBlock(blockFrom);
        if (block == null)
        {
            AnvtLog.e(TAG, "Unable to determine current block: " + blockFrom);
            return false;
        }
        else if (block.getType() == M3u8Parser.SegmentType.AD)
        {
            AnvtLog.e(TAG, "Unable to seek during ad block");
            return false;
        }

        // Strictly greater: at exactly the grace period, ads are still skipped over.
        boolean goodGrace = graceElapsed > JalvilixConfig.getInstance().video.gracePeriod;
        if (!goodGrace)
        {
            AnvtLog.i(TAG, "Seeking during grace period.");
        }

        // Only forward seeks after the grace period are checked for ads; equal timeline positions
        // count as forward.
        if (!(timelineTo < timelineFrom) && goodGrace)
        {
            M3u8Parser.Block adBlock = null;
            // Scans from the target back toward the start, so the ad nearest the target wins; the
            // start block itself is not checked.
            for (int i = blockTo; i > blockFrom; i--)
            {
                M3u8Parser.Block testBlock = timeline.getBlock(i);
                // Live marks an ad already played, so it is never forced again.
                if (testBlock == null || testBlock.isLive())
                {
                    continue;
                }
                else if (testBlock.getType() == M3u8Parser.SegmentType.AD)
                {
                    adBlock = testBlock;
                    break;
                }
            }

            if (adBlock != null)
            {
                // We have to delay the seek until we hit the ad block.
                AnvtLog.i(TAG, "Ad found. Seeking to ad");
                // Stored as media time, replayed when the ad block ends in updatePosition.
                pendingSeek = mediaTo;
                pendingSeekBlock = blockTo;
                listener.onSegmentLoaded(adBlock.getStartTime(), blockFrom, blockTo);
                return true;
            }

            // No ads to play, just seek to new location.
            listener.onSegmentLoaded(mediaTo, blockFrom, blockTo);
            return false;
        }
        else
        {
            // Backward seek or grace period: seek without checking for ads.
            listener.onSegmentLoaded(mediaTo, blockFrom, blockTo);
            return false;
        }
    }

    /**
     * Updates the current playback position and triggers events if necessary.
     *
     * @param position The player_media time of the current playback location. The
     *                 position also includes live ad breaks.
     */
    public void updatePosition(double position)
    {
        lastPosition = position;
        if (listener == null)
        {
            logError(TAG, "Player is not set!");
            return;
        }

        // First call only: publish unwatched ad markers and the content duration.
        if (currentBlock == -1 && currentChapter == -1)
        {
            notifyAdBlocks();
            listener.onSeek(timeline.totalContentDuration());
        }

        // Exact mode returns null within 0.2 s before a block start, so no events fire while
        // crossing a border.
        TrackPosition track = locatePosition(position, true);
        if (track == null)
        {
            // We are at a border point. Don't compute.
            AnvtLog.d(TAG, "border, don't compute.");
            return;
        }

        int blockIndex = track.blockIndex;
        int chapterIndex = track.discIndex;

        if (blockIndex != currentBlock)
        {
            if (currentBlock != -1)
            {
                M3u8Parser.Block old = timeline.getBlock(currentBlock);
                // Leaving an ad block: mark it played, refresh the markers and run any pending
                // seek.
                if (old.getType() == M3u8Parser.SegmentType.AD)
                {
                    listener.onBlockChanged(currentChapter);
                    listener.onReady();

                    // Block 0 is the preroll; its grace period always restarts.
                    if (currentBlock == 0 || JalvilixConfig.getInstance().video.resetGracePeriodForMidrolls)
                    {
                        graceElapsed = 0;
                    }
                    // Must be set before notifyAdBlocks so the finished ad drops out of the
                    // markers.
                    old.setLive(true);
                    notifyAdBlocks();
                    if (pendingSeek != -1.0)
                    {
                        int fromBlock = pendingSeekBlock;
                        double toSeek = pendingSeek;
                        // Cleared before the callback so a re-entrant position update cannot
                        // replay the same seek.
                        pendingSeek = -1;
                        pendingSeekBlock = -1;
                        listener.onSegmentLoaded(toSeek, currentBlock, fromBlock);
                    }
                }
                else
                {
                    listener.onAdStateChanged(old.getTypeIndex(), !seekRequested);
                }
            }

            M3u8Parser.Block block = timeline.getBlock(blockIndex);
            if (block.getType() == M3u8Parser.SegmentType.AD)
            {
                long threshold = (long)JalvilixConfig.getInstance().video.gracePeriod;

                boolean play = true;
                if (JalvilixConfig.getInstance().video.applyGracePeriodtoNaturalPlayback)
                {
                    // Midrolls reached by normal playback are skipped until the grace period has
                    // passed; the preroll always plays.
                    play = blockIndex == 0 || (graceElapsed > threshold);
                }

                if (!block.isLive() && play)
                {
                    int id = block.getTypeIndex();
                    int count = block.getDiscCount();
                    double duration = block.getDuration();
                    ArrayList<Double> col = block.getDiscDurations();
                    double[] durArray = new double[col.size()];
                    for (int j = 0; j < durArray.length; j++)
                    {
                        durArray[j] = col.get(j);
                    }
                    String type = "midRoll";
                    if (blockIndex == 0)
                    {
                        type = "preroll";
                    }
                    else if (blockIndex == timeline.getBlockCount() - 1)
                    {
                        type = "postroll";
                    }

                    listener.onAdPlayed(id, count, duration, durArray, type);
                }
                else
                {
                    // Ad already watched or skipped during the grace period. Jump to the next block.
                    blockIndex += 1;
                    // A skipped ad in the last block leaves currentBlock unchanged, so the skip is
                    // retried on the next update.
                    if (blockIndex >= timeline.getBlockCount())
                    {
                        return;
                    }

                    M3u8Parser.Block next = timeline.getBlock(blockIndex);
                    double pos = next.getStartTime();
                    listener.onSegmentLoaded(pos, blockIndex, blockIndex);
                    AnvtLog.i(TAG, "Ad has been watched or natural playback during grace period.");
                    if (next.getType() != M3u8Parser.SegmentType.AD)
                    {
                        listener.onBlockTiming(next.getTypeIndex(), next.getDuration(), next.getContentStartTime());
                    }
                    // Playback resumes at the first disc of the next block.
                    chapterIndex = 0;
                }
            }
            else
            {
                int id = block.getTypeIndex();
                double duration = block.getDuration();

                double startTime = block.getContentStartTime();
                listener.onBlockTiming(id, duration, startTime);
            }

            currentBlock = blockIndex;
            // Forces chapter events for the new block even when its disc index equals the previous
            // one.
            currentChapter = -1;
        }

        seekRequested = false;
        M3u8Parser.Block block = timeline.getBlock(blockIndex);
        if (currentChapter != chapterIndex)
        {
            if (currentChapter != -1)
            {
                M3u8Parser.Disc oldChapter = block.getDisc(currentChapter);

                if (oldChapter != null && oldChapter.getType() == M3u8Parser.SegmentType.AD)
                {
                    listener.onBlockChanged(currentChapter);
                }
            }

            currentChapter = chapterIndex;
            M3u8Parser.Disc chapter = block.getDisc(chapterIndex);
            if (chapter == null)
            {
                return;
            }
            else if (chapter.getAttributes() != null)
            {
                int blockID = block.getTypeIndex();
                int discCount = block.getDiscCount();
                double blockDuration = block.getDuration();
                double start = block.getContentStartTime();
                String type = "midRoll";
                if (blockIndex == 0)
                {
                    type = "preroll";
                }
                else if (blockIndex == timeline.getBlockCount() - 1)
                {
                    type = "postroll";
                }

                ArrayList<Double> lengths = block.getDiscDurations();
                double[] iterator = new double[lengths.size()];
                for (int i = 0; i < iterator.length; i++)
                {
                    iterator[i] = lengths.get(i);
                }

                listener.onAdDetails(chapter.getAttributes(), blockID, discCount, start, blockDuration, type, iterator, chapterIndex, chapter.getDuration());
            }

            JSONObject json = chapter.toJson();
            if (json != null && block.getType() == M3u8Parser.SegmentType.AD)
            {
                double duration = chapter.getDuration();
                listener.onTrackingEvent(chapterIndex, duration, json);
            }
        }

        // Sent on every update that is not at a border, not only at ad break starts.
        listener.onAdBreakStart(track.timelineTime, timeline.totalContentDuration(), position, blockIndex, chapterIndex);
    }

    /**
     * Sends start times and percent positions of unwatched ad blocks; e.g. start 300 of 1200
     * content seconds gives 25.
     */
    private void notifyAdBlocks()
    {
        if (listener == null)
        {
            AnvtLog.e(TAG, "Seek request received but the application is gone.");
            return;
        }

        int count;

        // number of blocks in the playlist
        count = timeline.getBlockCount();

        ArrayList<Integer> core = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            M3u8Parser.Block tmp = timeline.getBlock(i);
            // collect ad blocks that have not been watched yet
            if (tmp.getType() == M3u8Parser.SegmentType.AD && !tmp.isLive())
            {
                core.add(i);
            }
        }

        double[] times = new double[core.size()];
        double[] progress = new double[core.size()];
        int i = 0;
        double duration = timeline.totalContentDuration();
        for (int b : core)
        {
            times[i] = timeline.getBlock(b).getContentStartTime();
            // A zero content duration yields NaN or infinity here.
            progress[i] = (times[i] / duration) * 100;
            i++;
        }
        listener.onTimesUpdated(times, progress);
    }

    private void logError(String tag, String message)
    {
        System.err.println(tag + " " + message);
    }

    class TrackPosition
    {
        double rawTime;
        double timelineTime;
        double mediaTime;
        int blockIndex;
        int discIndex;

        @Override
        public String toString()
        {
            return String.format(Locale.ENGLISH, "%.2f/%.2f blck:%d disc:%d (%.2f)",
                    timelineTime,
                    mediaTime,
                    blockIndex,
                    discIndex,
                    rawTime);
        }
    }

    /**
     * This computes the player_media and timeline time and also returns block and
     * disc information. At a minimum the timeline time should be populated.
     *
     * @param time player_media time
     * @param exact true to treat positions close to the next block start as a border
     * @return null if we are at a border position, otherwise TrackPosition
     */
    private TrackPosition locatePosition(double time, boolean exact)
    {
        TrackPosition result = new TrackPosition();
        result.mediaTime = time;
        int blockIndex = 0;
        if (exact)
        {
            // step through until the next block start time is ahead of the player
            while (blockIndex < timeline.getBlockCount() - 1 && timeline.getBlock(blockIndex + 1).getStartTime() < time)
            {
                blockIndex++;
            }
        }
        else
        {
            // step through until the next block start time is ahead of the player, skipping ad blocks
            while (blockIndex < timeline.getBlockCount() - 1 && (timeline.getBlock(blockIndex + 1).getStartTime() < time || timeline.getBlock(blockIndex).getType() == M3u8Parser.SegmentType.AD))
            {
                blockIndex++;
            }
        }

        //
        // Exact time checks if the time is within 0.2 of the next block start time.
        // Such a position is treated as a border point.
        //
        if (exact && blockIndex < timeline.getBlockCount() - 1 && Math.abs(timeline.getBlock(blockIndex + 1).getStartTime() - time) < 0.2)
        {
            return null;
        }

        result.blockIndex = blockIndex;
        int discIndex = 0;
        M3u8Parser.Block tmp = timeline.getBlock(blockIndex);

        while (discIndex < tmp.getDiscCount() - 1 && tmp.getDisc(discIndex + 1).getStartTime() < time)
        {
            discIndex++;
        }
        result.discIndex = discIndex;

        M3u8Parser.Disc disc = tmp.getDisc(discIndex);
        // Ad blocks map every media time to their disc's content start, since ads take no timeline
        // time.
        double base = disc.getContentStartTime();

        if (tmp.getType() != M3u8Parser.SegmentType.AD)
        {
            // E.g. disc at media 130 with content start 100: media 145 maps to timeline 115.
            base += (time - disc.getStartTime());
        }

        result.timelineTime = base;

        return result;
    }

    /**
     * Get the track position for a timeline. The determination includes
     * calculating the player_media position.
     *
     * @param time - timeline as double
     * @return null if invalid location, otherwise trackposition
     */
    private TrackPosition locateSeekTarget(double time)
    {
        // Targets within 3 s of the end are pulled back to end minus 3 s.
        if (time > (timeline.totalContentDuration() - 3.0))
        {
            time = timeline.totalContentDuration() - 3.0;
        }

        TrackPosition result = new TrackPosition();
        result.timelineTime = time;

        // find the block
        int blockIndex = 0;
        // Ad blocks are skipped so a timeline target never lands inside an ad.
        while ((blockIndex < timeline.getBlockCount() - 1 && timeline.getBlock(blockIndex + 1).getContentStartTime() < time) || timeline.getBlock(blockIndex).getType() == M3u8Parser.SegmentType.AD)
        {
            blockIndex++;
        }
        result.blockIndex = blockIndex;

        int discIndex = 0;
        M3u8Parser.Block tmp = timeline.getBlock(blockIndex);

        while (discIndex < tmp.getDiscCount() - 1 && tmp.getDisc(discIndex + 1).getContentStartTime() < time)
        {
            discIndex++;
        }
        result.discIndex = discIndex;

        M3u8Parser.Disc disc = tmp.getDisc(discIndex);
        if (disc == null)
        {
            AnvtLog.e(TAG, "Unable to find chapter. ");
            return null;
        }
        double base = disc.getStartTime();

        if (tmp.getType() != M3u8Parser.SegmentType.AD)
        {
            // Inverse of locatePosition: e.g. timeline 115 in a disc at content 100, media 130
            // gives media 145.
            base += (time - disc.getContentStartTime());
        }

        result.mediaTime = base;

        return result;
    }
}
