package com.cyrarex.linmedia.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.navigation.NavigationDispatcher;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher or a push does (MainActivity, a deep link in the "Message" extra),
 * opens menu items as a menu tap does, and idles the main looper while the stub servers answer.
 */
public final class StartApp {
    private StartApp() {
    }

    /** Starts MainActivity for a returning user, at the deep link (e.g. "stream/3431") if there is one. */
    public static ActivityController<MainActivity> at(String link) {
        User.setIsNotFirstTime();
        // NavigationDispatcher registers its one instance on the bus when its class loads, once in
        // a test JVM; each later test's application has a new bus.
        try {
            LinMediaApplication.getBus().register(ReflectionHelpers.getStaticField(NavigationDispatcher.class, "instance"));
        } catch (IllegalArgumentException alreadyOnThisBus) {
            // the first test's application
        }
        Intent intent = new Intent();
        if (link != null) {
            intent.putExtra("Message", "newsdesk://" + link);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The navigation's menu item of the category. */
    public static MenuItemModel menuItem(String categoryId) {
        AtomicReference<MenuItemModel> item = new AtomicReference<>();
        ApiAccess.getPrimaryNavigation(new SimpleRequestSource(StartApp.class),
                (NavigationFlatModel nav) -> item.set(nav.getMenuItemByCategoryId(categoryId)));
        idleUntil("menu item " + categoryId, () -> item.get() != null);
        return item.get();
    }

    /** Posts the navigation's menu item of the category, as a menu row tap does. */
    public static void openMenuItem(String categoryId) {
        LinMediaApplication.postEvent(new NavigationEvent(menuItem(categoryId)));
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper (its clock too) until done holds, for at most 15 s. */
    public static void idleUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("waited in vain for " + what, done.getAsBoolean());
    }
}
