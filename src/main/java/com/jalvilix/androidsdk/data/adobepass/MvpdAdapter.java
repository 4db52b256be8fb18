/*
 * Backs one section of the picker list with MvpdItem rows and filters them by display name. The
 * list passed in serves as both the ArrayAdapter's data and the visible list. A copy of its
 * starting contents is kept so filtered-out items can be restored.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class MvpdAdapter extends ArrayAdapter {

    /**
     * Snapshot of the items at construction; filtering always reads from here, so items removed by
     * an earlier filter can come back.
     */
    private List allItems = new ArrayList();
    /**
     * This is the caller's list itself, which is also given to ArrayAdapter, so filterItems
     * changes the shown data in place.
     */
    private List visibleItems;
	private Activity activity;

    public MvpdAdapter(Activity activity, List objects) {
        super(activity, R.layout.mvpd_item, objects);
        this.activity = activity;
        visibleItems = objects;
        allItems.addAll(objects);
    }

    /**
     * Empties the visible list and refills it. A null or empty filter restores every item.
     * Otherwise, items whose lower-cased name contains the lower-cased filter stay, so "CAB" keeps
     * "North Cable". Returns the new visible count.
     */
    protected int filterItems(String filterTo) {
        visibleItems.clear();

        if(filterTo == null || filterTo.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
        	
            for(Iterator iterator = allItems.iterator(); iterator.hasNext();) {
                MvpdItem item = (MvpdItem) iterator.next();
                if(item.getDisplayName().toLowerCase(Locale.US).contains(filterTo.toLowerCase()))
                    visibleItems.add(item);
            }

        }
        return visibleItems.size();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    /**
     * Inflates a fresh row on each call and tags it with a ViewHolder holding the MvpdItem, which
     * MvpdItemClickListener reads when the row is tapped.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View rowView = activity.getLayoutInflater().inflate(R.layout.mvpd_item, null);

    	ViewHolder viewHolder = new ViewHolder();
    	viewHolder.item=(MvpdItem)visibleItems.get(position);
    	viewHolder.label = rowView.findViewById(R.id.mvpdText);

    	rowView.setTag(viewHolder);
		viewHolder.label.setText(
				((MvpdItem) visibleItems.get(position)).getDisplayName()
				);		
		return rowView;
    }

    static class ViewHolder {
        public MvpdItem item;
        public TextView label;
    }

}
