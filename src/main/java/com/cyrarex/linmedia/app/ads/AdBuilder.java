/*
 * Collects ad request settings through chained setters, then in create() builds a LinOneBanner,
 * fills a request Bundle with position and page type, chooses sizes for phone or tablet, adds the
 * banner to the container and starts it. The ad unit ID comes from AdHelper using the category
 * name, ad zone and view type; zone and name are looked up from the category ID through ApiAccess
 * when they are not set. Sizes are AdSizeWrapper objects that return a phone or tablet array
 * depending on User.isOnTablet() when the request is made. Banner events reach DefaultListener,
 * which shows or hides the container according to showOnLoad and hideOnFailure and forwards to up
 * to two caller listeners. Setters must run before create(), since it reads the request fields
 * once.
 */
package com.cyrarex.linmedia.app.ads;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvador.linonesdkandroid.LinOneBanner;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.net.ApiAccess;

public class AdBuilder {

	private static final String TAG = AdBuilder.class.getCanonicalName();

	/**
	 * Values sent under the "WP-Position" request key.
	 */
	public static final String POSITION_TOP = "lin-river-first";
	public static final String POSITION_MIDDLE = "lin-river-middle";
	public static final String POSITION_BOTTOM = "lin-river-last";
	public static final String POSITION_ANCHORED = "lin-media-anchored";
	public static final String POSITION_ARTICLE_ANCHORED = "lin-article-anchored";
	public static final String POSITION_SPONSORED = "lin-sponsored-by";
	public static final String POSITION_CATEGORY_SPONSORED = "lin-category-sponsored-by";
	public static final String POSITION_RR_TOP = "lin-rr-top";
	public static final String POSITION_REPORT_IT = "lin-report-it";

	/**
	 * AdSize takes width then height in dp, e.g. 320x50 for the phone banner and 728x90 for the
	 * tablet one.
	 */
	private static final AdSize PHONE_BANNER = new AdSize(320, 50);
	private static final AdSize TABLET_BANNER = new AdSize(728, 90);
	private static final AdSize BLOCK = new AdSize(300, 250);
	private static final AdSize TINY = new AdSize(88, 31);

	/**
	 * Shared arrays returned by the anonymous wrappers below; each call returns the same array
	 * instance, whereas SimpleSizeWrapper builds a new one per call.
	 */
	private static final AdSize[] WRAPPED_PHONE_BANNER = { PHONE_BANNER };
	private static final AdSize[] WRAPPED_TABLET_BANNER = { TABLET_BANNER };
	private static final AdSize[] WRAPPED_PHONE_EITHER = { PHONE_BANNER, BLOCK };
	private static final AdSize[] WRAPPED_TABLET_EITHER = { TABLET_BANNER, BLOCK };
	private static final AdSize[] WRAPPED_BLOCK = { BLOCK };

	/**
	 * Single-size wrappers return the same size on phone and tablet.
	 */
	public static final AdSizeWrapper SIZE_PHONE_BANNER = new SimpleSizeWrapper(PHONE_BANNER);
	public static final AdSizeWrapper SIZE_TABLET_BANNER = new SimpleSizeWrapper(TABLET_BANNER);
	public static final AdSizeWrapper SIZE_BLOCK = new SimpleSizeWrapper(BLOCK);
	public static final AdSizeWrapper SIZE_TINY = new SimpleSizeWrapper(TINY);

	/**
	 * Wrapper to get around the tablet screen size.
	 */
	public static abstract class AdSizeWrapper {
		/**
		 * The device check runs on every call, so the sizes follow the device state at the moment
		 * create() asks for them.
		 */
		public AdSize[] getSizes() {
			return User.isOnTablet() ? getTabletSize() : getPhoneSize();
		}

		public abstract AdSize[] getPhoneSize();

		public abstract AdSize[] getTabletSize();
	};

	public static class SimpleSizeWrapper extends AdSizeWrapper {
		final AdSize size;

		public SimpleSizeWrapper(AdSize size) {
			this.size = size;
		}

		@Override
		public AdSize[] getPhoneSize() {
			return new AdSize[] { size };
		}

		@Override
		public AdSize[] getTabletSize() {
			return new AdSize[] { size };
		}

	};

	public static final AdSizeWrapper SIZE_ALWAYS_PHONE_BANNER = new AdSizeWrapper() {

		@Override
		public AdSize[] getPhoneSize() {
			return WRAPPED_PHONE_BANNER;
		}

		@Override
		public AdSize[] getTabletSize() {
			return WRAPPED_PHONE_BANNER;
		}

	};

	/**
	 * Phone gets 320x50, tablet gets 728x90.
	 */
	public static final AdSizeWrapper SIZE_BANNER = new AdSizeWrapper() {

		@Override
		public AdSize[] getPhoneSize() {
			return WRAPPED_PHONE_BANNER;
		}

		@Override
		public AdSize[] getTabletSize() {
			return WRAPPED_TABLET_BANNER;
		}

	};

	/**
	 * Both device kinds may receive either 320x50 or 300x250.
	 */
	public static final AdSizeWrapper SIZE_PHONEBANNER_OR_BLOCK = new AdSizeWrapper() {

		@Override
		public AdSize[] getPhoneSize() {
			return WRAPPED_PHONE_EITHER;
		}

		@Override
		public AdSize[] getTabletSize() {
			return WRAPPED_PHONE_EITHER;
		}

	};

	public static final AdSizeWrapper SIZE_BANNER_OR_BLOCK = new AdSizeWrapper() {

		@Override
		public AdSize[] getPhoneSize() {
			return WRAPPED_PHONE_EITHER;
		}

		@Override
		public AdSize[] getTabletSize() {
			return WRAPPED_TABLET_EITHER;
		}
	};

	/**
	 * The block size is offered only on phones; tablets get 728x90 alone.
	 */
	public static final AdSizeWrapper SIZE_BANNER_OR_BLOCK_PHONE = new AdSizeWrapper() {

		@Override
		public AdSize[] getPhoneSize() {
			return WRAPPED_PHONE_EITHER;
		}

		@Override
		public AdSize[] getTabletSize() {
			return WRAPPED_TABLET_BANNER;
		}
	};

	/**
	 * Phone gets 320x50, tablet gets 300x250.
	 */
	public static final AdSizeWrapper SIZE_BANNERPHONE_BLOCKTABLET = new AdSizeWrapper() {

		@Override
		public AdSize[] getPhoneSize() {
			return WRAPPED_PHONE_BANNER;
		}

		@Override
		public AdSize[] getTabletSize() {
			return WRAPPED_BLOCK;
		}
	};

	/**
	 * A null field means unset; create() logs a warning for a missing position, page type or size
	 * and substitutes a default only for size.
	 */
	private Bundle bundle = null;
	private String position = null, type = null;
	private AdSizeWrapper size;
	private AdListener listener = null;
	private BuilderAdListener builderListener = null;

	private ViewGroup adContainer = null;

	private String categoryId = null;
	private String categoryName;

	/**
	 * By default the container is left alone on failure and made visible on load.
	 */
	private boolean hideOnFailure = false;
	private boolean showOnLoad = true;
	/**
	 * When set, create() looks up a missing category name from the category ID.
	 */
	private boolean extendedIu = false;
	private String contentUrl = null;

	AdHelper.ViewType viewType;
	PublisherAdView adView = null;
	LinOneBanner linOneBanner = null;
	String adZone = null;

	/**
	 * Set the container this AdView will be placed in.
	 */
	public AdBuilder(ViewGroup container) {
		this.adContainer = container;
	}

	public ViewGroup getContainer() {
		return adContainer;
	}

	/**
	 * Data to bundle into the request.
	 */
	public AdBuilder setBundle(Bundle b) {
		this.bundle = b;
		return this;
	}

	/**
	 * Set the position the ad will be placed in
	 */
	public AdBuilder setPosition(String position) {
		this.position = position;
		return this;
	}

	/**
	 * Set the page type
	 */
	public AdBuilder setPageType(String pageType) {
		this.type = pageType;
		return this;
	}

	/**
	 * Set the size the ad must be
	 */
	public AdBuilder setSize(AdSizeWrapper size) {
		this.size = size;
		return this;
	}

	public AdBuilder setContainer(ViewGroup v) {
		this.adContainer = v;
		return this;
	}

	/**
	 * Set the category ID this page is in.
	 */
	public AdBuilder setCategoryId(String categoryId) {
		this.categoryId = categoryId;
		return this;
	}

	/**
	 * Set the category ID this page is in.
	 */
	public AdBuilder setCategoryId(int categoryId) {
		// Converts to the string form, e.g. 42 becomes "42".
		setCategoryId(Integer.toString(categoryId));
		return this;
	}

	/**
	 * Set the content URL for associating ads with
	 */
	public AdBuilder setContentUrl(String url) {
		this.contentUrl = url;
		return this;
	}

	/**
	 * Add an ad listener to forward events to
	 */
	public AdBuilder setListener(AdListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Unlike the plain AdListener, this listener receives the banner along with each event.
	 */
	public AdBuilder setListener(BuilderAdListener listener) {
		this.builderListener = listener;
		return this;
	}

	/**
	 * Hides the entire container on failure
	 * 
	 * @param value
	 *            true to hide on failure
	 */
	public AdBuilder hideOnFailure(boolean value) {
		this.hideOnFailure = value;
		return this;
	}

	public AdBuilder setCategoryName(String catName) {
		this.categoryName = catName;
		return this;
	}

	public AdBuilder setShowOnLoad(boolean yes) {
		this.showOnLoad = yes;
		return this;
	}

	public AdBuilder setViewType(AdHelper.ViewType type) {
		this.viewType = type;
		return this;
	}

	public AdBuilder setAdZone(String zone) {
		this.adZone = zone;
		return this;
	}

	public AdBuilder setExtendedIu() {
		this.extendedIu = true;
		return this;
	}

	public PublisherAdView getView() {
		return adView;
	}

	@SuppressWarnings("deprecation")
	public AdBuilder create() {

		// With no container nothing is built; the Throwable is created only so the log carries a
		// stack trace, and the builder is returned unchanged.
		if (adContainer == null) {
			Throwable t = new Throwable();
			Log.w(TAG, "Warning, invalid ad container (null), aborting ad load", t);

		} else {
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			linOneBanner = new LinOneBanner(AdHelper.getAdContext(), "LINONE_PLACE_ID_PLACEHOLDER");
			linOneBanner.setLayoutParams(layoutParams);
			
			
			// An explicitly set zone takes precedence; derivation happens only when a category ID
			// was given.
			if (adZone == null && categoryId != null) {
				adZone = ApiAccess.getAdZoneFromCategoryId(categoryId);
			}
			if (categoryName == null && categoryId != null && extendedIu) {
				categoryName = ApiAccess.getCategoryNameFromCategoryId(categoryId);
			}

			// A null view type is logged but still passed to the ad unit lookup.
			if (viewType == null) {
				Log.w(TAG, "Null viewType!", new IllegalArgumentException("Null Ad ViewType"));
			}

			String adUnitId = AdHelper.getAdUnitIdNew(categoryName, adZone, viewType);
			linOneBanner.setAdUnitId(AdHelper.getAdContext(), adUnitId);

			// Build up the request
			Bundle b = null;
			// A caller-supplied Bundle is used directly, so it receives the position and page type
			// keys itself.
			if (bundle == null) {
				b = new Bundle();
			} else {
				b = bundle;
			}

			// A missing position or page type is logged and the request goes ahead without that
			// key.
			if (position != null) {
				b.putString("WP-Position", position);
			} else {
				Log.w(TAG, "No WP-Position set in ads!", new IllegalArgumentException("Must set position for ad request"));
			}

			if (type != null) {
				b.putString("pagetype", type);
			} else {
				Log.w(TAG, "No pagetype set in ads!", new IllegalArgumentException("Must set page type for ad request"));
			}

			// Without a size, SIZE_BANNER is used: 320x50 on phones, 728x90 on tablets.
			AdSizeWrapper sizes = size;
			if (sizes == null) {
				Log.w(TAG, "Adsize not set!  Defaulting to banner size.", new IllegalArgumentException(
						"Must set size for ad request"));
				sizes = AdBuilder.SIZE_BANNER;
			}

			if (!TextUtils.isEmpty(contentUrl)) {
				linOneBanner.setContentUrl(contentUrl);
			}

			// Fire off the ad request
			linOneBanner.showAd(b, sizes.getSizes());
			// The banner joins the container only after its request has been issued.
			adContainer.addView(linOneBanner);

			// Add our listener so we can forward events.
			linOneBanner.setAdListener(baseListener);

			linOneBanner.resume();

			AdHelper.addLinOneBanner(linOneBanner);

		}
		return this;
	}

	/**
	 * One listener per builder, created with the instance and attached to the banner in create().
	 */
	private AdListener baseListener = new DefaultListener();

	/**
	 * Simple class for handling base ad events and forwarding them along.
	 */
	private class DefaultListener extends AdListener {

		public DefaultListener() {

		}

		public void onAdClosed() {

			if (listener != null) {
				listener.onAdClosed();
			}

			if (builderListener != null) {
				builderListener.onAdClosed(linOneBanner);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

			// The container is hidden before any caller listener runs, so listeners see the
			// updated visibility.
			if (adContainer != null && hideOnFailure) {
				adContainer.setVisibility(View.GONE);
			}

			if (listener != null) {
				listener.onAdFailedToLoad(errorCode);
			}

			if (builderListener != null) {
				builderListener.onAdFailedToLoad(linOneBanner, errorCode);
			}
		}

		@Override
		public void onAdLeftApplication() {

			if (listener != null) {
				listener.onAdLeftApplication();
			}
		}

		@Override
		public void onAdOpened() {

			if (listener != null) {
				listener.onAdOpened();
			}

			if (builderListener != null) {
				builderListener.onAdOpened(linOneBanner);
			}
		}

		@Override
		public void onAdLoaded() {

			// Because showOnLoad defaults to true, the container is made visible on load unless a
			// caller turned it off.
			if (adContainer != null && showOnLoad) {
				adContainer.setVisibility(View.VISIBLE);
			}

			if (listener != null) {
				listener.onAdLoaded();
			}

			if (builderListener != null) {
				builderListener.onAdLoaded(linOneBanner);
			}
		}
	}
}
