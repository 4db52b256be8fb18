// Stand-in for the Cast Companion Library's VideoCastManager (not served by any registry). No
// cast device exists here: route buttons are taken but no route is ever found, and the manager is
// never connected.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public class VideoCastManager {

    private static VideoCastManager instance;

    private final CastConfiguration configuration;

    private VideoCastManager(CastConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Creates the manager once; later calls give back the same one. */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(configuration);
        }
        return instance;
    }

    /** The manager made by initialize; throws IllegalStateException before that. */
    public static synchronized VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    public CastConfiguration getCastConfiguration() {
        return configuration;
    }

    /** Lets the button pick cast routes; with no cast device around there is nothing to pick. */
    public MediaRouteButton addMediaRouterButton(MediaRouteButton button) {
        // The button is returned unchanged; the library's method also gives it the route selector
        // for the receiver application.
        return button;
    }

    /** Whether a cast device is connected: never, none exists. */
    public boolean isConnected() {
        return false;
    }
}
