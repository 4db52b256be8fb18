/*
 * All helpers are static. Waiting alternates between advancing the main looper's clock by 50 ms
 * and sleeping 50 ms of real time, so replies that stub-server threads post to the looper are
 * delivered between checks. View lookups are a depth-first search from a root, root first and then
 * children in order, and they return the first match. The start helpers mark the user as returning
 * before the activity is built.
 */
package com.cyrarex.linmedia.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.Api;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the app's Robolectric tests share: starting MainActivity as the launcher or a push does (a
 * deep link in the "Message" extra), opening menu items as a menu tap does, finding and tapping shown
 * text, and running the main looper (its clock too) while the stub servers answer.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** MainActivity after a first run (settings and the push prompt already seen). */
    public static MainActivity startMainActivity(Intent intent) {
        // Returns the activity after Robolectric's setup has run create, start and resume.
        return startMainActivityController(intent).get();
    }

    /** Starts MainActivity for a returning user at the deep link (e.g. "stream/3431", "settings/weather"), or plainly if null. */
    public static ActivityController<MainActivity> startAtDeepLink(String link) {
        Intent intent = new Intent();
        if (link != null) {
            intent.putExtra("Message", "linmedia://" + link);
        }
        return startMainActivityController(intent);
    }

    private static ActivityController<MainActivity> startMainActivityController(Intent intent) {
        // Must run before the activity is built, so its start already sees a returning user.
        User.setIsNotFirstTime();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** A backend with no navigation fetched or cached, as a new process has (after a test edits the navigation). */
    public static void freshBackend() {
        // A new Api drops what was fetched, and the cached navigation_flat response under the API
        // URL is removed.
        ApiAccess.setApi(new Api());
        LinMediaApplication.clearCache(LinMediaApplication.getApiUrl() + "navigation_flat/");
    }

    /** The navigation's menu item of the category. */
    public static MenuItemModel menuItem(String categoryId) {
        // The callback fills item when the navigation arrives, so the looper runs until it has; if
        // the lookup gives null, the wait fails after 15 s.
        AtomicReference<MenuItemModel> item = new AtomicReference<>();
        ApiAccess.getPrimaryNavigation(new SimpleRequestSource(AppTestSupport.class),
                (NavigationFlatModel nav) -> item.set(nav.getMenuItemByCategoryId(categoryId)));
        waitFor(() -> item.get() != null);
        return item.get();
    }

    /** Posts the navigation's menu item of the category, as a menu row tap does. */
    public static void openMenuItem(String categoryId) {
        LinMediaApplication.postEvent(new NavigationEvent(menuItem(categoryId)));
        // Idled so the event's handlers have run by the time this returns.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (its delayed tasks too) until condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        assertTrue(runLooperUntil(condition, 15));
    }

    /** Runs the main looper (its delayed tasks too) for the given seconds. */
    public static void runLooperFor(int seconds) {
        // The condition never holds, so this always runs the full time.
        runLooperUntil(() -> false, seconds);
    }

    private static boolean runLooperUntil(BooleanSupplier condition, int seconds) {
        // Each pass costs 50 ms, so 15 seconds allow 300 passes; the condition is checked before
        // each pass and once more after the last. An interrupt restores the thread's flag and
        // reports false.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Whether a shown TextView under view has text. */
    public static boolean showsText(View view, String text) {
        // isShown also requires every ancestor to be visible, so text inside a hidden container
        // does not count.
        return firstView(view, v -> v.isShown() && hasText(v, text)) != null;
    }

    /** The first TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        return (TextView) firstView(root, v -> hasText(v, text));
    }

    /** The first view of type in root's tree, or null. */
    public static <T extends View> T findView(View root, Class<T> type) {
        // A missing view stays null through the cast.
        return type.cast(firstView(root, type::isInstance));
    }

    /** Clicks the view showing text, or the nearest parent that listens for clicks. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        // Climbs until a view has a click listener or the parent is no longer a View, then clicks
        // whatever it reached; text that is not found at all throws a NullPointerException here.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters, so styled text still matches its plain string.
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    private static View firstView(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstView(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
