/*
 * Runs registered periodic callbacks from a background pump thread started with the singleton.
 * Every ten seconds the thread sweeps its weakly held SyncHandles, drops collected ones, and posts
 * each live one's callConditionally to the main thread. Each handle then decides from its own
 * interval whether to fire. Application background and restore events suspend and wake the thread.
 * Only weak references are kept, so a caller must keep its handle reachable or it is dropped.
 */
package com.cyrarex.linmedia.app.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrarex.linmedia.app.LinMediaApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SyncManager {
    private static final String TAG = SyncManager.class.getName();

    private final ArrayList<WeakReference<SyncHandle>> handles;
    private final Object lock;
    private volatile boolean suspended;
    private static SyncManager instance = null;
    private Handler mainThread;

    private SyncManager() {
        suspended = false;
        lock = new Object();
        handles = new ArrayList<>();

        mainThread = new Handler(Looper.getMainLooper());

        Runnable runnable = getRunLoop();

        Thread internalPumpThread = new Thread(runnable);
        internalPumpThread.start();

        LinMediaApplication.registerBackgroundedListener(new Runnable() {
            @Override
            public void run() {
                synchronized (runnable) {
                    if (!suspended) suspended = true;
                }
            }
        });

        LinMediaApplication.registerRestoredListener(new Runnable() {
            @Override
            public void run() {
                // Uses the same monitor the pump waits on, so this notify wakes it. Backgrounding
                // only sets the flag, which the loop reads after each sleep.
                synchronized (runnable) {
                    if (suspended) { suspended = false; runnable.notify(); }
                }
            }
        });
    }

    private Runnable getRunLoop() {
        return new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // One timestamp per sweep, so all handles compare against the same moment.
                    final long time = System.currentTimeMillis();
                    // Requests a collection so that handles no longer reachable elsewhere can be
                    // cleared and pruned in this sweep.
                    System.gc();
                    synchronized (lock) {
                        Iterator<WeakReference<SyncHandle>> iter = handles.iterator();

                        while (iter.hasNext()) {
                            WeakReference<SyncHandle> ref = iter.next();
                            final SyncHandle handle = ref.get();

                            if (handle == null) {
                                iter.remove();
                            } else {
                                // Only the posting happens under the lock. Callbacks run later on
                                // the main thread, so they may register or unregister handles.
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handle.callConditionally(time);
                                    }
                                });
                            }
                        }
                    }
                    try {
                        // Sets the timing granularity: a 15-second handle runs on the first sweep
                        // after 15 seconds pass, somewhere between 15 and about 25 seconds after
                        // registration.
                        Thread.sleep(10000);
                        if (suspended) {
                            synchronized (this) {
                                // Loops to recheck the flag after spurious wakeups; inside run,
                                // this is the pump runnable.
                                while (suspended) {
                                    this.wait();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Sleep interrupted?", e);
                    }
                }
            }
        };
    }

    public void register(SyncHandle r) {
        synchronized (lock) {
            WeakReference<SyncHandle> hand = new WeakReference<>(r);
            handles.add(hand);
        }
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public boolean unregisterLocal(SyncHandle hand) {
        synchronized (lock) {
            int indexToRemove = -1;
            for (int i = 0; i < handles.size(); i++) {
                // Compares by referent; cleared references give null and never match, and only the
                // first match is removed.
                if (hand.equals(handles.get(i).get())) {
                    indexToRemove = i;
                    break;
                }
            }
            boolean removed = indexToRemove >= 0;
            if (removed) handles.remove(indexToRemove);
            return removed;
        }
    }

    public static boolean unregister(SyncHandle hand) {
        return getInstance().unregisterLocal(hand);
    }

    /**
     * interval is in seconds, and the first run comes only after a full interval.
     */
    public static SyncHandle registerNew(long interval, Runnable r) {
        SyncHandle handle = new SyncHandle(r, interval);
        getInstance().register(handle);
        return handle;
    }

    public static SyncHandle registerNewAndRun(long interval, Runnable r) {
        final SyncHandle handle = registerNew(interval, r);
        // Runs once right away on the main thread; call also resets lastCall, so the next run
        // comes an interval after that.
        getInstance().mainThread.post(new Runnable() {
            @Override
            public void run() {
                handle.call();
            }
        });
        return handle;
    }
}
