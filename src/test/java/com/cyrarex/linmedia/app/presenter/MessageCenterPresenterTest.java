/*
 * Drives the message center as a user would. Rich-push messages are seeded into the UAirship
 * inbox, the main activity is started, and the test taps the messages button, swipes, taps a row,
 * goes back, selects all and deletes. After each step it checks the list rows and the inbox. A
 * second test checks that pushes and geolocations recorded through User are still in the user
 * database after the network cache database has been opened.
 */
package com.cyrarex.linmedia.app.presenter;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.customview.MessageCenterView;
import com.cyrarex.linmedia.app.customview.RecentAlertButton;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.StoryLocation;
import com.cyrarex.linmedia.app.net.SyncHandle;
import com.cyrarex.linmedia.app.net.SyncManager;
import com.cyrarex.linmedia.app.rnet.db.RnetDatabase;
import com.cyrarex.linmedia.app.util.UserDatabase;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class MessageCenterPresenterTest {

    /**
     * One hour in milliseconds; each message's sent time is set a whole number of hours before
     * now.
     */
    private static final long HOUR = 3600 * 1000L;

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theMessagesButtonShowsTheInbox_readSwipedOpenedAndDeletedAsTheUserDoes() throws Exception {
        long now = System.currentTimeMillis();
        RichPushInbox inbox = UAirship.shared().getInbox();
        // Sent one hour ago, so it is the newest; its deep link opens a story.
        inbox.addMessage(message("story", "Water main", "linmedia://3421/water_main_break", "push-1", now - HOUR));
        inbox.addMessage(message("closings", "Schools close early", "linmedia://closings", "push-2", now - 2 * HOUR));
        // Sent 49 hours ago; the assertions below expect the list to leave it out and the inbox to
        // lose it.
        inbox.addMessage(message("old", "Old news", "linmedia://closings", "push-3", now - 49 * HOUR));
        // Marks push-2 as visited, which the assertions below expect to show the closings row as
        // read.
        User.visitPushNotification("push-2", now - HOUR);
        MainActivity activity = startMainActivity(new Intent());

        // The action bar's messages button.
        new RecentAlertButton(activity).performClick();
        waitFor(() -> activity.getCurrentLocation() == Screen.MESSAGE_CENTER);
        RecyclerView list = activity.getFragmentContainer().findViewById(R.id.message_list);
        // Three messages were seeded, so two rows means the old one was left out.
        waitFor(() -> list.getChildCount() == 2);
        assertNull(inbox.getMessage("old"));
        // Newest first; the story's row shows the story from story_detail/, unread; the closings
        // push was opened already, so its message is read.
        assertEquals("Water main break closes Fifth Street", headline(list, 0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.message_read_indicator).getVisibility());
        assertEquals("Schools close early", headline(list, 1));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.message_read_indicator).getVisibility());

        // A swipe deletes the closings message.
        ((MessageCenterView.ViewHolder) list.findViewHolderForAdapterPosition(1)).dismiss();
        waitFor(() -> list.getChildCount() == 1);
        assertNull(inbox.getMessage("closings"));

        // A tap opens the story and marks its message read; the inbox sync stops while it shows.
        SyncHandle sync = ReflectionHelpers.getField(ReflectionHelpers.getField(Screen.MESSAGE_CENTER, "presenter"), "syncHandle");
        list.getChildAt(0).findViewById(R.id.content_container).performClick();
        waitFor(() -> activity.getCurrentLocation() instanceof StoryLocation);
        assertEquals("water_main_break", ((StoryLocation) activity.getCurrentLocation()).getStoryId());
        assertTrue(inbox.getMessage("story").isRead());
        // The test reads false here as the handle having been unregistered already when the story
        // opened.
        assertFalse(SyncManager.unregister(sync));

        // Back in the message center, all messages are selected and deleted at once.
        activity.onBackPressed();
        // Looked up again rather than reusing list, because the screen restored after back can
        // hold a new RecyclerView.
        RecyclerView again = activity.getFragmentContainer().findViewById(R.id.message_list);
        waitFor(() -> again.getChildCount() == 1);
        // The story's row now shows as read, because the tap above marked its message.
        assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.message_read_indicator).getVisibility());
        activity.getFragmentContainer().findViewById(R.id.check_all_checkbox).performClick();
        // Runs the work the checkbox posted, so the Delete control exists before the search below.
        ShadowLooper.idleMainLooper();
        // Searched across the whole window's decor view rather than only the fragment container.
        View delete = findText(activity.getWindow().getDecorView(), "Delete");
        delete.performClick();
        assertTrue(inbox.getMessages().isEmpty());
        assertEquals(View.VISIBLE, activity.getFragmentContainer().findViewById(R.id.no_items_message).getVisibility());
    }

    @Test
    public void theTrackerKeepsWhatWasSeenWhenTheNetworkCacheIsOpened() {
        User.visitPushNotification("push-1", System.currentTimeMillis());
        User.markGeolocationSeen("sangamon");

        // Opens the network cache database for writing; the checks below require that this leaves
        // the tracker's rows in place.
        new RnetDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The next start of the app opens the tracker anew.
        UserDatabase tracker = new UserDatabase(RuntimeEnvironment.getApplication());
        assertTrue(tracker.entryExists("push-1"));
        assertTrue(tracker.seenGeolocation("sangamon"));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if there is none. contentEquals compares the CharSequence, so styled text still
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * row is an index among the laid-out child views, not an adapter position.
     */
    private static String headline(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.story_list_cell_headline)).getText().toString();
    }

    /**
     * The deep link and push id go into the extras under "deep_link" and "mg_push_id"; sent is the
     * time used to sort and age the message.
     */
    private static RichPushMessage message(String id, String title, String deepLink, String pushId, long sent) {
        Bundle extras = new Bundle();
        extras.putString("deep_link", deepLink);
        extras.putString("mg_push_id", pushId);
        return new RichPushMessage(id, title, extras, sent);
    }
}
