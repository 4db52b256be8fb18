/*
 * A list screen that fetches the flat primary navigation, groups it into rows, and acts as the
 * adapter's row builder and image loader. onCreateView attaches a close header and the adapter,
 * then requests the navigation. The callback rebuilds the shared menuItems list in place and tells
 * the adapter to refresh. For each displayed entry, onMenuItemDisplayed starts a type-specific
 * request whose result may set the image and, for some types, stores media on the item for later
 * navigation. The TrackablePage methods report a fixed screen name and return null for the other
 * page fields.
 */
package com.cyrarex.linmedia.app.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.fragment.LinFragment;
import com.cyrarex.linmedia.app.model.GalleryModel;
import com.cyrarex.linmedia.app.model.HeadlinesModel;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.storyblog.BlogResponseModel;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryListModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.net.TrackablePage;

import java.util.ArrayList;
import java.util.HashMap;

public class PrimaryNavigationFragment extends LinFragment implements MenuRowLayoutProvider, OnMenuItemDisplayedListener, TrackablePage {

   public static final String MENU_LEVEL_TOP = "top";
   public static final String CATEGORY_NAME_MORE = "More";

   private static final int TOP_LEVEL_MENU_POSITION = 0;
   private static final int IMAGE_SOURCE_POSITION = 0;

   /**
    * The same list instance is handed to the adapter in onCreate, so it is cleared and refilled
    * rather than replaced.
    */
   private ArrayList<MenuItemModel> menuItems;
   private ListView navListView;
   private PrimaryNavigationAdapter primaryNavigationAdapter;

   public static PrimaryNavigationFragment newInstance() {
      return new PrimaryNavigationFragment();
   }

   public PrimaryNavigationFragment() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      menuItems = new ArrayList<>();
      primaryNavigationAdapter = new PrimaryNavigationAdapter(getContext(), this, menuItems);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

      View rootView = inflater.inflate(R.layout.fragment_primary_navigation, container, false);
      navListView = rootView.findViewById(R.id.primary_nav_list_view);

      View close = inflater.inflate(R.layout.primary_nav_close, container, false);
      close.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LinMediaApplication.navigateBack();
         }
      });
      close.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));

      // The close header occupies ListView position 0, so adapter rows sit one position lower
      // within the list.
      navListView.addHeaderView(close);
      navListView.setAdapter(primaryNavigationAdapter);

      // Requested on every view creation, so recreating the view refetches and rebuilds the menu.
      getPrimaryNavigation();

      return rootView;
   }

   private void getPrimaryNavigation() {
      ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {
         @Override
         public void run(NavigationFlatModel navigationFlatModel) {
            configureNavigationResults(navigationFlatModel);
            // Must follow configureNavigationResults so the adapter discards its cached rows and
            // rebuilds them for the new list.
            primaryNavigationAdapter.notifyDataSetChanged();
         }
      });
   }

   private void configureNavigationResults(NavigationFlatModel navigationFlatModel) {
      HashMap<String, ArrayList<MenuItemModel>> subNavItemMap = new HashMap<>();

      // Clear the menu items so the menu can be rebuilt from the new results.
      menuItems.clear();

      // Create a top level category that holds the top level items that are not headings. This gives them
      // the same side scroll behavior as all the other primary menu rows.
      menuItems.add(new MenuItemModel(""));

      for (MenuItemModel item : navigationFlatModel.getNavigation()) {

         // Top-level headings become list rows, and other top-level items go into the synthetic
         // row at index 0. For example, [heading News id 5, top link Home, child Local parent 5]
         // gives rows ["", News], with Home in row 0 and Local under News. A child's parent
         // heading must already have been read, because its list is looked up by parent id.
         if (item.getLevel().equals(MENU_LEVEL_TOP)) {
            if (item.getType().equals(MenuItemTypes.HEADING)) {
               menuItems.add(item);
               subNavItemMap.put(item.getCategoryId(), new ArrayList<MenuItemModel>());
            } else {
               menuItems.get(TOP_LEVEL_MENU_POSITION).getSubNavItems().add(item);
            }
         } else {
            subNavItemMap.get(item.getCategoryParent()).add(item);
         }
      }

      int menuItemCount = menuItems.size();
      // Starts at 1 because row 0 is the synthetic row, whose items were added directly to its own
      // sub-item list.
      for (int i = 1; i < menuItemCount; i++) {
         MenuItemModel menuItem = menuItems.get(i);
         menuItem.setSubNavItems(subNavItemMap.get(menuItem.getCategoryId()));
      }
   }

   @Override
   public void onMenuItemDisplayed(final MenuItemModel menuItem, final NetworkImageView networkImageView) {
	    // Category ids are parsed as integers for the headlines request, so they must be numeric.
	    // The headlines model is stored on the item, and the first story's large image becomes the
	    // entry image.
	    if(menuItem.getType().equals(MenuItemTypes.CATEGORY)) {
	    	ApiAccess.getHeadlines(this, new Callback<HeadlinesModel>() {
	            @Override
	            public void run(HeadlinesModel headlinesModel) {
	               menuItem.setMediaItem(headlinesModel);
	               if (headlinesModel.getStoryList() != null && headlinesModel.getStoryList().size() > 0) {
	                  String url = headlinesModel.getStoryList().get(IMAGE_SOURCE_POSITION).getImage().getLargeUrl();
	                  networkImageView.setImageUrl(url, ImageCache.getCacheFreeLoader());
	               }
	            }
	         }, Integer.parseInt(menuItem.getCategoryId()));
	    }

		// The gallery model is stored on the item, which NavigationDispatcher later passes to the
		// gallery screen, and the first image is shown.
		if (menuItem.getType().equals(MenuItemTypes.GALLERY)) {
			ApiAccess.getGallery(this, new Callback<GalleryModel>() {
				@Override
				public void run(GalleryModel galleryModel) {
					menuItem.setMediaItem(galleryModel);
					if (galleryModel.getImages() != null
							&& galleryModel.getImages().size() > 0) {
						galleryModel.getImages()
								.get(IMAGE_SOURCE_POSITION).getUrl();
						networkImageView.setImageUrl(
								galleryModel.getImages()
										.get(IMAGE_SOURCE_POSITION).getUrl(),
								ImageCache.getCacheFreeLoader());
					}
				}
			},
					menuItem.getCategoryId());
		}

		// Video items only get their category list stored, with no image set from it; the
		// dispatcher casts it when the item is tapped.
		if (menuItem.getType().equals(MenuItemTypes.VIDEO)) {
			ApiAccess.getVideoCategoryList(this, new Callback<VideoCategoryListModel>() {
						@Override
						public void run(VideoCategoryListModel videoModel) {
							menuItem.setMediaItem(videoModel);
						}
					 },
					menuItem.getCategoryId());
		}

		// Sets the first blog entry's large image, but the response is not stored on the item.
		if (menuItem.getType().equals(MenuItemTypes.BLOG)) {
			ApiAccess.getBlogEntries(this,menuItem.getCategoryId(), new Callback<BlogResponseModel>() {
				@Override
				public void run(BlogResponseModel blogResponse) {

					if(blogResponse.getBlogs() != null && blogResponse.getBlogs().size() > 0) {
						String url = blogResponse.getBlogs().get(IMAGE_SOURCE_POSITION).getImage().getLargeUrl();
						networkImageView.setImageUrl(url, ImageCache.getCacheFreeLoader());
					}
				}
			});
		}

	    // A local image id sets only the placeholder NetworkImageView shows while no URL is
	    // loaded, whereas a static image URL is loaded directly.
	    if(menuItem.getLocalImageId() != null) {
			networkImageView.setDefaultImageResId(menuItem.getLocalImageId());
	    } else if (menuItem.getImage() != null) {
		    networkImageView.setImageUrl(menuItem.getImage(), ImageCache.getCacheFreeLoader());
	    }
   }

   @Override
   public LinearLayout getMenuRowLayout(ArrayList<MenuItemModel> subNavItems, boolean enlargeHeader) {
      // Each call builds a new row, which the adapter caches per position. This fragment is the
      // listener, so each entry triggers onMenuItemDisplayed.
      MenuRowLinearLayout menuRowLayout = new MenuRowLinearLayout(getContext());
      menuRowLayout.setOrientation(LinearLayout.HORIZONTAL);
      // Wrap-content width lets the row grow past the screen inside its horizontal scroll view.
      menuRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
      menuRowLayout.createChildrenFromMenuItems(subNavItems, this, enlargeHeader);


      return menuRowLayout;
   }
   
   @Override
   public void onStart() {
       super.onStart();
   }

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getContentId() {
		return null;
	}

	@Override
	public void trackWhenAvailable() {
		CompositeAnalytics.trackLinPage(this);
	}

	@Override
	public String getPageType() {
		return null;
	}
	
	@Override
	public String getGAScreenName() {
		// The More label serves as the analytics screen name; it is the same string
		// NavigationDispatcher matches for the More screen.
		return CATEGORY_NAME_MORE;
	}
}
