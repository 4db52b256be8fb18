/*
 * Handles a tap on a picker row: it looks up the full Mvpd for the tapped item's id, hands it to
 * the manager as the selected provider and closes the picker.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.view.View;
import android.widget.AdapterView;

import com.adobe.adobepass.accessenabler.models.Mvpd;

class MvpdItemClickListener implements AdapterView.OnItemClickListener {
    final MvpdPickerActivity activity;

    MvpdItemClickListener(MvpdPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tag is the ViewHolder set in MvpdAdapter.getView. When findMvpdById finds no match
        // it returns null, and that null is passed on as the selection.
        MvpdAdapter.ViewHolder viewHolder = (MvpdAdapter.ViewHolder) view.getTag();
        MvpdItem item = viewHolder.item;
        Mvpd selectedMvpd = activity.findMvpdById(item.getId());
        activity.passManager.setSelectedMVPD(selectedMvpd);
        activity.finish();
    }

}
