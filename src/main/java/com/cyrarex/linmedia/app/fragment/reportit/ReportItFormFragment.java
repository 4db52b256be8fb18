/*
 * Collects a news tip (name, email, message, terms switch and an optional photo or video) and
 * emails it over SMTP from a background task. onCreateView wires the buttons and restores the form
 * from default shared preferences, which watchers keep updated while the user types. It then turns
 * the starting intent into mediaPath, either by saving a camera thumbnail to a cache file or by
 * looking up a content URI's file path. It also asks the API for recipient, subject and phone;
 * these arrive asynchronously, and createMessage uses fixed fallbacks while they are null. On
 * send, the fields are validated, the saved draft is cleared, a MIME message is built and
 * SendMailTask delivers it, then posts EndReportItFormEvent.
 */
package com.cyrarex.linmedia.app.fragment.reportit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.event.EndReportItFormEvent;
import com.cyrarex.linmedia.app.event.RequestPermissionEvent;
import com.cyrarex.linmedia.app.fragment.LinFragment;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.util.PermissionUtility;
import com.cyrarex.linmedia.app.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ReportItFormFragment extends LinFragment {
    //region vars/consts
    public static final int REQUEST_IMG_CAPTURE = 1;
    private static final String TAG = ReportItFormFragment.class.getCanonicalName();
    private View layout;
    private Switch tcSwitch;
    private EditText newsTipMessage;
    /**
     * Absolute file path of the attached photo or video, or null when there is none. A non-null
     * value passes validation even without a tip, and it makes createMessage build a multipart
     * message.
     */
    private String mediaPath;
    /**
     * Intent carrying the picked or captured media. newInstance sets it directly, and onCreateView
     * restores it from the arguments when the field is empty after the fragment is recreated.
     */
    private Intent startingIntent;
    private static final String ARG_STARTING_INTENT = "startingIntent";
    private EditText emailEditText;
    private EditText nameEditText;

    /**
     * Keys for the in-progress form in default shared preferences. Every edit writes them, and
     * clearFormSharedPrefs removes them on send or cancel.
     */
    private static final String REPORT_NAME = "REPORT_NAME";
    private static final String REPORT_EMAIL = "REPORT_EMAIL";
    private static final String REPORT_NEWSTIP = "REPORT_NEWSTIP";
    private static final String REPORT_TCCHECK = "REPORT_TCCHECK";

    /**
     * Recipient, subject and phone from the API response. Each stays null until
     * getEmailDetailsCallback runs, and stays null for any key the response lacks.
     */
    private String mAPIEmail;
    private String mAPISubject;
    private String mAPIPhone;

    //endregion

    //region fragment life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_reportit_form, container, false);
        tcSwitch = layout.findViewById(R.id.tc_switch);
        //init edittexts for emails
        nameEditText = layout.findViewById(R.id.user_name);
        emailEditText = layout.findViewById(R.id.user_email);
        //message
        newsTipMessage = layout.findViewById(R.id.user_newstip);

        //Setup Terms and conditions
        setUpTermsAndConditionsButton();
        //Setup bottom buttons
        setUpCallButton();
        //Setup add media button
        setUpMediaButton();
        //Setup cancel
        setUpCancelButton();
        //Setup send email
        setUpMailButton();
        // Must run after the three EditTexts and tcSwitch are bound above, since it both fills and
        // watches them.
        setUpEditTextFields();
        //Setup media path
        if (startingIntent == null && getArguments() != null) {
            startingIntent = getArguments().getParcelable(ARG_STARTING_INTENT);
        }
        if (startingIntent != null) {
            Bundle extras = startingIntent.getExtras();
            // A camera capture carries its thumbnail bitmap in the extras and has no data URI.
            // Anything with a data URI, such as a gallery pick, goes to getImagePath even if it
            // also has extras.
            if (extras != null && startingIntent.getData() == null) {
                getImageFromCamera(extras);
            } else {
                mediaPath = getImagePath(getActivity(), startingIntent);
            }
        }
        // mediaPath stays null when neither branch found a file, so the path label keeps its
        // layout text.
        if (mediaPath != null) {
            ((TextView) layout.findViewById(R.id.img_path)).setText(mediaPath);
        }
        newsTipMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The request is asynchronous. Until the callback runs, the mAPI fields are null and a
        // send uses createMessage's fallback recipient and subject.
        ApiAccess.getEmailDetails(this, getEmailDetailsCallback());
        return layout;
    }

    private Callback<JsonObject> getEmailDetailsCallback() {
        return new Callback<JsonObject>() {
            @Override
            public void run(JsonObject data) {
                // A null response leaves all three fields unchanged. The catch covers values
                // getAsString rejects, such as a JSON null or an object; any field assigned before
                // the failing one keeps its new value.
                if (data != null) {
                    try {
                        if (data.has("email"))
                            mAPIEmail = data.get("email").getAsString();
                        if (data.has("subject"))
                            mAPISubject = data.get("subject").getAsString();
                        if (data.has("phone"))
                            mAPIPhone = data.get("phone").getAsString();
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected exception getting information from JSON in ReportItFormFragment", e);
                    }
                }
            }
        };
    }

    private void clearFormSharedPrefs() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .remove(REPORT_NAME)
                .remove(REPORT_EMAIL)
                .remove(REPORT_NEWSTIP)
                .remove(REPORT_TCCHECK)
                .apply();
    }

    private void goBack() {
        // The draft is cleared before leaving, so the next form opens with the User defaults
        // instead of this text.
        clearFormSharedPrefs();

        LinMediaApplication.navigateBack();
    }

    private void setUpEditTextFields() {
        // restore the saved form values and keep them saved while the user types
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is shared by the three watchers and the switch listener. Each change calls
        // apply on it, so the value is saved asynchronously right away.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // A saved draft value wins; User.getName is only the default when no draft key exists. The
        // text is set before the watcher is added, so restoring it does not write it back.
        nameEditText.setText(sharedPreferences.getString(REPORT_NAME, User.getName()));
        nameEditText.addTextChangedListener(new SimpleWatcher(editor, REPORT_NAME));


        emailEditText.setText(sharedPreferences.getString(REPORT_EMAIL, User.getEmail()));
        emailEditText.addTextChangedListener(new SimpleWatcher(editor, REPORT_EMAIL));

        newsTipMessage.setText(sharedPreferences.getString(REPORT_NEWSTIP, ""));
        newsTipMessage.addTextChangedListener(new SimpleWatcher(editor, REPORT_NEWSTIP));

        // Same rule for the switch: the saved draft state wins over User.hasAgreedToTC, and the
        // listener is attached only after the restore.
        tcSwitch.setChecked(sharedPreferences.getBoolean(REPORT_TCCHECK, User.hasAgreedToTC()));
        tcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(REPORT_TCCHECK, isChecked).apply();
            }
        });
    }
    //endregion

    //region private methods

    private void setUpMailButton() {
        layout.findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.hideKeyboard(getActivity());
                // When validation fails, validateFields shows its dialog and the draft stays saved
                // for another try.
                if (validateFields()) {
                    String fromMail = emailEditText.getText().toString();
                    String fromName = nameEditText.getText().toString();
                    String message = newsTipMessage.getText().toString();
                    // The draft is cleared before sending starts, so it is gone from preferences
                    // even if the send later fails.
                    clearFormSharedPrefs();
                    sendMail(fromMail, fromName, message);
                }
            }
        });
    }

    private boolean validateFields() {
        boolean result = true;

        boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches();
        boolean tacAccepted = tcSwitch.isChecked();
        // A tip counts as present with at least two characters or with any attached media. For
        // example, a one-letter message passes with a photo but fails on its own.
        boolean hasMessage = newsTipMessage.getText().length() >= 2 || mediaPath != null ? true : false;

        // Builds one message listing every failed check, separated by blank lines. Example: an
        // invalid email with no tip gives the no-email text, then two newlines, then the
        // tip-or-picture text. A valid email with only the switch off gives just the terms text.
        if (!validEmail || !tacAccepted || !hasMessage) {
            String errorString = "";
            if (!validEmail)
                errorString = getActivity().getString(R.string.report_it_validation_noemail);
            if (!tacAccepted) {
                if (!validEmail)
                    errorString += "\n\n";
                errorString += getActivity().getString(R.string.report_it_validation_notac);
            }
            if (!hasMessage) {
                if (!validEmail || !tacAccepted)
                    errorString += "\n\n";
                errorString += getActivity().getString(R.string.report_it_tip_or_picture_required);
            }
            new AlertDialog.Builder(getActivity())
                    .setMessage(errorString)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();


            result = false;
        }
        return result;
    }

    private void setUpCancelButton() {
        layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.hideKeyboard(getActivity());
                goBack();
            }
        });
    }

    private void setUpMediaButton() {
        layout.findViewById(R.id.add_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageButtonClicked();
            }
        });
    }

    private void setUpCallButton() {
        View callButtonView = layout.findViewById(R.id.call_station);
        // The call row is optional in the layout; without it, no listener is set.
        if (callButtonView != null)
            callButtonView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Runs when CALL_PHONE is granted: ACTION_CALL places the call to
                            // mAPIPhone directly.
                            Function0<Unit> success = new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL); //use ACTION_CALL class
                                    callIntent.setData(Uri.parse("tel:" + mAPIPhone));    //this is the phone number calling
                                    ReportItFormFragment.this.startActivity(callIntent);  //call activity and make phone call
                                    return Unit.INSTANCE;
                                }
                            };
                            // Runs otherwise: ACTION_DIAL only opens the dialer with the number
                            // filled in, which needs no permission.
                            Function0<Unit> failure = new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL); //Dont use CALL class
                                    callIntent.setData(Uri.parse("tel:" + mAPIPhone));
                                    ReportItFormFragment.this.startActivity(callIntent);
                                    return Unit.INSTANCE;
                                }
                            };
                            // The permission request goes out as an application event, and that
                            // event's handler invokes either the success or the failure callback
                            // above.
                            LinMediaApplication.postEvent(new RequestPermissionEvent(new String[]{Manifest.permission.CALL_PHONE},
                                    R.string.ok, success, failure, PermissionUtility.PromptMode.NEVER));

                        }
                    });
    }

    private void setUpTermsAndConditionsButton() {
        View tcButton = layout.findViewById(R.id.tc_row_btn);
        tcButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the row. Only ACTION_UP opens the dialog,
                // and no click handling on the row runs.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    showTCDialog();
                return true;
            }
        });
    }

    private void showTCDialog() {

        AlertDialog.Builder tcBuilder = new AlertDialog.Builder(getActivity());
        final WebView webView = new WebView(getActivity());
        tcBuilder.setView(webView);
        tcBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        tcBuilder.create().show();


        //start loading dialog until the page has loaded
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.terms_and_conditions_loading));
        progressDialog.show();
        // The client is set before loadUrl so that onPageFinished for this load reaches it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(LinMediaApplication.getTermsURL());
    }

    private void imageButtonClicked() {


        // On a device without a camera feature, the button does nothing.
        if (checkCameraHardware(getActivity())) {
            Intent i = new Intent(
                    Intent.ACTION_GET_CONTENT);
            // The wildcard type together with EXTRA_MIME_TYPES lets the content picker offer both
            // images and videos.
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose a source");
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // The photo and video capture intents appear as extra chooser entries next to the
            // content pickers.
            Intent[] intentArray = {captureIntent, videoCaptureIntent};

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            getActivity().startActivityForResult(
                    chooserIntent, REQUEST_IMG_CAPTURE);
        }

    }

    private void setStartIntent(Intent data) {
        startingIntent = data;
    }

    /**
     * Reads the thumbnail from the "data" extra and writes it as JPEG at quality 100 to a new temp
     * file in the cache directory, then stores that path in mediaPath. On IOException, mediaPath
     * is left unchanged. The .bmp suffix makes isKnownImageFormat count the file as a photo.
     */
    private void getImageFromCamera(Bundle extras) {
        Bitmap bitmap = ((Bitmap) extras
                .get("data"));
        if (bitmap != null)
            try {
                File imageFile = File.createTempFile("TEMP_NAME", ".bmp", getActivity().getCacheDir());
                FileOutputStream fOut = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                mediaPath = imageFile.getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "Error getting bitmap from camera", e);
            }
    }

    /**
     * Queries the MediaStore DATA column for the intent's URI. Returns null when the intent has no
     * data, the query gives no cursor or no rows, or the column is absent.
     */
    private String getImagePath(Context context, Intent data) {
        String picturePath = null;

        // Let's read picked image data - its URI
        Uri pickedImage = data.getData();

        if (pickedImage != null) {
            // Let's read picked image path using content resolver
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver()
                    .query(pickedImage, filePath, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    if (columnIndex != -1)
                        picturePath = cursor.getString(columnIndex);
                }
                // The cursor is closed whenever the query returned one, whether or not a row was
                // read.
                cursor.close();
            }
        }
        return picturePath;
    }

    /**
     * Check if this device has a camera
     */
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Builds a mail session that uses SMTP authentication with STARTTLS on port 587 to the fixed
     * host below.
     */
    private Session createSessionObject() {
        Properties properties = new Properties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.host", "smtp.sendgrid.net");
        properties.put("mail.smtp.port", "587");

        // The authenticator reads the account name and password from string resources only when
        // the session asks for credentials during sending.
        return Session.getInstance(properties, new javax.mail.Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                String username = getResources().getString(R.string.email_username);
                String password = getResources().getString(R.string.email_password);
                return new PasswordAuthentication(username, password);
            }
        });
    }

    /**
     * senderEmail and senderName become the From address and its personal name. The API values
     * replace the fallback recipient and subject when present.
     */
    private Message createMessage(String senderEmail, String senderName, String messageBody, Session session) throws MessagingException, UnsupportedEncodingException {

        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(senderEmail, senderName));
        String mAPIEmailTmp = "websupport@newsdesk.example";
        if (mAPIEmail != null)
            mAPIEmailTmp = mAPIEmail;
        String mAPISubTmp = "Report It";
        if (mAPISubject != null)
            mAPISubTmp = mAPISubject;
        // The recipient address also serves as its own display name.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(mAPIEmailTmp, mAPIEmailTmp));
        message.setSubject(mAPISubTmp);
        message.setText(messageBody);
        // setText and this handler both set the plain-text body. When media is present, setContent
        // below replaces it with the two-part multipart of text plus file.
        DataHandler dh = new DataHandler(new ByteArrayDataSource(messageBody.getBytes(), "text/plain"));
        message.setDataHandler(dh);
        String analyticsName = "text";
        if (mediaPath != null) {
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setText(messageBody);

            // create the second message part
            MimeBodyPart mbp2 = new MimeBodyPart();

            // attach the image file
            FileDataSource fds = new FileDataSource(mediaPath);
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so
            // the whole path is compared. Example: "/sdcard/DCIM/clip.MP4" gives "MP4", which is
            // not a known image, so analytics records "video".
            String fileFormat = mediaPath.substring(mediaPath.lastIndexOf('.') + 1, mediaPath.length());


            if (isKnownImageFormat(fileFormat))
                analyticsName = "photo";
            else
                analyticsName = "video";

            mbp2.setDataHandler(new DataHandler(fds));
            mbp2.setFileName(fds.getName());
            // create the Multipart and add its parts to it
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            mp.addBodyPart(mbp2);
            // add the Multipart to the message
            message.setContent(mp);
        }
        //region analytics
        CompositeAnalytics.trackLinPage("reportit:" + analyticsName, null, null, "contact", null);
        //endregion

        return message;

    }

    /**
     * Case-insensitive match against six image extensions. Anything else, including an empty
     * string, counts as not an image and is tracked as video.
     */
    private boolean isKnownImageFormat(String fileFormat) {
        String KNOWN_IMAGE_FORMATS[] = {"bmp", "gif", "jpg", "png", "webp", "jpeg"};
        for (String s : KNOWN_IMAGE_FORMATS) {
            if (s.equalsIgnoreCase(fileFormat))
                return true;
        }
        return false;
    }


    /**
     * Shows a progress dialog, sends the message on a worker thread, then posts
     * EndReportItFormEvent on the main thread.
     */
    private class SendMailTask extends AsyncTask<Message, Void, Void> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits for the send to finish.
            progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Sending mail", true, false);
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Runs after doInBackground returns, including when the send threw and was only
            // logged, so the flow moves on to confirmation either way.
            LinMediaApplication.postEvent(new EndReportItFormEvent());
        }

        protected Void doInBackground(Message... messages) {
            try {
                // Only the first message is sent; sendMail passes exactly one.
                Transport.send(messages[0]);
            } catch (MessagingException e) {
                Log.e(TAG, "Error sending email", e);
            }
            return null;
        }
    }

    /**
     * Builds the session and message on the calling thread and hands only the network send to
     * SendMailTask. If building throws, the error is logged and no task starts, so no dialog or
     * end event follows.
     */
    private void sendMail(String fromMail, String fromUser, String message) {
        Session mailSession = createSessionObject();
        try {
            Message mailMessage = createMessage(fromMail, fromUser, message, mailSession);

            SendMailTask sendTask = new SendMailTask();
            sendTask.execute(mailMessage);

        } catch (Exception e) {
            Log.e(TAG, "Unexpected exception sending email", e);
        }
    }
    //endregion

    //region lifecycle
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The intent is kept in the arguments too, so it is restored after the fragment is recreated.
     */
    public static Fragment newInstance(Intent data) {
        ReportItFormFragment fr = new ReportItFormFragment();
        // The arguments bundle is created before the put below, which needs getArguments to be
        // non-null.
        fr.setArguments(new Bundle());
        fr.getArguments().putParcelable(ARG_STARTING_INTENT, data);
        // Also sets the field, so the intent is available without reading the arguments when the
        // view is first created.
        fr.setStartIntent(data);
        return fr;
    }
    //endregion

    private class SimpleWatcher implements TextWatcher {
        String variableName;
        SharedPreferences.Editor editor;

        SimpleWatcher(SharedPreferences.Editor editor, String variableName) {
            this.editor = editor;
            this.variableName = variableName;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saves the full current text under this watcher's key after each change.
            editor.putString(variableName, s.toString()).apply();
        }
    }
}
