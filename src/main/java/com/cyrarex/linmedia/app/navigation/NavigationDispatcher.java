/*
 * A process-wide singleton that turns NavigationEvents into screen changes; it is registered on
 * the application event bus when the class initializes. Each event's item is remembered as the
 * current item. It is then matched first by category name (More, the Report It variants, Weather)
 * and only afterwards by its type string. Matches either post a LocationNavigationEvent through
 * switchLocation or call LinMediaApplication.navigateTo directly.
 */
package com.cyrarex.linmedia.app.navigation;

import android.text.TextUtils;
import android.util.Log;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.event.LocationNavigationEvent;
import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryListModel;
import com.cyrarex.linmedia.app.utils.Utilities;
import com.squareup.otto.Subscribe;

public class NavigationDispatcher {
   
   private static final String TAG = NavigationDispatcher.class.getCanonicalName();

   /**
    * Created during class initialization, so the application instance must exist before any static
    * member here is first touched.
    */
   private static NavigationDispatcher instance = createDispatcher();
   /**
    * Written only by onNavigationEvent. It stays null until the first event arrives, so
    * getCurrentItem can return null.
    */
   private MenuItemModel lastMenuItem = null;

   private static NavigationDispatcher createDispatcher() {
      NavigationDispatcher dispatcher = new NavigationDispatcher();
      
      LinMediaApplication.getInstance().getEventBus().register(dispatcher);
      
      return dispatcher;
   }

   private NavigationDispatcher() {
   }

   public static MenuItemModel getCurrentItem() {
      return instance.lastMenuItem;
   }

   @Subscribe
   public void onNavigationEvent(NavigationEvent navigationEvent) {
      MenuItemModel menuItem = navigationEvent.getMenuItem();
      // Recorded before routing, so items that end in the empty-type or unknown-type log branches
      // also become the current item.
      lastMenuItem = menuItem;

      String categoryName = menuItem.getCategoryName();
      String categoryId = menuItem.getCategoryId();
      String type = menuItem.getType();
      
      // More is matched only when the type is empty; a More item that carries a type falls through
      // to the later checks.
      if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(categoryName) && categoryName.equals(PrimaryNavigationFragment.CATEGORY_NAME_MORE)) {
    	  switchLocation(Screen.MORE);
      } else if (!TextUtils.isEmpty(categoryName) && 
    		  (categoryName.equalsIgnoreCase("Report It") 
	    		  || categoryName.equalsIgnoreCase("Report It!") 
	    		  || categoryName.equalsIgnoreCase("ReportIt")
	    		  || categoryName.equalsIgnoreCase("ReportIt!"))) {
    	  // Name matching ignores case, so "report it!" or "REPORTIT" also reach the report
    	  // screen, whatever the item's type.
    	  switchLocation(Screen.REPORT_IT);
      } else if (!TextUtils.isEmpty(categoryName) && categoryName.equalsIgnoreCase("Weather")) {
    	  switchLocation(Screen.WEATHER);
      } else if (TextUtils.isEmpty(type)) {
         Log.e(TAG, "Attempted to handle unknown object in NavigationDispatcher with empty type");
      } else {
         // The name checks above take priority: an item named Weather with type gallery opens the
         // weather screen, not the gallery.
         switch (type) {
            case MenuItemTypes.GALLERY:
               switchLocation(Screen.GALLERY(categoryId, categoryName, menuItem.getMediaItem()));
               break;
            case MenuItemTypes.EXTERNAL:
               Utilities.launchWebsite(menuItem);
               break;
            case MenuItemTypes.STREAM:
               // Stream, about and settings call navigateTo directly instead of posting a
               // LocationNavigationEvent.
               LinMediaApplication.navigateTo(Screen.LIVE_STREAM(menuItem.getCategoryId(), categoryName));
               break;
            case MenuItemTypes.PMC:
               switchLocation(Screen.WEATHER);
               break;
            case MenuItemTypes.WX_ALERTS:
               switchLocation(Screen.WEATHER_ALERTS);
               break;
            case MenuItemTypes.CATEGORY:
               switchLocation(Screen.CATEGORY(menuItem));
               break;
            case MenuItemTypes.VIDEO:
            	// The media item is cast to VideoCategoryListModel, which
            	// PrimaryNavigationFragment stores on video items once their category list loads.
            	switchLocation(Screen.VIDEO_LANDING(categoryId, categoryName, (VideoCategoryListModel) menuItem.getMediaItem()));
            	break;
            case MenuItemTypes.ABOUT:
               LinMediaApplication.navigateTo(Screen.ABOUT);
               break;
            case MenuItemTypes.RADAR:
               switchLocation(Screen.RADAR(categoryId, categoryName));
               break;
            case MenuItemTypes.BLOG:
               switchLocation(Screen.BLOG(menuItem.getCategoryId(), categoryName));
               break;
            case MenuItemTypes.TRAFFIC:
               switchLocation(Screen.TRAFFIC(menuItem.getCategoryId()));
               break;
            case MenuItemTypes.SETTINGS:
               LinMediaApplication.navigateTo(Screen.SETTINGS);
               break;
            case MenuItemTypes.CLOSINGS:
            	switchLocation(Screen.SCHOOL_CLOSINGS);
            	break;
            case MenuItemTypes.CONTACT:
            	switchLocation(Screen.REPORT_IT);
            	break;
            default:
               Log.e(TAG, "Attempted to handle unknown object in NavigationDispatcher of type " + type);
         }
      }
   }
   
   /**
    * Navigation happens indirectly: this posts an event through the application helper, and
    * subscribers to LocationNavigationEvent perform the screen change.
    */
   private void switchLocation(Location location) {
	   LocationNavigationEvent event = new LocationNavigationEvent(location);
	   LinMediaApplication.postEvent(event);
   }
}
