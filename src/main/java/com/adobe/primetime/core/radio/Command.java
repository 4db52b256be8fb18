/*
 * Pairs a callback with its argument for deferred running; run passes the stored argument, which
 * is null when built with the one-argument constructor.
 */
package com.adobe.primetime.core.radio;

/**
 * A unit of work for a CommandQueue: the function and the parameter it is called with.
 */
public class Command {

    private final ICallback _fn;
    private final Object _params;

    public Command(ICallback fn) {
        this(fn, null);
    }

    public Command(ICallback fn, Object params) {
        _fn = fn;
        _params = params;
    }

    void run() {
        _fn.call(_params);
    }
}
