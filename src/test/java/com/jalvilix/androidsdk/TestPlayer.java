/*
 * Builds a running SDK the way an app starts it and records everything the SDK reports back, so
 * tests can wait on it and inspect it. Construction follows a fixed order: the config is created,
 * the test may change it, and only then are the SDK and its two listeners obtained and the player
 * view attached. Both listeners feed record, which keeps every event in arrival order and the last
 * extras of each event. The await methods advance the main looper in 50 ms steps while real time
 * passes, so other threads can post their results. plugin and field read the SDK's private state
 * by reflection.
 */
package com.jalvilix.androidsdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The SDK as the app starts it: the station's config, the SDK and its player view on an activity.
 * Keeps the video and data events the app is given, with the last extras of each. Tests using it run
 * with {@code @Config(shadows = ShadowDisplaySurfaceView.class)} and call {@link #close()} after.
 */
public class TestPlayer {
    /**
     * Duplicates are kept, which count relies on; copy-on-write so a test can iterate or print the
     * list while events are still being added.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Keyed by event; a later delivery replaces the earlier extras, but an event delivered with
     * null extras leaves the earlier entry in place.
     */
    public final Map<Object, Bundle> extras = new ConcurrentHashMap<>();
    public final Activity activity;
    public final JalvilixSDK sdk;
    public final JalvilixPlayerUI ui;

    public TestPlayer() {
        this(null);
    }

    /** With the app's own config merged into the station's, as JalvilixConfig.createNew takes it. */
    public TestPlayer(JSONObject appConfig) {
        // Uses the default station credentials and makes no change to the config.
        this("stationkey", "stationsecret", appConfig, config -> { });
    }

    /** With the config of the given key, changed by the app (beforeStart) before the SDK starts. */
    public TestPlayer(String key, String secret, JSONObject appConfig, Consumer<JalvilixConfig> beforeStart) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0d3b4c67");
        // Creates the config singleton that getInstance returns next, so beforeStart changes the
        // very instance the SDK is built from.
        JalvilixConfig.createNew(activity, key, secret, appConfig);
        beforeStart.accept(JalvilixConfig.getInstance());
        sdk = JalvilixSDK.getInstance(activity,
                (VideoEvent event, Bundle extra) -> record(event, extra),
                (DataEvent event, String message, Bundle extra) -> record(event, extra));
        ui = new JalvilixPlayerUI(activity);
        activity.setContentView(ui);
        // The view must already be the activity's content when initPlayer runs; if initPlayer
        // returns false, construction fails the test.
        assertTrue(sdk.video.initPlayer(activity, ui));
    }

    private boolean record(Object event, Bundle extra) {
        events.add(event);
        if (extra != null) {
            extras.put(event, extra);
        }
        return false;
    }

    /** Closes the SDK and runs what that posted. */
    public void close() {
        sdk.jalvilix.close();
        // Runs the callbacks that close posted to the main looper, so their effects can be
        // asserted as soon as close returns.
        ShadowLooper.idleMainLooper();
    }

    /** How many times the app has been given the event. */
    public int count(Object event) {
        // Matches events with equals, so an enum event counts every time it was delivered.
        return Collections.frequency(events, event);
    }

    /** Runs the main looper until the app has been given the event (at most 15 s). */
    public void await(Object event) throws InterruptedException {
        await(event, 1);
    }

    /** Runs the main looper until the app has been given the event so many times (at most 15 s). */
    public void await(Object event, int times) throws InterruptedException {
        // The message names the wait for failures, for example "SDK_READY raised 1 times".
        await(event + " raised " + times + " times", () -> count(event) >= times);
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms of looper time plus a 50 ms sleep gives the 15 s bound; the
        // sleep gives other threads time to post work, and the next idle then runs it.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so one that becomes true in the last
        // round still passes; on failure the message lists every event received.
        assertTrue(what + "; got " + events, condition.getAsBoolean());
    }

    /** The analytics plugin of the given type that the SDK made from its config. */
    public <T> T plugin(Class<T> type) {
        // Looks in the SDK's analyticsManager at its analyzers list; the first instance of the
        // type wins, so of two plugins of one type the later one is never returned.
        for (Object plugin : (List<?>) field(field(sdk, "analyticsManager"), "analyzers")) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " plugin");
    }

    /** A field of an object, as the object holds it. */
    public static Object field(Object owner, String name) {
        // Walks up from the runtime class so that inherited private fields are found; the lowest
        // class that declares the name wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }
}
