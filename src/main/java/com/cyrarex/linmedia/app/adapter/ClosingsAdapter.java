/*
 * Lists closing records in one row layout and supports fast scrolling with a letter index built
 * from the first character of each organization name. updateData copies the input list, and
 * mapSections fills three parallel lookups: the section letters, the first position of each
 * section, and the section of each position. notifyDataSetChanged clears and rebuilds those
 * lookups, so they follow the current copy.
 */
package com.cyrarex.linmedia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.ClosingsAlertsModel;

import java.util.ArrayList;
import java.util.List;

public class ClosingsAdapter extends BaseAdapter implements SectionIndexer {

    private List<ClosingsAlertsModel.ClosingModel> closings;
    private List<String> sections;
    private List<Integer> positionForSection;
    private List<Integer> sectionForPosition;

    public ClosingsAdapter(List<ClosingsAlertsModel.ClosingModel> mClosings) {
        updateData(mClosings);
    }

    public void updateData(List<ClosingsAlertsModel.ClosingModel> mClosings) {
        // Later changes to the caller's list do not show until updateData is called again.
        closings = new ArrayList<ClosingsAlertsModel.ClosingModel>(mClosings);

        sections = new ArrayList<String>();
        sectionForPosition = new ArrayList<Integer>();
        positionForSection = new ArrayList<Integer>();

        mapSections();
        notifyDataSetChanged();
    }

    /**
     * A letter becomes a section only the first time it appears, so the index assumes rows grouped
     * by first letter. Example: Apple, Bolt, Axle give sections A and B, positionForSection [0, 1]
     * and sectionForPosition [0, 1, 1].
     */
    public void mapSections() {

        //how many closings?
        int sightsSize = closings.size();
        //start from -1 so that the first section gets index 0
        int mappedSection = -1;

        // Each row adds exactly one sectionForPosition entry, including rows with an empty name,
        // which take the current section, or 0 before any section exists.
        for (int i = 0; i < sightsSize; i ++) {
            //get the first letter of the organization name
            String nameStr = closings.get(i).getOrganization();
            //skip empty organization names
            if ( nameStr.length() > 0 ) {
                //get char at 0
                char first = nameStr.charAt(0);
                //make it Upper
                String firstStr = Character.toString(first).toUpperCase();
                //append if not found
                if ( !sections.contains(firstStr)) {
                    // Sections are kept in row order, each paired with the row where it starts.
                    sections.add(firstStr);
                    positionForSection.add(i);
                    mappedSection ++;
                }
            }
            //add the string to mapped section
            sectionForPosition.add(Math.max(mappedSection, 0));
        }
    }
    @Override
    public int getCount() {
        return closings.size();
    }

    @Override
    public Object getItem(int position) {
        return closings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever updateData reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ClosingsAlertsModel.ClosingModel model = closings.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) LinMediaApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.closings_list_item, parent, false);

            holder = new ViewHolder();
            holder.facilityTextView = convertView.findViewById(R.id.facility);
            holder.statusTextView = convertView.findViewById(R.id.status);
            holder.categoryTextView = convertView.findViewById(R.id.category);
            holder.locationTextView = convertView.findViewById(R.id.location);

            convertView.setTag(holder);
        } else {
            // A recycled row may be the former last row with its divider hidden, so the divider is
            // shown again before reuse.
            convertView.findViewById(R.id.rule).setVisibility(View.VISIBLE);
            holder = (ViewHolder) convertView.getTag();
        }

        holder.facilityTextView.setText(model.getOrganization());
        holder.statusTextView.setText(model.getStatus());
        holder.categoryTextView.setText(model.getCategory());
        holder.locationTextView.setText(model.getLocation());

        // The last row gets no divider below it.
        if (position == closings.size() - 1) {
            convertView.findViewById(R.id.rule).setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView facilityTextView;
        TextView statusTextView;
        TextView categoryTextView;
        TextView locationTextView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        // Out of range section indexes are clamped to the last section
        if ( i >= positionForSection.size() ) {
            // Records the clamp as a crash-report breadcrumb before substituting the last
            // section's start position.
            Crittercism.leaveBreadcrumb("Clamping ArrayAdapter getPositionForSection from "+i+" to "+(positionForSection.size() -1));
            i = positionForSection.get(positionForSection.size() -1);
        }
        else
            i = positionForSection.get(i);
        return i;
    }

    @Override
    public int getSectionForPosition(int i) {
        // The lookup holds one entry per row, so a position outside the current list throws.
        return sectionForPosition.get(i);
    }

    /**
     * Any refresh, including one triggered elsewhere, rebuilds the section lookups from the
     * current copy.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        sections.clear();
        sectionForPosition.clear();
        positionForSection.clear();
        mapSections();
    }
}
