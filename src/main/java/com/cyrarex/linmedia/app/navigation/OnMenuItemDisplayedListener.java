/*
 * Callback that lets a row's owner fill an entry's image view once built.
 */
package com.cyrarex.linmedia.app.navigation;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.model.MenuItemModel;

public interface OnMenuItemDisplayedListener {
   void onMenuItemDisplayed(MenuItemModel menuItem, NetworkImageView imageView);
}
