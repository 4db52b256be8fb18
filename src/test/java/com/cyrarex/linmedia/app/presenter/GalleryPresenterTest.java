/*
 * Opens the gallery menu item and checks its thumbnail strip in portrait. It then rotates to
 * landscape and back to check that the selected image carries across both layouts. Captions are
 * read from the title view when upright and from the latest toast when on its side.
 */
package com.cyrarex.linmedia.app.presenter;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServerRule;
import stubs.StubTestRunner;

/** The photo gallery (menu type gallery): a thumbnail strip upright, a pager on its side. */
@RunWith(StubTestRunner.class)
public class GalleryPresenterTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Throws if the view is absent, so call it only after a wait has seen the view.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the text view inside the latest toast's own view; it fails if no toast has been
        // shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * The plus prefix adds the orientation to the current qualifiers. configurationChange then
     * rebuilds the activity, and idling the main looper runs what was posted, so the new layout is
     * in place before the asserts.
     */
    private static void rotate(ActivityController<MainActivity> app, String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        app.configurationChange();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheImagesWithTheirCaptionsAndMovesThroughThemInTheStripOrThePager() {
        ActivityController<MainActivity> app = AppTestSupport.startAtDeepLink(null);
        MainActivity main = app.get();
        AppTestSupport.openMenuItem("3440");
        AppTestSupport.waitFor(() -> main.findViewById(R.id.gallery_item_title) != null
                && text(main, R.id.gallery_item_title).equals("Snow covers Washington Park"));
        ViewGroup strip = main.findViewById(R.id.scroll_view_linear_layout);
        // Strip child 2 is the third and last image.
        assertEquals(3, strip.getChildCount());
        assertEquals("Route 4", ((TextView) strip.getChildAt(2).findViewById(R.id.title)).getText().toString());

        strip.getChildAt(2).performClick();
        assertEquals("Plows out on Route 4", text(main, R.id.gallery_item_title));

        // On its side the gallery is a pager at the same image; a swipe shows the next one's caption.
        rotate(app, "land");
        ViewPager pager = main.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at index 2, the image clicked in the strip.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Route 4", toast());
        // The smooth scroll to index 1 shows that image's caption as a new toast.
        pager.setCurrentItem(1, true);
        assertEquals("Lake Hill", toast());

        // Upright again, the strip shows the image the pager was at.
        rotate(app, "port");
        assertEquals("Sledding at Lake Hill", text(main, R.id.gallery_item_title));
    }
}
