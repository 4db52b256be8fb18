package com.cyrarex.linmedia.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Finds a shown text in a view tree and taps it as a user does (the nearest clickable view around
 * it); waits for the app as time passes (the main looper's clock moves on, as on a device).
 */
public final class ViewsByText {
    private ViewsByText() {
    }

    /** The first TextView under root whose text is text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or the nearest parent that listens for clicks. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Runs the main looper 50 ms at a time, its delayed tasks included (layout passes, timers),
     * while the stub servers answer, until condition holds (10 s at most); returns whether it held.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 10);
    }

    /** idleUntil for at most the given seconds. */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
