/*
 * Turns every edit of the search field into one filter call on the adapter; the other two
 * callbacks do nothing.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Filters the picker's MVPD list to the names containing the search text as the user types.
 */
class SearchTextWatcher implements TextWatcher {
    final MvpdPickerActivity activity;
    final SectionedAdapter adapter;
    final EditText searchText;

    SearchTextWatcher(MvpdPickerActivity activity, SectionedAdapter adapter, EditText searchText) {
        this.activity = activity;
        this.adapter = adapter;
        this.searchText = searchText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole current text from the field rather than the edit, so typing "ab" filters
        // by "a" and then by "ab".
        adapter.applyFilter(searchText.getText().toString());
    }
}
