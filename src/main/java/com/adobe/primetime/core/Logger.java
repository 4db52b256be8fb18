/*
 * Filters and writes the library's Android log lines. Each part registers its tag from its own
 * constructor. Every write then looks the caller's tag up in a shared, synchronized set before
 * calling Log, and debug lines are also gated by a volatile library-wide flag.
 */
package com.adobe.primetime.core;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Library log. A source's lines go out only once enableLogging has registered its class; debug
 * lines also need enable(true). Lines are tagged with the source's top-level class name, so the
 * anonymous callbacks inside a class log under that class.
 */
public final class Logger {

    private static final Set<String> _sources = Collections.synchronizedSet(new HashSet<String>());
    private static volatile boolean _debugEnabled = false;

    private Logger() {
    }

    public static void enable(Boolean debugEnabled) {
        // A null argument turns debug lines off.
        _debugEnabled = debugEnabled != null && debugEnabled;
    }

    public static void enableLogging(Object source) {
        _sources.add(_tag(source));
    }

    public static void debug(Object source, String message) {
        String tag = _tag(source);
        if (_debugEnabled && _sources.contains(tag)) {
            Log.d(tag, message);
        }
    }

    public static void warn(Object source, String message) {
        String tag = _tag(source);
        if (_sources.contains(tag)) {
            Log.w(tag, message);
        }
    }

    public static void error(Object source, String message) {
        String tag = _tag(source);
        if (_sources.contains(tag)) {
            Log.e(tag, message);
        }
    }

    /**
     * Uses the runtime class, not the declaring one, so "a.b.Clock$2" becomes "Clock". Classes
     * that share a simple name in different packages share one registration.
     */
    private static String _tag(Object source) {
        String name = source.getClass().getName();
        int dollar = name.indexOf('$');
        if (dollar >= 0) {
            name = name.substring(0, dollar);
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
