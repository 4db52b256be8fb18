/*
 * Builds the horizontal row of sub-navigation entries that PrimaryNavigationAdapter places inside
 * each list row.
 */
package com.cyrarex.linmedia.app.navigation;

import android.widget.LinearLayout;

import com.cyrarex.linmedia.app.model.MenuItemModel;

import java.util.ArrayList;

public interface MenuRowLayoutProvider
{
	public LinearLayout getMenuRowLayout(ArrayList<MenuItemModel> subNavItems, boolean enlargeText);
}
