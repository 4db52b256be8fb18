/*
 * Checks the school closings list two ways: through the yellow banner on the front page, and
 * through a deep link on a tablet layout. Both wait for the stub server's three closings to load.
 * Each then builds the first row with the adapter's getView to read its facility and status.
 */
package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.startAtDeepLink;
import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class ClosingsFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Finds the banner in alert_container whose first child shows the text. The loop returns null
     * while the container is not there yet, so waitFor can poll it. The cast expects each banner's
     * first child to be a TextView.
     */
    private static View closingsBanner(MainActivity activity, String text) {
        ViewGroup banners = activity.findViewById(R.id.alert_container);
        for (int i = 0; banners != null && i < banners.getChildCount(); i++) {
            View banner = banners.getChildAt(i);
            if (banner instanceof ViewGroup && text.contentEquals(((TextView) ((ViewGroup) banner).getChildAt(0)).getText())) {
                return banner;
            }
        }
        return null;
    }

    @Test
    public void theFrontPagesYellowBannerOpensTheListOfClosings() throws Exception {
        MainActivity activity = startMainActivity(new Intent());
        // The text is read from resources instead of being written out, so the match follows the
        // app's own wording.
        String bannerText = activity.getString(R.string.school_closings_alert);
        waitFor(() -> closingsBanner(activity, bannerText) != null);
        closingsBanner(activity, bannerText).performClick();

        waitFor(() -> activity.findViewById(R.id.closings_list_view) != null
                && ((ListView) activity.findViewById(R.id.closings_list_view)).getAdapter().getCount() > 0);
        ListView list = activity.findViewById(R.id.closings_list_view);

        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Lincoln Elementary", ((TextView) first.findViewById(R.id.facility)).getText().toString());
        assertEquals("Closed", ((TextView) first.findViewById(R.id.status)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheClosingsCountHeadsTheList() {
        MainActivity activity = startAtDeepLink("closings").get();
        // The line is waited for by its full text, so the wait fails if the count is wrong or
        // never set.
        waitFor(() -> activity.findViewById(R.id.closings_description) != null
                && "3 closings".contentEquals(((TextView) activity.findViewById(R.id.closings_description)).getText()));
        ListView list = activity.findViewById(R.id.closings_list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rule_lower).getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Lincoln Elementary", ((TextView) first.findViewById(R.id.facility)).getText().toString());
    }
}
