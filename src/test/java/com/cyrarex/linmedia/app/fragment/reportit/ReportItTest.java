/*
 * Drives the Report It form, opened by a push deep link or from the navigation bar. The tests
 * cover the validation dialog, attaching a photo picked through the chooser (answered by
 * PickedMedia), mailing the tip to the station (captured by MailStub), an empty form after
 * sending, and the call button under both permission answers. Dialogs, started intents and
 * permission requests are read through Robolectric shadows. waitForContact is called whenever the
 * form opens, so the station's contact details are present before the form is used.
 */
package com.cyrarex.linmedia.app.fragment.reportit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.NavigationDispatcher;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.MailStub;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class ReportItTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The gallery's provider: answers the picked item's file path, as MediaStore does. */
    public static class PickedMedia extends ContentProvider {
        /**
         * Static, because the test sets it before Robolectric creates the provider; a null path
         * means the picked item has no row.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever the caller projects; the single value in the row
            // assumes a single column is asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * Apart from query these are inert; getType reports image/jpeg for any URI.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aTipWithAPhotoIsMailedToTheStationAndTheFormOpensAgainEmpty() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity(new Intent().putExtra("Message", "linmedia://report_it"));
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.send_report) != null);
        waitForContact();

        // Bad e-mail, terms off, neither tip nor media: the three messages in one dialog.
        type(activity, R.id.user_email, "not-an-email");
        ((Switch) activity.findViewById(R.id.tc_switch)).setChecked(false);
        activity.findViewById(R.id.send_report).performClick();
        // The three messages appear in this fixed order, separated by blank lines.
        assertEquals(activity.getString(R.string.report_it_validation_noemail) + "\n\n"
                        + activity.getString(R.string.report_it_validation_notac) + "\n\n"
                        + activity.getString(R.string.report_it_tip_or_picture_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The chooser's result (a picked photo) reopens the form with the photo.
        File photo = folder.newFile("flood.jpg");
        // A few bytes give the attachment content to compare with the mail later.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        PickedMedia.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(PickedMedia.class, "picked.media");
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activity.findViewById(R.id.add_media).performClick();
        // The add-media button starts a chooser for a result; Robolectric records it instead of
        // showing it.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Delivers the picked item's URI as the chooser's result; PickedMedia answers it with the
        // photo's path.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.media/images/7")));
        // text() gives null while img_path is missing, so this poll stays false until the reopened
        // form shows the path.
        AppTestSupport.waitFor(() -> photo.getAbsolutePath().equals(text(activity, R.id.img_path)));
        // The form was rebuilt, so the contact details are waited for again.
        waitForContact();

        type(activity, R.id.user_name, "Pat Doe");
        type(activity, R.id.user_email, "pat@example.org");
        type(activity, R.id.user_newstip, "Water over the road on Fifth Street");
        ((Switch) activity.findViewById(R.id.tc_switch)).setChecked(true);
        activity.findViewById(R.id.send_report).performClick();
        // The "submit another" button appears only once sending has finished.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.submit_another_story_btn) != null);

        List<MailStub.Mail> mails = MailStub.received();
        assertEquals(1, mails.size());
        MailStub.Mail mail = mails.get(0);
        // The tip goes to the station's contact address, with the entered name and e-mail as the
        // sender.
        assertEquals(List.of("\"tips@newsdesk.example\" <tips@newsdesk.example>"), mail.to);
        assertEquals("Report It from the NewsDesk 7 app", mail.subject);
        assertEquals("Pat Doe <pat@example.org>", mail.from);
        assertEquals("Water over the road on Fifth Street", mail.text);
        assertEquals("flood.jpg", mail.attachments.get(0).fileName);
        // The attachment carries the file's exact bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), mail.attachments.get(0).bytes);

        // "Submit another" opens an empty form: the sent tip and photo are not kept.
        activity.findViewById(R.id.submit_another_story_btn).performClick();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.send_report) != null);
        assertEquals("", text(activity, R.id.user_newstip));
        assertEquals("", text(activity, R.id.img_path));
    }

    @Test
    public void anItemTheGalleryCannotResolveOpensTheFormWithoutMedia() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity(new Intent().putExtra("Message", "linmedia://report_it"));
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.send_report) != null);
        // Kept so that the reopened form can be told apart from this one by identity.
        android.view.View form = activity.findViewById(R.id.send_report);

        PickedMedia.path = null; // the provider has no row for the picked item
        Robolectric.setupContentProvider(PickedMedia.class, "picked.media");
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activity.findViewById(R.id.add_media).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.media/images/8")));
        // A new send_report view means the form was rebuilt after the result came in.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.send_report) != null
                && activity.findViewById(R.id.send_report) != form);
        // With no row from the provider, no path is shown and no media is attached.
        assertEquals("", text(activity, R.id.img_path));
    }

    @Test
    public void theReportItButtonOpensTheFormWhoseCallButtonCallsTheStationOncePermittedElseOpensTheDialer() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity(new Intent());
        // The menu dispatcher registers itself on the bus when its class loads, which happens once
        // per test JVM, while each test has a new application and bus.
        Field dispatcher = NavigationDispatcher.class.getDeclaredField("instance");
        dispatcher.setAccessible(true);
        try {
            // Registering the same object a second time on one bus throws
            // IllegalArgumentException, which is caught here.
            LinMediaApplication.getBus().register(dispatcher.get(null));
        } catch (IllegalArgumentException alreadyRegistered) {
            // the first application of this JVM
        }
        // Child 2 of the navigation bar is expected to be the Report It item.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.navigation_bar_items) != null
                && "Report It".equals(text(activity.findViewById(R.id.navigation_bar_items), 2)));
        ((android.view.ViewGroup) activity.findViewById(R.id.navigation_bar_items)).getChildAt(2).performClick();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.call_station) != null);
        waitForContact();

        // Refused, the dialer opens with the number; granted, the call is placed.
        assertEquals(Intent.ACTION_DIAL, call(activity, PackageManager.PERMISSION_DENIED).getAction());
        Intent call = call(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:2175550107", call.getDataString());
    }

    /** Taps "call" and answers the system's permission request as the user would. */
    private static Intent call(MainActivity activity, int grant) {
        // Each tap asks again for CALL_PHONE, since the test answers only after the request is
        // made.
        activity.findViewById(R.id.call_station).performClick();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // The grant is made on the application's shadow so that a later permission check
            // passes.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        // The permission request shows up as an activity started for a result; answering it with
        // the platform's permission-result extras passes the grant or refusal back to the
        // activity.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant}));
        // The intent started after the answer, which is a dial or a call.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Waits until the station's contact details (which the open form asked for too) have arrived. */
    private static void waitForContact() throws InterruptedException {
        // Set by the callback and read by the poll through one shared object.
        AtomicBoolean arrived = new AtomicBoolean();
        // A separate request for the same details; its callback only flips the flag and ignores
        // the data.
        ApiAccess.getEmailDetails(new SimpleRequestSource(ReportItTest.class), data -> arrived.set(true));
        AppTestSupport.waitFor(arrived::get);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Null for a missing view, so a poll that compares strings stays false instead of throwing.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * getChildAt gives null for an index out of range, and null fails instanceof, so a missing
     * child or a child that is not a TextView both give null.
     */
    private static String text(android.view.View group, int child) {
        android.view.View view = ((android.view.ViewGroup) group).getChildAt(child);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
