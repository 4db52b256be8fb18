/*
 * Lets the user view and edit profile fields, a reading text size and agreement to the terms and
 * conditions, all read from and written to the static User store. onCreate snapshots the stored
 * values and builds the ordered size options. onCreateView inflates the layout, prefills it and
 * wires the seekbar and the terms row. Size changes and switch toggles are written to User at
 * once. Name, email and zip code are written only when saveContent is called, and event bus
 * registration follows onStart and onStop.
 */
package com.cyrarex.linmedia.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;

import java.util.LinkedHashMap;

/**
 * This fragment holds the general settings which the user can change.
 */
public class GeneralSettingsFragment extends LinDialogFragment implements SettingsFragment {

    /**
     * Text color applied to the terms label while its row is held down; the label's original color
     * is restored on release.
     */
    private static final int PRESSED_TEXT_COLOR = Color.WHITE;
    /**
     * Snapshot of the stored profile taken in onCreate; onCreateView uses only the non-empty ones
     * to overwrite the layout's default text.
     */
    private String email = "",
            name = "",
            zipCode = "",
            readingSize = "";

    /**
     * Root view inflated in onCreateView; the setup helpers and saveContent read their widgets
     * from it, and it stays null until the view is created.
     */
    private View layout;
    /**
     * Parallel arrays: entry i of the localized labels matches entry i of the stored size
     * constants, and seekbar progress i selects value i.
     */
    private String[] sizeOptionsKeys;
    private String[] sizeOptionsValues;

    // ----------------------------------------------------------------------------------------------------------------------------
    // Logging variables.
    // ----------------------------------------------------------------------------------------------------------------------------
    private static final String TAG = GeneralSettingsFragment.class.getCanonicalName();

    // ----------------------------------------------------------------------------------------------------------------------------
    // Android callback methods.
    // ----------------------------------------------------------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A LinkedHashMap keeps insertion order, so index 0 is extra small through index 4 extra
        // large; two label resources with equal text would collapse into one entry and shorten
        // both arrays.
        LinkedHashMap<String, String> sizeOptionsMap = new LinkedHashMap<String, String>();
        sizeOptionsMap.put(getResources().getString(R.string.text_size_option_xsmall), "READING_SIZE_XSMALL");
        sizeOptionsMap.put(getResources().getString(R.string.text_size_option_small), "READING_SIZE_SMALL");
        sizeOptionsMap.put(getResources().getString(R.string.text_size_options_normal), "READING_SIZE_NORMAL");
        sizeOptionsMap.put(getResources().getString(R.string.text_size_option_large), "READING_SIZE_LARGE");
        sizeOptionsMap.put(getResources().getString(R.string.text_size_option_xlarge), "READING_SIZE_XLARGE");

        sizeOptionsKeys = sizeOptionsMap.keySet().toArray(new String[sizeOptionsMap.size()]);
        sizeOptionsValues = sizeOptionsMap.values().toArray(new String[sizeOptionsMap.size()]);


        email = User.getEmail();
        name = User.getName();
        readingSize = User.getReadingSize();
        zipCode = User.getZipCode();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_settings_general, container, false);

        // getDialog returns null when the fragment is embedded rather than shown as a dialog, so
        // the title and outside-touch handling apply only in dialog mode.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(getResources().getString(R.string.settings_intro_welcome_title));
            dialog.setCanceledOnTouchOutside(false);
        }

        // Both helpers read from the layout field, so they must run after it is assigned above.
        setUpReadingSizeSeekbar();
        setUpTermsAndConditionsButton();

        ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {
            }
        });

        //Colorize part of the header text
        TextView reportitText = layout.findViewById(R.id.reportit_text_header);
        SpannableString spannableText = new SpannableString(getResources().getText(R.string.settings_intro_report_it));
        // Grays the fixed character range 20 to 30 (end exclusive); the resource text must be at
        // least 30 characters long or setSpan throws.
        spannableText.setSpan(new ForegroundColorSpan(Color.LTGRAY), 20, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
        reportitText.setText(spannableText);


        if (!TextUtils.isEmpty(email)) {
            ((TextView) layout.findViewById(R.id.user_email)).setText(email);
        }
        if (!TextUtils.isEmpty(name)) {
            ((TextView) layout.findViewById(R.id.user_name)).setText(name);
        }
        if (!TextUtils.isEmpty(zipCode)) {
            ((TextView) layout.findViewById(R.id.user_zip_code)).setText(zipCode);
        }
        if (!TextUtils.isEmpty(readingSize)) {
            refreshSizeSettingText(layout, readingSize);
        }

        return layout;
    }

    /**
     * Positions the seekbar on the stored size and writes every user-made change straight to User.
     * For example a stored READING_SIZE_LARGE matches index 3, so progress becomes 3; with no
     * match the progress keeps its layout default.
     */
    private void setUpReadingSizeSeekbar() {
        SeekBar seekbar = layout.findViewById(R.id.reading_size_seekbar);
        //Grab the current text size from the user object
        String userReadingSize = User.getReadingSize();
        /* Sets seekbar's current progress by checking
        /*the persisted text size with every other text size available.
        /*Once a match is found break the loop
            */
        for (int valueIndex = 0; valueIndex < sizeOptionsValues.length; ++valueIndex) {
            if (sizeOptionsValues[valueIndex].equals(userReadingSize)) {
                seekbar.setProgress(valueIndex);
                break;
            }
        }


        // The listener is attached after setProgress, and fromUser is checked as well, so the
        // initial positioning does not write the size back.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Guards the array lookup in case the seekbar's maximum allows more positions
                    // than the five options.
                    if (progress >= 0 && progress < sizeOptionsValues.length) {
                        User.setReadingSize(sizeOptionsValues[progress]);
                        refreshSizeSettingText(layout, sizeOptionsValues[progress]);
                    } else {
                        Log.e(TAG, "Error setting font size, index out of range");
                    }

                }
            }
        });
    }

    /**
     * Refresh the text size setting to tell the user what size text they have chosen
     *
     * @param baseView the base view that we need to retrieve the text element from that need changing
     * @param sizeText the reading size value to show
     */
    private void refreshSizeSettingText(View baseView, String sizeText) {
        // Maps a stored constant to display text; any value outside the five known constants is
        // shown as "Unknown" and logged. Callers pass only non-empty values, as a switch on a null
        // String throws.
        String userFriendlySize = "Unknown";
        switch (sizeText) {
            case "READING_SIZE_XSMALL":
                userFriendlySize = "Extra Small";
                break;
            case "READING_SIZE_SMALL":
                userFriendlySize = "Small";
                break;
            case "READING_SIZE_NORMAL":
                userFriendlySize = "Normal";
                break;
            case "READING_SIZE_LARGE":
                userFriendlySize = "Large";
                break;
            case "READING_SIZE_XLARGE":
                userFriendlySize = "Extra Large";
                break;
            default:
                Log.e(TAG, "Unknown text size in refreshSizeSettingsText '" + sizeText + "'");
                break;
        }
        TextView readingSizeSettingText = baseView.findViewById(R.id.reading_size_setting_text);
        readingSizeSettingText.setText(userFriendlySize);
    }

    /**
     * Styles the terms text, binds the agreement switch to User, and turns the whole row into a
     * press-highlighted button that opens the terms.
     */
    private void setUpTermsAndConditionsButton() {

        final View tcButton = layout.findViewById(R.id.tc_row_btn);
        final TextView tcTextView = layout.findViewById(R.id.tc_text);
        final int originalTCTextColor = tcTextView.getCurrentTextColor();
        final Switch agreeSwitch = tcButton.findViewById(R.id.tc_switch);

        SpannableString spannableText = new SpannableString(getResources().getText(R.string.settings_intro_terms_conditions));
        // Characters 15 to 33 (end exclusive) are drawn blue and underlined to look like a link;
        // the resource text must reach that length.
        spannableText.setSpan(new ForegroundColorSpan(Color.BLUE), 15, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
        spannableText.setSpan(new UnderlineSpan(), 15, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set underline
        tcTextView.setText(spannableText);

        // Set before the listener is attached so the initial state is not written back.
        agreeSwitch.setChecked(User.hasAgreedToTC());

        agreeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists each toggle immediately; saveContent writes the same flag again from
                // the switch.
                User.setHasAgreedToTC(isChecked);
            }
        });

        // Returning true consumes every event, which keeps ACTION_UP coming to this listener after
        // ACTION_DOWN; down shows the pressed drawable and white text, up clears the background
        // and restores the color before opening the dialog.
        tcButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.settings_intro_btn_pressed);
                    tcTextView.setTextColor(PRESSED_TEXT_COLOR);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Passing null removes the background entirely rather than restoring any
                    // earlier drawable.
                    setBackground(v, null);
                    tcTextView.setTextColor(originalTCTextColor);
                    showTCDialog();
                }
                return true;
            }
        });
    }

    /**
     * Shows the terms page in a WebView inside an alert, with a progress dialog shown afterwards
     * on top of it until the page reports it has finished loading.
     */
    private void showTCDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        WebView webView = new WebView(getActivity());
        builder.setView(webView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.terms_and_conditions_loading));
        progressDialog.show();

        // The client is installed before loadUrl so that the finish callback of this load is
        // observed and the progress dialog dismissed.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(LinMediaApplication.getTermsURL());
    }

    @SuppressWarnings ("deprecation")
    private void setBackground(View view, Drawable background) {

        // View.setBackground exists only from API 16 (Jelly Bean); older versions need the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    /**
     * super.onStop cancels this fragment's pending requests before the bus unregistration below;
     * registration is paired with onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        LinMediaApplication.getBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LinMediaApplication.getBus().register(this);
    }

    /**
     * Copies the edited name, email, zip code and switch state from the views into User; before
     * onCreateView has run the layout is null and nothing is saved.
     */
    @Override
    public void saveContent() {

        View internalLayout = this.layout;
        if (internalLayout != null) {

            User.setName(((TextView) internalLayout.findViewById(R.id.user_name)).getText().toString());
            User.setEmail(((TextView) internalLayout.findViewById(R.id.user_email)).getText().toString());
            User.setZipCode(((TextView) internalLayout.findViewById(R.id.user_zip_code)).getText().toString());
            User.setHasAgreedToTC(((Switch) internalLayout.findViewById(R.id.tc_switch)).isChecked());
        }
    }
}
