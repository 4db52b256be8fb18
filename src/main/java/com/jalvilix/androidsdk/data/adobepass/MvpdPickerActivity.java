/*
 * Lists the MVPDs passed in the "mvpd_bundled_data" intent extra, grouped by section and
 * searchable, and reports the user's choice to the AdobePassManager singleton. onCreate
 * deserializes each entry and keeps those the whitelist allows. It groups them into a TreeMap of
 * sorted lists and builds a SectionedAdapter with one MvpdAdapter per section. A row tap selects
 * that MVPD, while the back key or back icon selects null; each path then finishes the activity.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity displaying a list of MVPDs.
 */
public class MvpdPickerActivity extends Activity {
    private static final String logTag = "MvpdPickerActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvpd_picker);
        passManager = AdobePassManager.getInstance();
        listView = findViewById(R.id.ap_listView);
        if(UtilityFunctions.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Intent myIntent = getIntent();
        // Expects a Bundle extra with a string list under "mvpd_data", in the serialized form
        // HandlerDelegate.displayProviderDialog produces.
        Bundle payload = myIntent.getBundleExtra("mvpd_bundled_data");
        this.selectedMvpds = new ArrayList();
        if (passManager.getWhitelistedMvpds().size() > 0){
        }
        List wl = passManager.getWhitelistedMvpds();
        ArrayList serializedMvpds = payload.getStringArrayList("mvpd_data");
        Iterator<String> iter = serializedMvpds.iterator();
        // Entries that fail to deserialize are logged and skipped; when a whitelist is set, only
        // MVPDs whose id is in it are kept and listed.
        while (iter.hasNext()){
            String serializedMvpd = iter.next();
            Mvpd mvpd = null;
            try{
                mvpd = Mvpd.deserialze(serializedMvpd);
            } catch (ClassNotFoundException e) {
                AnvtLog.e(logTag, "Skipping mvdp due to deserialize error: " + e.getMessage());
            } catch (IOException e) {
                AnvtLog.e(logTag, "Skipping mvdp due to deserialize error: " + e.getMessage());
            }
            if (mvpd != null){
                if (wl.isEmpty() || wl.contains(mvpd.getId())){
                    // selectedMvpds keeps the full Mvpd objects for findMvpdById, while
                    // addToSection stores only the id and name that the rows show.
                    this.selectedMvpds.add(mvpd);
                    this.addToSection(mvpd);
                }
            }
        }
        AnvtLog.d(logTag, "There are " + this.sections.size() + " mvpds on the list");
        // Sorting must happen before createAdapter, because the adapters wrap these same lists.
        this.sortSections();
        SectionedAdapter adapter = this.createAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.adobe_pass_frame_back_button).setOnClickListener(new PickerBackClickListener(this));
        listView.setOnItemClickListener(new MvpdItemClickListener(this));
        EditText searchEditText = findViewById(R.id.searchText);
        // The watcher gets both the adapter and the text field so it can filter the list as the
        // user types.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this, adapter, searchEditText));
    }

    /**
     * Leaves with no MVPD selected; unlike the login screen, it neither dispatches an event nor
     * requests a token.
     */
    @Override
    public void onBackPressed() {
        AnvtLog.d(logTag, "android back button is pressed.");
        this.passManager.setSelectedMVPD(null);
        this.finish();
    }

    /**
     * Scans selectedMvpds in order and returns the first match, or null when none matches.
     */
    Mvpd findMvpdById(String mvpdId) {
        Mvpd foundMvpd = null;
        for (Iterator iterator = this.selectedMvpds.iterator(); iterator.hasNext();) {
            Mvpd mvpd = (Mvpd) iterator.next();
            if (mvpd.getId() == mvpdId){
                foundMvpd = mvpd;
                break;
            }
        }
        return foundMvpd;
    }

    AdobePassManager passManager;
    /**
     * A TreeMap keeps section keys in natural String order, so sections appear sorted, for example
     * "A" before "B".
     */
    Map sections = new TreeMap();
    ListView listView;
    /**
     * Raw list of the Mvpd objects that passed the whitelist.
     */
    ArrayList selectedMvpds;
    /**
     * Groups items by MvpdItem.getSection, creating a section's list when its first item arrives.
     */
    private void addToSection(Mvpd mvpd) {
        MvpdItem item = new MvpdItem(mvpd.getId(), mvpd.getDisplayName());
        String section = item.getSection();
        if(sections.containsKey(section)) {
            ArrayList list = (ArrayList) sections.get(section);
            list.add(item);
        } else {
            ArrayList i = new ArrayList();
            i.add(item);
            sections.put(section, i);
        }
    }

    /**
     * Collections.sort needs MvpdItem to be Comparable and throws ClassCastException otherwise.
     */
    private void sortSections() {
        for(Iterator iterator = sections.keySet().iterator(); iterator.hasNext();) {
            String s = (String) iterator.next();
            Collections.sort((List) sections.get(s));
        }
    }

    /**
     * Adds one MvpdAdapter per section in key order. Each adapter wraps the section's own list, so
     * filtering empties and refills that list in place.
     */
    private SectionedAdapter createAdapter() {
        SectionedAdapter adapter = new SectionedAdapter(getApplicationContext());
        for(Iterator iterator = sections.keySet().iterator(); iterator.hasNext();) {
            String section_key = (String) iterator.next();
            ArrayList section_contents = (ArrayList) sections.get(section_key);
            MvpdAdapter viewAdapter = new MvpdAdapter(this, section_contents);
            adapter.addSection(section_key, viewAdapter);
        }
        return adapter;
    }
}
