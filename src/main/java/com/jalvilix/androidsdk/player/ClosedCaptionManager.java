/*
 * Holds timed metadata and caption entries until playback reaches their timestamps, then publishes
 * them as SDK events. Incoming internal events are wrapped as TimedEvent entries and appended
 * either to metadataQueue (metadata and ad markers) or to captionBuffer (608 and TTML captions),
 * and each VIDEO_PLAYHEAD event then drains what is due from both. Each list is guarded by locking
 * on the list itself, and due metadata entries are published after that lock is released. reset
 * and close empty both lists and ask the textbox to clear, and every listener callback does
 * nothing once the component is closed.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.TimedEvent;

import java.util.ArrayList;

public class ClosedCaptionManager extends BaseComponent implements SdkConstants.InternalEventListener, JalvilixGlobals.JalvilixVideoEventListener {
    private static final String TAG = ClosedCaptionManager.class.getSimpleName();

    /**
     * Metadata and ad entries in arrival order; only the head is compared against the playhead, so
     * a later entry waits behind an earlier one that is not yet due.
     */
    private final ArrayList metadataQueue;
    private final ArrayList captionBuffer;
    /**
     * Set by the first 608 entry; from then on TTML entries are dropped unless external captions
     * are active, and reset clears it again.
     */
    private boolean ccPrimed;
    /**
     * Last TTML text that was published, used to skip republishing a caption that has not changed.
     */
    private String lastCaptionText;

    protected ClosedCaptionManager() {
        this.ccPrimed = false;
        this.lastCaptionText = null;
        this.metadataQueue = new ArrayList();
        this.captionBuffer = new ArrayList();
    }

    /**
     * Publishes entries from the head of the queue until the queue is empty or the head lies in
     * the future. With times [1000, 2000, 3000] and timeMillis 2500, the first two are removed and
     * published and 3000 stays queued. The head is taken under the lock but handled after the lock
     * is released.
     */
    private void dispatchMetadata(long timeMillis) {
        while (true) {
            TimedEvent event = null;
            synchronized (metadataQueue) {
                if (metadataQueue.size() > 0) {
                    event = (TimedEvent) metadataQueue.get(0);
                }
                if ((event == null) || (timeMillis < event.getTime())) {
                    break;
                }
                event = (TimedEvent) metadataQueue.remove(0);
            }
            TimedEvent.MetadataType type = event.getType();
            if (type == TimedEvent.MetadataType.EVENT_METADATA) {
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_METADATA, event.getBundle());
            } else if (type == TimedEvent.MetadataType.EVENT_AD) {
                // Ad start needs no action here.
            } else if (type == TimedEvent.MetadataType.EVENT_AD_FINISHED) {
                Bundle bundle = new Bundle();
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, bundle);
            }
        }
    }

    // 608 captions are sent one by one and removed; TTML captions still showing are joined into one text.
    private void dispatchCaptions(long timeMillis, boolean curIsVod, boolean curIsAd) {
        // 608 entries are removed as they are sent, so index only moves past TTML entries, which
        // stay in the buffer until it is cleared.
        long offsetMs = 0L;
        String captionText = "";
        int index = 0;
        while (true) {
            TimedEvent event = null;
            synchronized (captionBuffer) {
                if (captionBuffer.size() > index) {
                    event = (TimedEvent) captionBuffer.get(index);
                }
                if (JalvilixConfig.getInstance().ui.isExternalCCActive) {
                    // The external offset is in seconds: 1.5 becomes 1500 ms, so an entry at 10000
                    // ms is due once the playhead reaches 8500.
                    offsetMs = (long) (JalvilixConfig.getInstance().ui.externalCCDisplayOffset * 1000.0);
                }
                if ((event == null) || (timeMillis + offsetMs < event.getTime())) {
                    break;
                }
            }
            TimedEvent.MetadataType type = event.getType();
            if (type == TimedEvent.MetadataType.EVENT_608) {
                Bundle data = new Bundle();
                Bundle inner = event.getBundle();
                data.putByteArray("caption", inner.getByteArray("metadata"));
                data.putLong("time", event.getTime());
                data.putBoolean("is608", true);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.REQUEST_CC_PRINT_TO_TEXTBOX, data);
                synchronized (captionBuffer) {
                    if (captionBuffer.size() > index) {
                        captionBuffer.remove(index);
                    }
                }
            } else if (type == TimedEvent.MetadataType.EVENT_TTML) {
                // TTML is shown only for VOD content outside ads; otherwise the scan stops and the
                // entries stay queued.
                if (curIsVod && !curIsAd) {
                    Bundle bundle = event.getBundle();
                    // An entry counts while its end is still ahead: at playhead 2600, an entry
                    // ending at 3000 is kept and one ending at 2500 is skipped.
                    if (bundle.getLong("endTime") > timeMillis + offsetMs) {
                        captionText += event.getBundle().getString("text") + "\n";
                    }
                    index++;
                } else {
                    break;
                }
            }
        }
        if (captionText.length() > 0) {
            Bundle bundle1 = new Bundle();
            // Drops the trailing newline, so texts A and B are published as A and B joined by one
            // newline.
            captionText = captionText.substring(0, captionText.length() - 1);
            // Compared without regard to case; an empty result publishes nothing and leaves
            // lastCaptionText unchanged.
            if (lastCaptionText == null || !lastCaptionText.equalsIgnoreCase(captionText)) {
                lastCaptionText = captionText;
                bundle1.putString("caption", captionText);
                bundle1.putBoolean("is608", false);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.REQUEST_CC_PRINT_TO_TEXTBOX, bundle1);
            }
        }
    }

    private void addCc608Data(TimedEvent data) {
        if (JalvilixConfig.getInstance().ui.isExternalCCActive) {
            return;
        }
        // The first 608 entry after construction or reset empties the buffer, dropping any TTML
        // entries queued before it, and asks the textbox to clear.
        if (!ccPrimed) {
            synchronized (captionBuffer) {
                clearCaptionBuffer();
            }
        }
        ccPrimed = true;
        synchronized (captionBuffer) {
            try {
                // A timestamp earlier than the current head empties the buffer first, so the list
                // restarts from the new entry.
                if (captionBuffer.size() > 0 && ((TimedEvent) captionBuffer.get(0)).getTime() > data.getTime()) {
                    clearCaptionBuffer();
                }
            } catch (NullPointerException e) {
                AnvtLog.d(TAG,
                        "addCC608Data: buffer" + captionBuffer.get(0) + " timedEvent" + data);
            }
            captionBuffer.add(data);
        }
    }

    private void addTtmlData(TimedEvent data) {
        // TTML entries are kept only while external captions are active or before any 608 entry
        // has arrived; otherwise they are discarded.
        if (JalvilixConfig.getInstance().ui.isExternalCCActive || !ccPrimed) {
            synchronized (captionBuffer) {
                captionBuffer.add(data);
            }
        }
    }

    private void queueMetadata(TimedEvent data) {
        synchronized (metadataQueue) {
            // Same rule as the caption buffer: a timestamp earlier than the head empties the queue
            // before the new entry is appended.
            if (metadataQueue.size() > 0 && ((TimedEvent) metadataQueue.get(0)).getTime() > data.getTime()) {
                clearMetadataQueue();
            }
            metadataQueue.add(data);
        }
    }

    private void clearMetadataQueue() {
        synchronized (metadataQueue) {
            metadataQueue.clear();
        }
    }

    private void clearCaptionBuffer() {
        synchronized (captionBuffer) {
            captionBuffer.clear();
        }
        // Every clear also asks the textbox to remove shown captions, even when the buffer was
        // already empty.
        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.REQUEST_CC_CLEAR_FROM_TEXTBOX, null);
    }

    @Override
    protected synchronized void close() {
        // reset runs before super.close because reset returns early once the component reports
        // closed.
        reset();
        super.close();
    }

    @Override
    protected void reset() {
        if (isClosed()) {
            AnvtLog.e(TAG, this.getClass() + " is called after being closed.");
            return;
        }
        // Clearing ccPrimed lets TTML entries in again and makes the next 608 entry empty the
        // buffer.
        this.ccPrimed = false;
        clearMetadataQueue();
        clearCaptionBuffer();
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle bundle) {
        if (isClosed()) {
            AnvtLog.e(TAG, this.getClass() + " is called after being closed.");
            return false;
        }
        // Video end drops only pending metadata; captions are kept until the playlist completes.
        if (event == JalvilixGlobals.VideoEvent.VIDEO_ENDED) {
            clearMetadataQueue();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED) {
            clearCaptionBuffer();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            boolean curIsVod = bundle.getBoolean("curIsVod");
            boolean curIsAd = bundle.getBoolean("curIsAd");
            // VOD playheads that carry ots use it; all others use ts, and both lists are drained
            // against the same time.
            if (curIsVod && bundle.containsKey("ots")) {
                dispatchMetadata(bundle.getLong("ots"));
                dispatchCaptions(bundle.getLong("ots"), curIsVod, curIsAd);
            } else {
                dispatchMetadata(bundle.getLong("ts"));
                dispatchCaptions(bundle.getLong("ts"), curIsVod, curIsAd);
            }
        }
        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle bundle) {
        if (isClosed()) {
            AnvtLog.e(TAG, this.getClass() + " is called after being closed.");
            return false;
        }
        // Metadata and 608 entries are timed by the bundle's timestamp, ad entries by ts and TTML
        // entries by beginTime.
        if (event == SdkConstants.InternalEvent.EVENT_NEW_TIMED_METADATA) {
            queueMetadata(new TimedEvent(bundle.getLong("timestamp"), TimedEvent.MetadataType.EVENT_METADATA,
                    bundle));
        } else if (event == SdkConstants.InternalEvent.EVENT_NEW_METADATA_608) {
            addCc608Data(new TimedEvent(bundle.getLong("timestamp"), TimedEvent.MetadataType.EVENT_608, bundle));
        } else if (event == SdkConstants.InternalEvent.EVENT_NEW_BROADCAST_AD) {
            String type = bundle.getString("type");
            // Only the type values nad and lad (queued as EVENT_AD) and ret (queued as
            // EVENT_AD_FINISHED) are used, matched without regard to case; other types are
            // ignored.
            if (type.equalsIgnoreCase("nad") || type.equalsIgnoreCase("lad")) {
                queueMetadata(new TimedEvent(bundle.getLong("ts"), TimedEvent.MetadataType.EVENT_AD, bundle));
            } else if (type.equalsIgnoreCase("ret")) {
                queueMetadata(new TimedEvent(bundle.getLong("ts"), TimedEvent.MetadataType.EVENT_AD_FINISHED,
                        bundle));
            }
        } else if (event == SdkConstants.InternalEvent.EVENT_NEW_METADATA_TTML) {
            addTtmlData(new TimedEvent(bundle.getLong("beginTime"), TimedEvent.MetadataType.EVENT_TTML, bundle));
        }
        return false;
    }
}
