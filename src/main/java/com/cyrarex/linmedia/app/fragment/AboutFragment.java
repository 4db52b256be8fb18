package com.cyrarex.linmedia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.utils.Utilities;
import com.urbanairship.UAirship;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutFragment extends LinDialogFragment {

    private static final String TAG = AboutFragment.class.getCanonicalName();

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area, and theme 0 keeps the default theme for
        // that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        final TextView copyright = v.findViewById(R.id.copyright_textview);
        FrameLayout terms = v.findViewById(R.id.terms_frame);
        FrameLayout privacy = v.findViewById(R.id.privacy_policy_frame);
        final RelativeLayout contact = v.findViewById(R.id.contact_frame);
        Button okButton = v.findViewById(R.id.ok_button);

        ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {
            @Override
            public void run(final NavigationFlatModel data) {
                String currentYear = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
                String text = "\u00A9 2000-" + currentYear + " ";
                text += data.getStation().getCopyright() + ". All rights reserved.";
                Log.d(TAG, text);
                copyright.setText(text);

                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is looked up at click time, not when the handler is
                        // attached.
                        final Activity activity = getActivity();
                        String version = null;
                        try {
                            // If the package lookup fails, version stays null, and the subject and
                            // body then show the text "null" in its place.
                            version = LinMediaApplication.getInstance()
                                .getPackageManager()
                                .getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, "Error trying to get version name for app feedback", e);
                        }
                        final String subject =
                            "Feedback on " + getResources().getString(R.string.station_name) + " "
                                + version;
                        String to = "app-feedback@example.com";
                        // Each %s takes one diagnostic value in order. The trailing blank lines
                        // leave room below the details for the user's own message.
                        final String body = String.format(
                            "App Version: %s\nDate: %s\nDevice: %s\nOS Version: %s\nUrban Airship ID: %s\n\n",
                            version,
                            new SimpleDateFormat("MMM-dd-yyyy HH:mm", Locale.US).format(new Date()),
                            Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL,
                            Build.VERSION.RELEASE + " " + Build.ID,
                            UAirship.shared().getPushManager().getChannelId()
                        );
                        Utilities.sendEmail(activity, subject, body, to);
                    }
                });

                terms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCenteredWebview(data.getStation().getTerms());
                    }
                });
                privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCenteredWebview(data.getStation().getPrivacy());
                    }
                });
            }
        });
        // Set synchronously, so the version shows even if the navigation request never returns.
        TextView version = v.findViewById(R.id.about_version);
        try {
            version.setText("version: " + LinMediaApplication.getInstance()
                .getPackageManager()
                .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find package name", e);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * Builds and shows an alert dialog holding a new WebView, then shows a progress dialog after
     * it so the progress appears above it. The progress dialog is dismissed from onPageFinished.
     */
    public void openCenteredWebview(String webUrl) {
        AlertDialog.Builder tcBuilder = new AlertDialog.Builder(getActivity());

        WebView webView = new WebView(getActivity());
        tcBuilder.setView(webView);
        tcBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tcBuilder.create().show();

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.terms_and_conditions_loading));
        progressDialog.show();
        // The client is attached before loadUrl so the finish callback is in place for the first
        // load; a WebViewClient also keeps link navigation inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(webUrl);

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is shown as an embedded view rather than as a
        // dialog, hence the check.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle("About");
            // Lets a tap outside the dialog dismiss it.
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
