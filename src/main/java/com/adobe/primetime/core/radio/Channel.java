/*
 * Each channel keeps its own listener list and replier map behind its own lock. trigger and
 * request run the callbacks while holding that lock, and because Java locks are re-entrant a
 * handler can still trigger or request on the same channel.
 */
package com.adobe.primetime.core.radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named line between the parts of the engine: listeners subscribe to event types ("*" for all),
 * and one replier per name answers requests. Dispatch is synchronous and serialized on the
 * channel, so handlers called from different threads (player, clock, network) run one at a time.
 */
public class Channel {

    private static final class Listener {
        final String type;
        final ICallback callback;
        final Object context;

        Listener(String type, ICallback callback, Object context) {
            this.type = type;
            this.callback = callback;
            this.context = context;
        }
    }

    private final List<Listener> _listeners = new ArrayList<>();
    /**
     * One replier per name; replying again to a name replaces the earlier replier.
     */
    private final Map<String, ICallback> _repliers = new HashMap<>();

    public synchronized void on(String type, ICallback callback, Object context) {
        _listeners.add(new Listener(type, callback, context));
    }

    /**
     * Removes the listeners that match every non-null argument; off(null, null, ctx) removes all
     * of ctx's listeners.
     */
    public synchronized void off(String type, ICallback callback, Object context) {
        // Walks backwards so removing entry i leaves the entries still to be checked in place;
        // callback and context match by identity.
        for (int i = _listeners.size() - 1; i >= 0; i--) {
            Listener l = _listeners.get(i);
            if ((type == null || type.equals(l.type))
                    && (callback == null || callback == l.callback)
                    && (context == null || context == l.context)) {
                _listeners.remove(i);
            }
        }
    }

    public synchronized void reply(String what, ICallback fn) {
        _repliers.put(what, fn);
    }

    /**
     * The replier's answer, or null when nobody replies to this name.
     */
    public synchronized Object request(String what) {
        ICallback fn = _repliers.get(what);
        // The replier receives the requested name as its argument.
        return fn != null ? fn.call(what) : null;
    }

    public synchronized void trigger(Event event) {
        // Takes a snapshot of the matches, so a handler that calls on or off does not change the
        // list being dispatched. A listener it adds misses this event.
        List<Listener> targets = new ArrayList<>();
        for (Listener l : _listeners) {
            if ("*".equals(l.type) || l.type.equals(event.getType())) {
                targets.add(l);
            }
        }
        for (Listener l : targets) {
            l.callback.call(event);
        }
    }

    /**
     * Package-private; Radio.shutdown is its caller.
     */
    synchronized void shutdown() {
        _listeners.clear();
        _repliers.clear();
    }
}
