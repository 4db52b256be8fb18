/*
 * Backs the primary navigation ListView: each position is a heading whose sub-items appear in a
 * horizontal scroll row. Row contents are built once per position through the
 * MenuRowLayoutProvider and cached in menuRowLayouts, then reattached when the list recycles
 * views. notifyDataSetChanged drops that cache so rows are rebuilt after the shared item list
 * changes. Position 0 is the untitled top-level row, shown without a header and with enlarged
 * text.
 */
package com.cyrarex.linmedia.app.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.utils.FontUtils;

import java.util.ArrayList;

public class PrimaryNavigationAdapter extends BaseAdapter {
    private Context context;
    private MenuRowLayoutProvider menuRowLayoutProvider;
    private ArrayList<MenuItemModel> menuItems;
    /**
     * Indexed by position and sized from the item count, both at construction and on each
     * notifyDataSetChanged. The item list itself is shared with and mutated by the fragment.
     */
    private LinearLayout[] menuRowLayouts;

    public PrimaryNavigationAdapter(Context context, MenuRowLayoutProvider menuRowLayoutProvider, ArrayList<MenuItemModel> menuItems) {
        this.context = context;
        this.menuRowLayoutProvider = menuRowLayoutProvider;
        this.menuItems = menuItems;
        this.menuRowLayouts = new LinearLayout[menuItems.size()];
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItemModel menuItem = menuItems.get(position);
        boolean enlargeHeader = false;
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.primary_nav_menu_row, parent, false);
            holder = new ViewHolder();
            holder.headerTextView = convertView.findViewById(R.id.menu_header_title);
            holder.menuRowScrollView = convertView.findViewById(R.id.sub_nav_scroll_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds another position's cached layout, which must be detached
            // before a new one is added.
            holder.menuRowScrollView.removeAllViews();
        }
        holder.headerTextView.setText(menuItem.getCategoryName());

        if (position == 0) {
            holder.headerTextView.setVisibility(View.GONE);
            enlargeHeader = true;
        } else {
            holder.headerTextView.setVisibility(View.VISIBLE);
        }

        FontUtils.changeTypeface(context, holder.headerTextView, "Roboto-Bold.ttf");

        if (menuRowLayouts[position] != null) {

            // need to remove this from its parent before adding it to another vessel.
            ViewGroup layoutParent = (ViewGroup) menuRowLayouts[position].getParent();
            // The former parent is the scroll view of some other row and is cleared entirely,
            // because a view can have only one parent and addView throws if it already has one.
            if (layoutParent != null) {
                layoutParent.removeAllViews();
            }

            holder.menuRowScrollView.addView(menuRowLayouts[position]);

        } else {
            LinearLayout menuRowLayout = menuRowLayoutProvider.getMenuRowLayout(menuItem.getSubNavItems(), enlargeHeader);
            menuRowLayouts[position] = menuRowLayout;
            holder.menuRowScrollView.addView(menuRowLayout);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is reset before super notifies observers, so the array length matches the
        // current item count that getView indexes into.
        menuRowLayouts = new LinearLayout[menuItems.size()];
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView headerTextView;
        HorizontalScrollView menuRowScrollView;
    }
}
