/*
 * Shows one web page in a fragment, with an optional title bar and optional banner ads, and
 * reports the page to analytics. The factory methods pack the URL, title, category and analytics
 * options into the arguments bundle. onCreate copies them into fields, and onCreateView reads
 * those fields to build the ads, the title bar and the WebView, then starts the load. A tracking
 * request made before the view exists only sets a flag, which onCreateView then consumes. Any
 * on-load script is run after each finished page through runJavascript, which does nothing until
 * the WebView has been created.
 */
package com.cyrarex.linmedia.app.fragment;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.TrackablePage;

import org.jetbrains.annotations.NotNull;

public class WebViewFragment extends LinFragment implements TrackablePage {
    //region Fields
    private static final String ARG_CATEGORY_ID = "category_code";
    private static final String ARG_CATEGORY_NAME = "category_name";
    private static final String URL_EXTRA_KEY = "url_extra_key";
    private static final String TITLE_EXTRA_KEY = "title_extra_key";
    private static final String TITLE_ICON_RES_EXTRA_KEY = "title_icon_res_extra_key";
    private static final String FORCE_LANDSCAPE = "force_landscape";
    private static final String PAGE_NAME_EXTRA_KEY = "page_name_extra_key";
    private static final String PAGE_TYPE_EXTRA_KEY = "page_type_extra_key";
    private static final String HIDE_AD = "hide_ad";
    private static final String ON_LOAD_JAVASCRIPT = "on_load_javascript";

    private static final String TAG = WebViewFragment.class.getCanonicalName();
    private static final String GA_SCREEN_NAME = "WebView";
    /**
     * Used instead of GA_SCREEN_NAME only when the analytics page name is exactly
     * "interactive-radar:landing".
     */
    private static final String GA_RADAR_SCREEN_NAME = "Radar full screen";

    private WebView webView;
    private View view;
    private FrameLayout titleBar;
    private ImageView titleImage;
    private TextView titleText;

    private int titleImageResId;
    private String titleString;
    String url;
    String categoryId;
    String categoryName;
    private String analyticsPageName;
    /**
     * Set by trackWhenAvailable and cleared only in onCreateView, so a tracking request made while
     * no view is being built waits for the next onCreateView.
     */
    private boolean needToTrackPage = false;
    private String pageType;
    private boolean hideAd = false;
    private boolean forceLandscape = false;

    /**
     * Null or empty means onPageFinished runs nothing.
     */
    private String onLoadJavascript = null;
    //endregion

    public static WebViewFragment newInstance(String url, String categoryId, String titleString, int titleIconResId, String categoryName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_NAME, categoryName);
        args.putString(URL_EXTRA_KEY, url);
        args.putString(TITLE_EXTRA_KEY, titleString);
        args.putInt(TITLE_ICON_RES_EXTRA_KEY, titleIconResId);
        // Also set directly, not only through the bundle; onCreate later overwrites it with the
        // same bundled value.
        fragment.setTitleImageResId(titleIconResId);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstanceForAnalytics(String url, String categoryId, String titleString,
                                                          int titleIconResId, String categoryName, String pageName,
                                                          String pageType, boolean hideAd, boolean forceLandscape,
                                                          String onloadJavascript) {
        // Extends the bundle built by newInstance, so both factory methods share the same base
        // keys and the analytics keys are only extras on top.
        WebViewFragment frag = newInstance(url, categoryId, titleString, titleIconResId, categoryName);
        Bundle args = frag.getArguments();
        args.putString(PAGE_NAME_EXTRA_KEY, pageName);
        args.putString(PAGE_TYPE_EXTRA_KEY, pageType);
        args.putBoolean(HIDE_AD, hideAd);
        args.putBoolean(FORCE_LANDSCAPE, forceLandscape);
        args.putString(ON_LOAD_JAVASCRIPT, onloadJavascript);
        frag.setArguments(args);
        return frag;
    }

    public WebViewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, including a null url.
        if (getArguments() != null) {
            setUrl(getArguments().getString(URL_EXTRA_KEY));
            setCategoryId(getArguments().getString(ARG_CATEGORY_ID));
            setCategoryName(getArguments().getString(ARG_CATEGORY_NAME));
            setTitleString(getArguments().getString(TITLE_EXTRA_KEY));
            setTitleImageResId(getArguments().getInt(TITLE_ICON_RES_EXTRA_KEY));
            setAnalyticsPageName(getArguments().getString(PAGE_NAME_EXTRA_KEY));
            setPageType(getArguments().getString(PAGE_TYPE_EXTRA_KEY));
            // Defaults apply to fragments built with plain newInstance: ads shown, portrait not
            // forced, no on-load script.
            setHideAd(getArguments().getBoolean(HIDE_AD, false));
            setForceLandscape(getArguments().getBoolean(FORCE_LANDSCAPE, false));
            setOnLoadJavascript(getArguments().getString(ON_LOAD_JAVASCRIPT, null));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the starting url rather than the page currently shown, so any navigation inside
        // the WebView is dropped on a configuration change.
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_view, container, false);

        final LinearLayout adContainer = view.findViewById(R.id.webview_ad_container);
        // When ads are shown, the main banner always goes in adContainer; the corner holder is
        // made visible here and filled only when a page type is set.
        if (!hideAd) {
            view.findViewById(R.id.corner_ad_holder).setVisibility(View.VISIBLE);
            AdBuilder ab = AdHelper.init(adContainer)
                    .setPosition("lin-river-first")
                    .setCategoryId(categoryId)
                    .setSize(AdBuilder.SIZE_BANNER);
            // A page type switches the banner to the extended ad unit under category name "radar"
            // and adds a tiny "sponsored-by" ad, which hides itself if it fails to load.
            if (pageType != null) {
                ab.setPageType(pageType);
                ab.setExtendedIu();
                ab.setCategoryName("radar");
                final RelativeLayout tinyContainer = view.findViewById(R.id.corner_ad_holder);
                AdHelper.init(tinyContainer)
                        .setSize(AdBuilder.SIZE_TINY)
                        .setPosition("lin-sponsored-by")
                        .setCategoryId(categoryId)
                        .setPageType(pageType)
                        .setExtendedIu()
                        .setCategoryName("radar")
                        .hideOnFailure(true)
                        .create();
            }
            // Created last so that the page-type settings applied above are part of this banner's
            // builder.
            ab.create();
        } else {
            // Only the corner holder is hidden; the banner container keeps its inflated state.
            view.findViewById(R.id.corner_ad_holder).setVisibility(View.GONE);
        }

        webView = view.findViewById(R.id.webview);
        // The title bar appears only when a title string was given.
        loadTitleBar(view);
        WebSettings webSettings = webView.getSettings();
        // Script must be enabled both for the page itself and for runJavascript; overview mode
        // with a wide viewport fits wide pages to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        getString(R.string.station_wxc_host);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Moat bridge urls are left to the WebViewClient
                if (!url.matches("^moat-bridge.*")) {
                    // String.matches must fit the whole URL, so this pattern picks out URLs that
                    // begin with "moat-bridge". Every other link is loaded into this same WebView
                    // instead of being passed to another app.
                    view.loadUrl(url);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, not only the first, so the script is
                // applied again after in-page navigation.
                if (!TextUtils.isEmpty(onLoadJavascript)) {
                    runJavascript(onLoadJavascript);
                }
            }
        });
        // Crittercism instruments the view before the first load so that this load is covered.
        Crittercism.instrumentWebView(webView);
        webView.loadUrl(url);

        // A named analytics page gets full tracking; without a name only Google Analytics is told.
        // The flag is then cleared so that a recreated view does not track again.
        if (needToTrackPage) {
            if (analyticsPageName != null) {
                CompositeAnalytics.trackLinPage(this);
            }
            else {
                CompositeAnalytics.trackLinPageGaOnly(this);
            }
            needToTrackPage = false;
        }

        return view;
    }

    /**
     * The icon and text views are looked up only when a title exists, so these fields stay null
     * otherwise.
     */
    private void loadTitleBar(View view) {
        if (titleString != null) {
            titleBar = view.findViewById(R.id.webview_title_bar);
            titleBar.setVisibility(View.VISIBLE);
            titleImage = view.findViewById(R.id.webview_icon);
            // Uses titleImageResId, which comes from the factory argument.
            titleImage.setImageDrawable(ContextCompat.getDrawable(getContext(), titleImageResId));
            titleText = view.findViewById(R.id.webview_name);
            titleText.setText(titleString);
        }
    }

    public String getAnalyticsPageName() {
        return analyticsPageName;
    }

    public void setAnalyticsPageName(final String analyticsPageName) {
        this.analyticsPageName = analyticsPageName;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public void setTitleImageResId(int titleImageResId) {
        this.titleImageResId = titleImageResId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setForceLandscape(boolean forceLandscape) {
        this.forceLandscape = forceLandscape;
    }

    public void setHideAd(boolean hideAd) {
        this.hideAd = hideAd;
    }

    public void setOnLoadJavascript(String onLoadJavascript) {
        this.onLoadJavascript = onLoadJavascript;
    }

    /**
     * Methods marked with JavascriptInterface are the ones page script can call once an object is
     * added as a JavaScript interface.
     */
    public interface JavascriptListener{
        @JavascriptInterface
        void receiveHtml(String html);
    }

    public class HtmlListener implements JavascriptListener{

        @Override
        @JavascriptInterface
        public void receiveHtml(String html){
            // Only logs; the HTML passed in is ignored.
            Log.d(TAG, "we get static signal");
        }
    }

    @Override
    public String getPageName() {
        // A fragment built without a page name reports as "web:detail".
        return this.analyticsPageName == null ? "web:detail" : this.analyticsPageName;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContentId() {
        // The starting url serves as the content id, even after the user navigates elsewhere in
        // the WebView.
        return url;
    }

    @Override
    public void trackWhenAvailable() {
        needToTrackPage = true;
    }

    @Override
    public String getPageType() {
        // A null or empty page type reports as "external"; for example, newInstance leaves it
        // null.
        return TextUtils.isEmpty(pageType)?"external":pageType;
    }

    @Override
    public String getGAScreenName() {
        // For example, page name "interactive-radar:landing" gives "Radar full screen", while a
        // null or any other name gives "WebView".
        return analyticsPageName != null && analyticsPageName.equals("interactive-radar:landing") ? GA_RADAR_SCREEN_NAME : GA_SCREEN_NAME;
    }

    @Override
    public String getBreadCrumbInfo() {
        String info = super.getBreadCrumbInfo();
        Bundle args = getArguments();
        // Appends the starting url to the parent's breadcrumb text only when one was supplied.
        if (args.getString(URL_EXTRA_KEY) != null) {
            info += "\nUrlExtraKey: " + args.getString(URL_EXTRA_KEY);
        }
        return info;
    }

    public void runJavascript(@NotNull String javascript) {
        // Calls made before onCreateView or without a view are silently dropped.
        if(webView != null) {
            // evaluateJavascript exists from KitKat on, and its null callback discards the result.
            // Older versions run the script by loading it as a "javascript:" URL in the current
            // page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(javascript, null);
            } else {
                webView.loadUrl("javascript:" + javascript);
            }
        }
    }
}
