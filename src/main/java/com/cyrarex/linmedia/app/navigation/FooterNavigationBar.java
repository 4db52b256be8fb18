/*
 * Builds a row of equal-width radio buttons from a FooterNavigationBarModel, one per configured
 * item plus a trailing More button, and keeps the checked button in step with the app's current
 * location. setFooterNavigationBarModel stores the model and calls setLayoutConfiguration. That
 * method inflates the buttons, records each button's category name at the same index in
 * categoryNames, and starts setupLocationMapping to fill locationMap from the primary navigation
 * data. Clicks and onNavigation both fetch that navigation data through ApiAccess with the shared
 * requestSource and resolve category names against it. A location that cannot be matched yet is
 * parked in pendingLocation and selected when the next mapping callback finishes.
 */
package com.cyrarex.linmedia.app.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.crittercism.app.Crittercism;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.DisplayErrorEvent;
import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.FooterNavigationBarModel;
import com.cyrarex.linmedia.app.model.FooterNavigationBarModel.FooterNavigationBarItemModel;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;
import com.cyrarex.linmedia.app.util.OnMainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Footer bar of navigation buttons, followed by a "More" button.
 *
 */
public class FooterNavigationBar extends LinearLayout implements NavigationListener {

    /**
     * Tag for the Log.d call in the click handler.
     */
    private static final String TAG = FooterNavigationBar.class.getCanonicalName();

    /**
     * getImageDrawable matches these keys as substrings of an item's icon name, so an icon such as
     * "home_dark" still picks the home drawable.
     */
    public static final String ICON_HOME = "home";
    public static final String ICON_WEATHER = "weather";
    public static final String ICON_VIDEO = "video";
    public static final String ICON_REPORT_IT = "report_it";
    public static final String ICON_RADAR = "radar";
    public static final String ICON_NEWS = "news";
    public static final String ICON_TRAFFIC = "traffic";

    /**
     * Model whose button list drives the layout; the later callbacks read it again when they run.
     */
    private FooterNavigationBarModel footerNavigationBarModel;
    /**
     * Runs parallel to the RadioGroup's children: index i holds the category name for button i,
     * and the last slot holds "More".
     */
    private String[] categoryNames;
    /**
     * Looked up by id on each layout pass. It stays null until the first setLayoutConfiguration,
     * and setItemSelected and onNavigation check for that.
     */
    private RadioGroup navigationItemButtons;
    /**
     * Maps a location to the category name of the button to check for it. setupLocationMapping
     * fills it asynchronously and nothing clears it, so entries from an earlier layout remain.
     */
    private Map<BaseLocation, String> locationMap = new HashMap<>();
    /**
     * Passed to every ApiAccess request that this view makes.
     */
    private final RequestSource requestSource = new SimpleRequestSource(FooterNavigationBar.class);
    /**
     * Location that onNavigation could not match yet. Only setupLocationMapping's callback reads
     * and clears it.
     */
    private BaseLocation pendingLocation = null;
    /**
     * Set once a layout has been built. After that, setFooterNavigationBarModel no longer applies
     * a model that already has buttons.
     */
    private boolean initialized = false;

    public FooterNavigationBar(Context context) {
        super(context);
    }

    public FooterNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFooterNavigationBarModel(final FooterNavigationBarModel footerNavigationBarModel) {
        // A null button list is replaced asynchronously: the callback builds fallback Home and
        // Weather buttons and rebuilds the layout with them.
        if (footerNavigationBarModel.getButtons() == null) {
            ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                @Override public void run(NavigationFlatModel data) {
                    ArrayList<FooterNavigationBarItemModel> backupButtons = new ArrayList<>();
                    FooterNavigationBarItemModel homeButton = new FooterNavigationBarItemModel();
                    FooterNavigationBarItemModel weatherButton = new FooterNavigationBarItemModel();
                    // When the data has a home model, its category name is used, and the click
                    // handler later compares that same name to go to Screen.HOME; otherwise the
                    // name is "Front Page".
                    String homeCategoryName = data.getHomeNavigationModel() != null ? data.getHomeNavigationModel().getCategoryName() : "Front Page";
                    homeButton.setCategoryName(homeCategoryName);
                    homeButton.setEffectiveName("Home");
                    homeButton.setIcon(ICON_HOME);
                    homeButton.setLink("/r1234");
                    homeButton.setNameOverride("Home");
                    MenuItemModel navWeatherModel = data.getWeatherLandingCategory();
                    // Uses the weather landing category's name when present, otherwise "Weather".
                    String weatherCategory = navWeatherModel != null ? navWeatherModel.getCategoryName() : "Weather";
                    weatherButton.setCategoryName(weatherCategory);
                    weatherButton.setEffectiveName("Weather");
                    weatherButton.setIcon(ICON_WEATHER);
                    weatherButton.setLink("/forecast");
                    weatherButton.setNameOverride("Weather");
                    backupButtons.add(homeButton);
                    backupButtons.add(weatherButton);
                    footerNavigationBarModel.setButtons(backupButtons);
                    // The exception is only logged as handled, with a breadcrumb; it is never
                    // thrown.
                    IllegalStateException ise = new IllegalStateException("Null button list from API, replaced with stub.");
                    Crittercism.logHandledException(ise);
                    Crittercism.leaveBreadcrumb("Null toolbar button list from API, replaced with stub.");
                    // Stores the model and rebuilds even if the path below has already built a
                    // layout. Setting initialized here stops that path when this callback runs
                    // first.
                    FooterNavigationBar.this.footerNavigationBarModel = footerNavigationBarModel;
                    setLayoutConfiguration();
                    initialized = true;
                    LinMediaApplication.postEvent(new DisplayErrorEvent(R.string.network_error, R.string.navigation_bar_error));
                }
            });
        }
        // If the callback has not run yet, this builds the layout now; with a null list that is
        // just the More button, until the callback replaces it. Once initialized is true, a later
        // model that has buttons is not applied.
        if (!initialized) {
            this.footerNavigationBarModel = footerNavigationBarModel;
            setLayoutConfiguration();
            initialized = true;
        }
    }

    /**
     * Rebuilds the bar from footerNavigationBarModel's buttons. It requires a RadioGroup with id
     * navigation_bar_items among this view's children; otherwise the later calls on
     * navigationItemButtons fail.
     */
    private void setLayoutConfiguration() {
        ArrayList<FooterNavigationBarItemModel> items = footerNavigationBarModel.getButtons();
        navigationItemButtons = findViewById(R.id.navigation_bar_items);

        // A null list still produces a bar: an error event is posted and only the More button is
        // built.
        if (items == null) {
            LinMediaApplication.postEvent(new DisplayErrorEvent(R.string.network_error, R.string.navigation_bar_error));
            items = new ArrayList<>();
        }

        int itemCount = items.size();
        // Old buttons are removed first so that repeated calls do not stack extra buttons.
        navigationItemButtons.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One extra button is inflated for More; for example, 4 items give 5 children.
        for (int i = 0; i < itemCount + 1 ; i++) {
            // Inflated without a parent, so the layout's own root params are ignored. Width 0 with
            // weight 1 gives every button an equal share of the row.
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_navbar_button, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            navigationItemButtons.addView(radioButton, params);
        }
        // Since every old child was removed, both buttonPositions and liveButtons equal itemCount.
        // With 4 items, categoryNames gets 5 slots: indexes 0–3 for the items and 4 for More.
        int buttonPositions = navigationItemButtons.getChildCount() - 1;
        int liveButtons = Math.min(itemCount, buttonPositions);
        categoryNames = new String[liveButtons + 1];

        // Fill navigation items.
        for(int i = 0; i < liveButtons; i++) {
            FooterNavigationBarItemModel item = items.get(i);
            RadioButton itemButton = (RadioButton)navigationItemButtons.getChildAt(i);
            setNavigationItemParameters(itemButton, i,  item.getEffectiveName(),
                    item.getCategoryName(),
                    getImageDrawable(item.getIcon()));
        }

        // Fill more menu item
        RadioButton itemButton = (RadioButton)navigationItemButtons.getChildAt(liveButtons);
        // The More button's category name is the literal "More", which the click handler matches
        // case-insensitively.
        setNavigationItemParameters(itemButton, liveButtons, getResources().getString(R.string.navigation_footer_more),
                "More",
                ContextCompat.getDrawable(getContext(), R.drawable.icon_more));

        // Starts the asynchronous mapping; its callback reads footerNavigationBarModel when it
        // runs, not now.
        setupLocationMapping();

        // No button stays checked after a rebuild until a location is matched.
        navigationItemButtons.clearCheck();

        // Attached after categoryNames is filled, because each listener captures its entry.
        setOnClickListeners();

        invalidate();
    }

    /**
     * Fills locationMap from the primary navigation data. Each button's category name is looked up
     * by name, and a found category's id is turned into a Location through NetLocation. A button
     * with no found category whose icon equals "report_it", ignoring case, maps Screen.REPORT_IT
     * instead. When two buttons resolve to the same location, the later button's name replaces the
     * earlier one.
     */
    private void setupLocationMapping() {
        ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
            @Override public void run(NavigationFlatModel data) {
                ArrayList<FooterNavigationBarItemModel> items = footerNavigationBarModel.getButtons();
                if (items != null) {
                    for (FooterNavigationBarItemModel item : items) {
                        MenuItemModel model = data.getSpecificCategoryByName(item.getCategoryName());
                        if (model != null) {
                            String categoryId = model.getCategoryId();
                            String categoryName = model.getCategoryName();
                            Location location = NetLocation.getLocationFromCategoryId(categoryId);
                            // A category id that NetLocation does not turn into a location adds
                            // nothing.
                            if (location != null) {
                                locationMap.put(location, categoryName);
                            }
                        } else if ("report_it".equalsIgnoreCase(item.getIcon())) {
                            locationMap.put(Screen.REPORT_IT, item.getCategoryName());
                        }
                    }
                } else {
                    IllegalStateException ise = new IllegalStateException("Null button list from API");
                    Crittercism.logHandledException(ise);
                    Crittercism.leaveBreadcrumb("Null toolbar button list from API");
                }
                // A location left by onNavigation is resolved here, after the map is filled, with
                // the selection handed to OnMainThread.invoke. pendingLocation is cleared whether
                // or not a name was found.
                if (pendingLocation != null) {
                    OnMainThread.invoke(0, new Function0<Unit>() {
                        @Override public Unit invoke() {
                            String categoryName = locationMap.get(pendingLocation);
                            if (categoryName != null) {
                                setItemSelected(categoryName);
                            }
                            pendingLocation = null;
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
        });
    }

    // Set Footer Navigation Item button parameters.
    private void setNavigationItemParameters(RadioButton itemButton, int index, String effectiveName,
                                              String categoryName, Drawable imageDrawable) {
        // Skips an index outside categoryNames. The drawable goes in the top slot, above the text,
        // and a null drawable leaves the button without an icon.
        if (categoryNames.length > index) {
            itemButton.setText(effectiveName);
            categoryNames[index] = categoryName;
            itemButton.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
        }
    }

    // Returns Image drawable resource for given icon name.
    private Drawable getImageDrawable(String iconName) {
        Drawable imageDrawable = null;
        if (iconName != null) {
            // The first substring match in this order wins; for example, "weather_home" yields the
            // home icon. An unknown or null name returns null.
            if (iconName.contains(ICON_HOME)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_home);
            } else if (iconName.contains(ICON_WEATHER)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_weather);
            } else if (iconName.contains(ICON_VIDEO)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_video);
            } else if (iconName.contains(ICON_REPORT_IT)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_report_it);
            } else if (iconName.contains(ICON_RADAR)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_radar);
            } else if (iconName.contains(ICON_NEWS)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_news);
            } else if (iconName.contains(ICON_TRAFFIC)) {
                imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_traffic);
            }
        }
        return imageDrawable;
    }

    /**
     * Gives each button a listener that captures its category name and, for item buttons, its item
     * model. The More button gets a null model because its index equals the list size.
     */
    private void setOnClickListeners() {
        int childCount = Math.min(categoryNames.length, navigationItemButtons.getChildCount());
        for (int i = 0; i < childCount; i++) {
            final String categoryName = categoryNames[i];
            final FooterNavigationBarItemModel itemModel =
                    footerNavigationBarModel.getButtons() != null && i < footerNavigationBarModel.getButtons().size() ? footerNavigationBarModel.getButtons().get(i) : null;
            navigationItemButtons.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click waits for the navigation data before deciding where to go.
                    ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                        public void run(NavigationFlatModel data) {
                            // Home is matched by category name before "more", when the
                            // navigation data has a home model, as in the fallback in
                            // setFooterNavigationBarModel.
                            if(data.getHomeNavigationModel() != null && data.getHomeNavigationModel().getCategoryName().equals(categoryName)) {
                                LinMediaApplication.navigateTo(Screen.HOME);
                            } else if (categoryName.equalsIgnoreCase("more")) {
                                LinMediaApplication.navigateTo(Screen.MORE);
                                CompositeAnalytics.trackMoreButtonEvent();
                            } else {
                                // When the data has no such category, a new MenuItemModel is built
                                // from the name alone.
                                MenuItemModel menuItem = data.getSpecificCategoryByName(categoryName);
                                if (menuItem == null) {
                                    menuItem = new MenuItemModel(categoryName);
                                }
                                // An effective name such as "Report It!" becomes "ReportIt" once
                                // spaces and '!' are removed, which matches "reportit". The type
                                // is set only when the menu item has none, so a type from the data
                                // is kept.
                                if (itemModel != null && itemModel.getEffectiveName()
                                                                  .replace(" ", "")
                                                                  .replace("!", "")
                                                                  .equalsIgnoreCase("reportit")) {
                                    if (TextUtils.isEmpty(menuItem.getType())) {
                                        menuItem.setType("reportit");
                                    }
                                }
                                Log.d(TAG, menuItem.getCategoryName());
                                // The request goes out on the app bus as a NavigationEvent.
                                LinMediaApplication.getBus().post(new NavigationEvent(menuItem));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks the button whose recorded category name exactly equals the argument,
     * case-sensitively. The RadioGroup allows only one checked button, so with duplicate names the
     * last match stays checked. Does nothing before the first layout, while navigationItemButtons
     * is null.
     */
    public void setItemSelected(String categoryName) {
        if (navigationItemButtons != null ) {
            int childCount = Math.min(categoryNames.length, navigationItemButtons.getChildCount());
            for (int i = 0; i < childCount; ++i) {
                if (categoryNames[i] != null && categoryNames[i].equals(categoryName)) {
                    ((RadioButton)navigationItemButtons.getChildAt(i)).setChecked(true);
                }
            }
        }
    }

    /**
     * Reflects a navigation in the bar. The check is cleared first, so a location with no button
     * leaves nothing selected.
     */
    @Override public void onNavigation(@NotNull final BaseLocation location) {
        String categoryName = locationMap.get(location);
        if (navigationItemButtons != null) {
            navigationItemButtons.clearCheck();
        }
        // A mapped location is selected at once. Otherwise a location with a category id is
        // matched against the navigation data, and any other location waits in pendingLocation.
        if (categoryName != null) {
            setItemSelected(categoryName);
        } else if (location instanceof CategoryIdable) {
            final String categoryId = ((CategoryIdable) location).getCategoryId();
            ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                @Override public void run(NavigationFlatModel data) {
                    // Look for a toolbar item whose matching categories include this category id.
                    if (footerNavigationBarModel != null && footerNavigationBarModel.getButtons() != null) {
                        for (FooterNavigationBarItemModel item : footerNavigationBarModel.getButtons()) {
                            // Categories are fetched by the button's effective name, not its
                            // category name. The first category whose id equals the location's id
                            // selects that button and ends the search.
                            List<MenuItemModel> models = data.getCategoriesByName(item.getEffectiveName());
                            for (MenuItemModel model : models) {
                                if (model.getCategoryId().equals(categoryId)) {
                                    setItemSelected(item.getCategoryName());
                                    return;
                                }
                            }
                        }
                        // With no match, the location waits for the next setupLocationMapping
                        // callback. If the model or its buttons are null, nothing is stored.
                        pendingLocation = location;
                    }
                }
            });
        } else {
            // An unmapped location without a category id, such as one that arrives before the
            // mapping finishes, waits for the mapping callback.
            pendingLocation = location;
        }
    }
}
