package com.jalvilix.androidsdk.player;

/**
 *  Serves as a base class for all the SDK components. Provides basic lifecycle management and status tracking.
 */

public abstract class BaseComponent {

    /**
     * State defines the stages of the component lifecycle.
     */
    protected enum LifecycleState {
        READY,
        CLOSED
    }

    /**
     * Every component starts READY; only close() moves it to CLOSED, and nothing here moves it
     * back.
     */
    public BaseComponent() {
        state = LifecycleState.READY;
    }

    protected LifecycleState state;

    protected void onStart() {
    }

    protected void onStop() {
    }

    /**
     * Subclasses check this first so calls after close() are logged and ignored rather than
     * touching released state.
     */
    protected boolean isClosed() {
        return state == LifecycleState.CLOSED;
    }

    /**
     * Marks the component as closed.
     */

    protected void close() {
        state = LifecycleState.CLOSED;
    }

    /**
     * Resets instance to its empty state.
     */

    protected abstract void reset();
}
