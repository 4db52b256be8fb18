package com.jalvilix.androidsdk.data.adobepass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.jalvilix.androidsdk.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sectioned Adapter implementation.
 * <p/>
 * Accepts sections: header + list. Then sets accordingly.
 */
class SectionedAdapter extends BaseAdapter {

    /**
     * Header rows always report view type 0; section item types are shifted above it, see
     * getItemViewType.
     */
    public final static int TYPE_HEADER = 0;
    private final ArrayAdapter headerAdapter;
    /**
     * Both maps are TreeMaps, so sections are iterated in caption order rather than insertion
     * order. allSections keeps every section; visibleSections only those shown after the last
     * filter.
     */
    private Map visibleSections = new TreeMap();
    private Map allSections = new TreeMap();

    public SectionedAdapter(Context context) {
        headerAdapter = new ArrayAdapter<String>(context, R.layout.mvpd_item_header);
    }

    /**
     * Add Section table to SectionedTableAdapter
     *
     * @param caption      caption
     * @param sectionAdapt MvpdAdapter class
     */

    protected void addSection(String caption, MvpdAdapter sectionAdapt) {
        visibleSections.put(caption, sectionAdapt);
        allSections.put(caption, sectionAdapt);
        headerAdapter.clear();
        for (Object header : visibleSections.keySet()) {
            headerAdapter.add((String) header);
        }
    }

    @Override
    public int getCount() {
        // Each section contributes one header row plus its items: sections A with 3 items and B
        // with 2 give 1+3+1+2 = 7.
        int total = 0;
        for (Object sectionAdapt1 : visibleSections.values()) {
            Adapter sectionAdapt = (Adapter) sectionAdapt1;
            total += 1; // Add size of header
            total += sectionAdapt.getCount();
        }

        return total;
    }

    @Override
    public Object getItem(int position) {
        // With A (3 items) then B (2), position 0 is "A", 1 to 3 are A's items 0 to 2, and 4 is
        // "B". Past the end null is returned.
        for (Object section : visibleSections.keySet()) {
            Adapter sectionAdapt = (Adapter) visibleSections.get(section);
            int size = sectionAdapt.getCount() + 1;

            // Check if position inside this section
            if (position == 0) return section;
            if (position < size) return sectionAdapt.getItem(position - 1);

            // Otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever a filter changes the visible sections.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convView = null;
        int sectionNum = 0;
        for (Object section : visibleSections.keySet()) {
            Adapter sectionAdapt = (Adapter) visibleSections.get(section);
            int size = sectionAdapt.getCount() + 1;

            // Check if position inside this section
            if (position == 0) {
                // Headers are looked up by sectionNum, the index in caption order, so
                // headerAdapter must hold captions in that same order.
                convView = headerAdapter.getView(sectionNum, convertView, parent);
                break;
            }
            if (position < size) {
                convView = sectionAdapt.getView(position - 1, convertView, parent);
                break;
            }

            // Otherwise jump into next section
            position -= size;
            sectionNum++;
        }
        return convView;
    }

    /**
     * Return whether the item at the position is clickable (not section header.)
     *
     * @param position the click event position
     * @return true if clicked on visible mvpd item.
     */

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_HEADER);
    }

    @Override
    public int getItemViewType(int position) {
        // Item types are offset past the header type and the types of earlier sections: if A has 2
        // types they map to 1 and 2, and B's start at 3. Positions past the end give -1.
        int type = 1;
        for (Object section : visibleSections.keySet()) {
            Adapter sectionAdapt = (Adapter) visibleSections.get(section);
            int size = sectionAdapt.getCount() + 1;

            if (position == 0) return TYPE_HEADER;
            if (position < size) return type + sectionAdapt.getItemViewType(position - 1);

            // Otherwise jump into next section
            position -= size;
            type += sectionAdapt.getViewTypeCount();
        }
        return -1;
    }

    /**
     * Must stay 1 plus the sum of section type counts so every value from getItemViewType is below
     * it.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1; // Assume that headers count as one, then total all sections
        for (Object sectionAdapt1 : visibleSections.values()) {
            Adapter sectionAdapt = (Adapter) sectionAdapt1;
            total += sectionAdapt.getViewTypeCount();
        }
        return total;
    }

    /**
     * Apply filter
     *
     * @param filter - string filter
     */
    protected void applyFilter(String filter) {
        // Rebuilt from allSections on every call; a section with no matching items is hidden
        // together with its header. Headers are re-added in the same caption order as
        // visibleSections, which getView's index lookup depends on.
        visibleSections.clear();
        headerAdapter.clear();
        // replace the visible sections based on filtered elements
        for (Object header : allSections.keySet()) {
            final MvpdAdapter section = (MvpdAdapter) allSections.get(header);
            int to_show = section.filterItems(filter);
            if (to_show > 0) {
                visibleSections.put(header, section);
                headerAdapter.add((String) header);
            }
            // Every section is notified, including hidden ones, so their filtered contents stay
            // current.
            section.notifyDataSetChanged();
        }
        headerAdapter.notifyDataSetChanged();
        this.notifyDataSetChanged();
    }
}
