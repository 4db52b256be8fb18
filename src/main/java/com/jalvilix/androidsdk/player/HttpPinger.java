package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * A simple class having a pool of threads pinging URL's.
 * <p/>
 * Any arbitrary URL can be added to the ping request queue, along with a tag string
 * identifying what the request is for. This class listens for ping requests.
 * <p/>
 * See {@link com.jalvilix.androidsdk.data.SdkConstants.InternalEvent#EVENT_PING_REQUEST} for details.
 * <p/>
 *
 * @see com.jalvilix.androidsdk.data.SdkConstants.InternalEvent#EVENT_PING_REQUEST
 */
public class HttpPinger extends BaseComponent implements SdkConstants.InternalEventListener {

    private final String tag = "HttpPinger";

    /**
     * A simple class to cache ping request tag and URL
     */
    private class PingRequest {
        protected String reason, url;

        public PingRequest(String τag, String URL) {
            reason = τag;
            url = URL;
        }
    }

    /**
     * Number of pingers in the pool
     */
    int poolSize;
    /**
     * Pool of ping threads.
     */
    ArrayList pingers;
    /**
     * Queue to hold requests
     */
    ArrayList requests;

    boolean running;
    /**
     * Shared by all instances and incremented without locking, so it only labels the threads.
     */
    static int instanceCount = 0;


    public HttpPinger() {
        this(1);
    }

    public HttpPinger(int poolSize) {
        this.poolSize = poolSize;
        pingers = new ArrayList();
        requests = new ArrayList();
        running = true;
        // Each PingerThread starts itself in its constructor, so the workers are live as soon as
        // this returns.
        createPingers(poolSize);
    }

    private void createPingers(int poolSize) {
        for (int i = 0; i < poolSize; i++) {
            pingers.add(new PingerThread());
        }
    }

    /**
     * Keeps the pinger pool and the pending requests: the session resets its modules as each
     * playlist item starts, right after the item before it requested its last pings (an ad's
     * complete). Recreating the pool here left the old threads running beside the new ones, which
     * then sent the queued pings out of order, and clearing the queue dropped those last pings.
     */
    @Override
    public void reset() {
        if (isClosed()) {
            AnvtLog.e(tag, String.valueOf(getClass()) + " is called after being closed.");
        }
    }

    @Override
    public void close() {
        // Tell the pinger thread to pack it up.
        running = false;

        // The state becomes CLOSED before the workers are joined, so reset() called from now on
        // does nothing.
        super.close();

        /*
        Wait for pinger threads to stop.
         */
        for (Object t : pingers) {
            PingerThread thr = (PingerThread) t;
            if (thr.isAlive()) {
                try {
                    // Each worker is joined for at most one second, and wakes at the latest every
                    // 300 ms to see running set to false.
                    thr.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles posted ping requests. The resources are passed through the Bundle are:
     * <p/>
     * 1. The ping reason
     * 2. The ping URL
     * <p>
     * Creates new ping request and post at end of the ping queue.
     *
     * @param event
     * @param params
     * @return
     */
    @Override
    public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle params) {
        if (event == SdkConstants.InternalEvent.EVENT_PING_REQUEST) {
            String reason = params.getString("reason"), url = params.getString("url");
            if (reason != null && url != null) {
                PingRequest req = new PingRequest(reason, url);
                synchronized (requests) {
                    AnvtLog.d(tag, "Ping request received for: " + reason);
                    requests.add(req);
                    // Wakes one waiting worker; the others still poll every 300 ms.
                    requests.notify();
                }
            }
        }
        return false;
    }

    /**
     * Worker thread that takes ping requests from the queue and sends them.
     */
    private class PingerThread extends Thread {

        /**
         * Takes the counter value before the increment, while the constructor's thread name reads
         * it after, so the name is one higher than index.
         */
        int index = instanceCount++;

        public PingerThread() {
            super("Pinger: " + instanceCount);
            AnvtLog.d(tag, "Pinger thread" + index + " is created");
            start();
        }

        /**
         * Picks up ping requests posted into queue in queued order and
         * sends each to the server until the pinger is closed.
         */

        @Override
        public void run() {
            while (running) {
                Object obj = requests;
                PingRequest preq;
                // Block on the request queue...
                synchronized (obj) {
                    // The timed wait makes sure a worker sees running set to false even if no
                    // notify ever comes.
                    while (requests.size() == 0 && running) {
                        try {
                            requests.wait(300);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (running == false) {
                        AnvtLog.d(tag, "Pinger " + index + "is terminated.");
                        return;
                    }

                    // Take the first request out of the request queue.
                    preq = (PingRequest) requests.remove(0);
                    // Passes the wakeup on in case more requests are waiting.
                    requests.notify();
                }

                if (preq == null) {
                    AnvtLog.w(tag, "Req is NULL???");
                    continue;
                }

                obj = this;
                // Locks on this thread itself, so the only point is that each worker sends one
                // request at a time; requests from other workers can overlap.
                synchronized (obj) {
                    // Get ping time for logging.
                    AnvtLog.d(tag, "Pinging for : " + preq.reason);
                    Date startDate = new Date();
                    long startTime = startDate.getTime();

                    // Send the request and read the response.
                    String buf = JalvilixNetwork.wgetText(preq.url, 3);
                    Date endDate = new Date();
                    long endTime = endDate.getTime();
                    long waitTime = endTime - startTime;

                    if (buf == null) {
                        AnvtLog.i(tag, "PINGING FAILED. " + preq.reason + " ==> " + preq.url);
                    } else if(!preq.reason.equalsIgnoreCase("Index update")) {
                        AnvtLog.i(tag, "Pinged for " + preq.reason + " in " + waitTime +
                                " ms: " + preq.url);
                    }
                }
            }

            String mssg = "Pingger " + index + "is terminated.";
            AnvtLog.d(tag, mssg);
        }
    }
}
