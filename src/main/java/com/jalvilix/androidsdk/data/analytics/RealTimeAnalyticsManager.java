/*
 * Collects playback milestones from data, internal and video events into a queue of event markers
 * and their values. A background thread, started by the constructor, turns that queue into one
 * report URL every ten seconds. The event callbacks run on the caller's thread and only append to
 * the queue under its lock. flush, driven by ReportLoop, drains the queue, adds a playing marker
 * while playback is active, and sends the result through ReportSender. A report that gets no
 * response is kept and retried before anything new is sent, and a video load resets the per-video
 * identifiers used in every URL.
 */
package com.jalvilix.androidsdk.data.analytics;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeAnalyticsManager extends JalvilixEventHandler {
    private static String tag = RealTimeAnalyticsManager.class.getSimpleName();

    /**
     * START_TRY, START_OK and AD are queued with one value each, which flush pops right after the
     * marker; the rest are queued alone, so the two enqueueEvent overloads must follow this split
     * or the pairing in the queue falls apart.
     */
    private enum EventType {START_TRY, START_FAIL, START_OK, REBUFFER, PLAYING, AD, META_FAIL, PLAY_FAIL }

    /**
     * Held weakly so the manager does not keep the context alive; get() can then return null, and
     * that value is passed on to the utility calls.
     */
    private WeakReference contextRef;

    /**
     * Read by ReportLoop as its sleep between flushes; the constructor sets it to 10 000 ms.
     */
    int sendIntervalMs;
    /**
     * Loop condition of the send thread; once stop clears it, the thread still finishes its
     * current sleep and one more flush before it exits.
     */
    boolean running;

    protected String dmaId;
    protected String deviceType;

    protected String ownerId;
    protected String mcpId;
    protected String uploadId;

    protected String sessionId;
    protected String bitrate;   //bandwidth that the stream runs at

    private String serviceUrl;

    /**
     * True from beginStart until VIDEO_STARTED; while set, end and error events count as a failed
     * start instead of the end of playback.
     */
    private boolean awaitingStart;
    /**
     * Holds the wall-clock time of beginStart, and becomes the start-up delay in milliseconds once
     * the video starts.
     */
    private long startTime;
    private String adId;
    /**
     * Full URL of the last report that got no response; while it is set, each flush first retries
     * it and sends nothing new until that retry succeeds.
     */
    private String resendReport;
    /**
     * Shared with the send thread; every access locks on the queue itself.
     */
    private final LinkedList eventQueue;
    /**
     * True between a successful start and the end or error of playback; each flush queues a
     * PLAYING marker while it is set.
     */
    private AtomicBoolean playing;

    /**
     * Sent as the value of START_TRY; PLAY_NEXT_ITEM switches it between content and ad.
     */
    private String streamType = "content";

    private ReportSender sender;


    public RealTimeAnalyticsManager(Context context) {
        contextRef = new WeakReference(context);
        // An empty service URL makes buildUrl use its own fixed host and act= key instead.
        serviceUrl = JalvilixConfig.getInstance().jalvilixRT.getParam(JalvilixConfig.JalvilixRTParam.service_url.toString());
        sendIntervalMs = 10 * 1000;

        ownerId = JalvilixConfig.getInstance().jalvilixRT.getParam(JalvilixConfig.JalvilixRTParam.owner_id.toString());
        mcpId = JalvilixConfig.getInstance().jalvilixRT.getParam(JalvilixConfig.JalvilixRTParam.mcp_id.toString());

        sender = new ReportSender();
        // The flag, queue and interval are set before the thread starts, because the loop reads
        // them as soon as it runs.
        running =true;
        playing = new AtomicBoolean(false);
        eventQueue = new LinkedList();
        startSendThread();
        AnvtLog.d(tag,"RealTime Analytics Manager is initialized.");
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String desc, Bundle args) {
        // A load resets the start, playing and resend state so they do not carry over from the
        // previous video; fields missing from the JSON become empty strings through optString.
        if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            deviceType = UtilityFunctions.isTablet((Context)contextRef.get()) ? "tablet" : "mobile";
            dmaId = "1";
            awaitingStart = false;
            playing = new AtomicBoolean(false);
            resendReport = null;
            streamType = "content";

            try {
                JSONObject json = new JSONObject(args.getString("videoJson"));
                mcpId = json.optString("mcp_id");
                ownerId = json.optString("owner_id");
                try {
                    // A missing level of user.geo.dma makes optJSONObject return null and the next
                    // call throw, which is caught to keep the default of 1.
                    dmaId = json.optJSONObject("user").optJSONObject("geo").optJSONObject("dma").optString("dma_id");
                } catch (NullPointerException e) {
                    dmaId = "1";
                }
                uploadId = json.optString("upload_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs even when parsing failed, so bitrate and session id are refreshed on every
            // load while the ids may keep their earlier values.
            bitrate = ""+ UtilityFunctions.getInitialBitrate((Context)contextRef.get());
            sessionId = UtilityFunctions.getUUID((Context)contextRef.get()).toString();
        } else
            if (event == JalvilixGlobals.DataEvent.ADOBEPASS_ERROR) {
            // An ADOBEPASS_ERROR is reported as a metadata failure without touching any playback
            // state.
            enqueueEvent(RealTimeAnalyticsManager.EventType.META_FAIL);
        }
        return false;
    }

    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle data) {
        if (event == SdkConstants.InternalEvent.PLAY_NEXT_ITEM) {
            // The ad flag decides the value queued with START_TRY, and beginStart then opens a new
            // start-up measurement.
            if (data.getBoolean("isad")) {
                streamType = "ad";
            } else {
                streamType = "content";
            }
            beginStart();
        } else if (event == SdkConstants.InternalEvent.BIT_RATE_CHANGE) {
            // A change without a bitrate value falls back to 1024, while SET_BITRATE below falls
            // back to Bundle's default of 0; every PLAYING marker reads the value at flush time.
            bitrate = String.valueOf(data.getInt("bitrate", 1024));
        } else if (event == SdkConstants.InternalEvent.SET_BITRATE) {
            bitrate = String.valueOf(data.getInt("bitrate"));
        }
        return super.onInternalEvent(event, data);
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle args) {
        if (event == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {
            if (awaitingStart) {
                awaitingStart = false;
                playing.set(true);
                // startTime becomes the elapsed start-up time: begun at 10 000 ms and started at
                // 11 500 ms gives 1 500, queued as the START_OK value.
                startTime = System.currentTimeMillis() - startTime;
                enqueueEvent(RealTimeAnalyticsManager.EventType.START_OK, startTime);
            }

            // An ad that began during start-up is reported here, after START_OK, because the
            // STREAMINFO_AD_STARTED branch holds its report back while awaitingStart is set.
            if (args.getBoolean("curIsAd")) {
                enqueueEvent(RealTimeAnalyticsManager.EventType.AD, adId);
            }
        } else
            if (event == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED) {
                this.adId = args.getString("adid");
                if (!awaitingStart) {
                    enqueueEvent(RealTimeAnalyticsManager.EventType.AD, adId);
                }
        }else
                // the end of a VAST ad item (a pre-roll, whose events name its "adID") is not the
                // end of the playback it starts
                if (event == JalvilixGlobals.VideoEvent.VIDEO_ENDED && !args.containsKey("adID")) {
                    // Ending before VIDEO_STARTED is a failed start; after it, playback ends and
                    // stop halts reporting and drops the queued events.
                    if (awaitingStart) {
                        enqueueEvent(RealTimeAnalyticsManager.EventType.START_FAIL);
                    } else {
                        playing.set(false);
                        stop();
                    }
        } else
                    if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
                        if (awaitingStart) {
                            enqueueEvent(RealTimeAnalyticsManager.EventType.START_FAIL);
                        } else {
                            playing.set(false);
                            stop();
                            // queued after stop's clear, for the send thread's last report
                            enqueueEvent(RealTimeAnalyticsManager.EventType.PLAY_FAIL);
                        }
        } else
                        if (event == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED) {
                            // Rebuffering is queued whatever the start state.
                            enqueueEvent(RealTimeAnalyticsManager.EventType.REBUFFER);
        }

        return super.onVideoEvent(event,args);
    }

    /**
     * A null result from send is what flush treats as a failed delivery.
     */
    public static class ReportSender {
        protected String send(String report) {
            String result = JalvilixNetwork.wgetText(report, 2, 1000, 1000);
            AnvtLog.d(tag, "RealTime Analytics sent report: " + report + " with response: " + result);
            return result;
        }
    }

    @Override
    public void stop() {
        // The flag drops before the queue is cleared; events queued after this still go out in the
        // loop's final flush.
        this.running = false;
        synchronized (this.eventQueue) {
            this.eventQueue.clear();
        }
    }

    private String sendReport(String report) {
        return this.sender.send(report);
    }

    /**
     * Runs on the send thread from ReportLoop, while the event callbacks on other threads reach
     * the queue only through its lock.
     */
    final void flush() {

        // A pending failed report blocks the cycle: while it still fails, nothing is drained, so
        // new events pile up in the queue until a send succeeds.
        if (this.resendReport != null) {
            if (sendReport(this.resendReport) == null) {
                AnvtLog.d(tag, "RealTime Analytics: no good connection. Do nothing");
                return;
            } else {
                AnvtLog.d(tag, "RealTime Analytics: connectionRestored continue");
                this.resendReport = null;
            }
        }

        AnvtLog.d(tag, "RealTime Analytics: New Send Cycle");
        // The PLAYING marker goes in before the drain, so it ends up last in this cycle's report.
        if (this.playing.get()) {
            enqueueEvent(RealTimeAnalyticsManager.EventType.PLAYING);
        }

        synchronized (this.eventQueue) {
            // An empty queue sends nothing, so idle cycles make no request.
            if (eventQueue.peek() == null) {
                return;
            }
        }
        StringBuilder reportText = new StringBuilder("");
        synchronized (this.eventQueue) {
            // Example: a queue of START_TRY, content, START_OK, 1500, PLAYING drains to
            // start-trycontent&start-ok:1500&playing: followed by the current bitrate.
            while (eventQueue.peek() != null) {
                RealTimeAnalyticsManager.EventType event = (RealTimeAnalyticsManager.EventType)eventQueue.pop();
                if (reportText.length() != 0) {
                    reportText.append("&");
                }

                if  (event == RealTimeAnalyticsManager.EventType.START_TRY) {
                    // The stream type follows the marker text directly, with no separator.
                    reportText.append("start-try").append(eventQueue.pop());
                    continue;
                }
                if (event == RealTimeAnalyticsManager.EventType.START_OK) {
                    reportText.append("start-ok:").append(eventQueue.pop());
                    continue;
                }
                if (event == RealTimeAnalyticsManager.EventType.START_FAIL) {
                    reportText.append("start-fail");
                    continue;
                }
                if (event == RealTimeAnalyticsManager.EventType.REBUFFER) {
                    reportText.append("rebuffer");
                    continue;
                }
                if (event == RealTimeAnalyticsManager.EventType.PLAYING) {
                    reportText.append("playing:").append(bitrate);
                    continue;
                }
                if (event == RealTimeAnalyticsManager.EventType.AD) {
                    reportText.append("ad:").append(eventQueue.pop());
                    continue;
                }
                if (event == RealTimeAnalyticsManager.EventType.META_FAIL) {
                    reportText.append("event:meta-fail");
                } else
                    if (event == RealTimeAnalyticsManager.EventType.PLAY_FAIL) {
                        reportText.append("event:play-fail");
                }
            }
        }
        // Only a failed send is kept for retry; it takes the resend slot, which the retry step
        // above has already emptied.
        if (!reportText.toString().equals("")) {
            String report = buildUrl(reportText.toString());
            AnvtLog.d(tag, "RealTime Analtyics about to send current report");
            if (sendReport(report) == null) {
                AnvtLog.d(tag, "RealTime Analtyics report didn't go through. Put to resent buffer");
                resendReport = report;
            }
        }

    }

    private void beginStart() {
        // The start time is taken here and turned into the delay when VIDEO_STARTED arrives.
        awaitingStart = true;
        startTime = System.currentTimeMillis();
        enqueueEvent(RealTimeAnalyticsManager.EventType.START_TRY, streamType);
    }

    private void startSendThread() {
        ReportLoop reportLoop = new ReportLoop(this);
        // One thread per manager, which runs until stop clears running.
        Thread t = new Thread(reportLoop);
        t.setName("RealTimeAnalyticsManager");
        t.start();
    }

    /**
     * The value (stream type, start-up delay, ad id) follows its event in the queue, as it is when
     * the event happens, for the report that sends it later.
     */
    private void enqueueEvent(RealTimeAnalyticsManager.EventType event, Object value) {
        synchronized (this.eventQueue) {
            this.eventQueue.offer(event);
            this.eventQueue.offer(value);
        }
    }

    private void enqueueEvent(RealTimeAnalyticsManager.EventType event) {
        synchronized (this.eventQueue) {
            this.eventQueue.offer(event);
        }
    }

    private String buildUrl(String event) {
        String url;
        // With no configured URL, the event text goes after act= on a fixed host. Otherwise the
        // configured URL is prefixed as is, with no act= key added, and the event text follows its
        // last character directly. Both forms add dma, dev, aid as mcpId~ownerId~uploadId, and
        // sid.
        if (serviceUrl.equalsIgnoreCase("")) {
            url = "http://" + "realtime-reports.example" + "/" + "?" + "act=" + event
                    + "&" + "dma=" + dmaId + "&" + "dev=" + deviceType
                    + "&" + "aid=" + mcpId + "~" + ownerId + "~" + uploadId
                    + "&" + "sid=" + sessionId;
        } else {
            url = serviceUrl + event
                    + "&" + "dma=" + dmaId + "&" + "dev=" + deviceType
                    + "&" + "aid=" + mcpId + "~" + ownerId + "~" + uploadId
                    + "&" + "sid=" + sessionId;
        }
        return url;

    }
}
