/*
 * A horizontal row of tappable menu entries, with one inflated navigation_menu_item view per menu
 * item. Each entry passes its image view to an OnMenuItemDisplayedListener so the caller can load
 * artwork. A tap first re-requests the primary navigation to learn which category is home. The
 * home category goes straight to the home screen, and every other item is posted as a
 * NavigationEvent for NavigationDispatcher to route.
 */
package com.cyrarex.linmedia.app.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;

import java.util.ArrayList;

public class MenuRowLinearLayout extends LinearLayout {
   public MenuRowLinearLayout(Context context) {
      super(context);
   }

   public MenuRowLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public MenuRowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Children are appended in list order and existing children are never cleared first, so each
    * call adds one view per item.
    */
   public void createChildrenFromMenuItems(ArrayList<MenuItemModel> menuItems, OnMenuItemDisplayedListener onMenuItemDisplayedListener, boolean enlargeText) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      for (final MenuItemModel menuItem : menuItems) {
         // Inflated with attachToRoot false so the layout params come from this row; the view is
         // added explicitly at the end of the loop.
         RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.navigation_menu_item, this, false);

         TextView categoryName = relativeLayout.findViewById(R.id.menu_item_name);
         categoryName.setText(menuItem.getCategoryName());

         if (enlargeText) {
            categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_xlarge));
         }

         // Called before the click listener is set and before addView, while the entry is not yet
         // attached.
         onMenuItemDisplayedListener.onMenuItemDisplayed(menuItem, (NetworkImageView) relativeLayout.findViewById(R.id.menu_item_image_view));

         relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               CompositeAnalytics.trackPrimaryNavEvent(menuItem);

               // The request is attributed to PrimaryNavigationFragment rather than to this view.
               RequestSource requestSource = new SimpleRequestSource(PrimaryNavigationFragment.class);

               ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                  @Override
                  public void run(NavigationFlatModel navigationFlatModel) {
                     // Compared by category id. For example, a tapped id "12" matching the home
                     // model's "12" navigates home instead of posting an event.
                     if (menuItem.getCategoryId().equals(navigationFlatModel.getHomeNavigationModel().getCategoryId())) {
                        LinMediaApplication.navigateTo(Screen.HOME);
                     } else {
                        LinMediaApplication.getBus().post(new NavigationEvent(menuItem));
                     }
                  }
               });
            }
         });

         addView(relativeLayout);
      }
   }
}
