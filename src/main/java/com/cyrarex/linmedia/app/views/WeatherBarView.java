/*
 * A horizontally scrolling weather bar that puts an optional current-conditions cell and a row (or
 * column) of forecast cells into one LinearLayout container. The constructor reads the XML
 * options, builds the cells and, if asked, starts a daily or hourly forecast request. The forecast
 * callbacks fill the cells by index through forecastViews. The daily callback first trims trailing
 * cells down to the number of items returned, and that also lowers expectedForecastDays. Current
 * conditions are fetched only after the primary navigation arrives, because the station data
 * decides whether the current cell shows conditions or a clickable promo image.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.FullConditions;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.weather.ForecastModel;
import com.cyrarex.linmedia.app.model.weather.HourlyForecastModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.AspectRatioImageView;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound view showing weather data
 * <p/>
 * The following xml attrs may be used as options:
 * "autoLoadData" - load data asynchronously when view is created. default true
 * "showCurrents" - show temp, weather in view. default true.
 */
public class WeatherBarView extends HorizontalScrollView {
    /* XML attributes and defaults */
    private boolean autoLoadData = true;
    private boolean showCurrents = true;
    private boolean layoutVertical = false;
    private boolean showSpacers = false;
    private boolean largeMode = false;
    /**
     * Compared against HOURLY_MODE, which comes from an integer resource, to choose both the
     * hourly cell layout and the hourly API call.
     */
    private int weatherBarMode = 0;

    /* preset values for weatherBarMode */
    private int HOURLY_MODE;
    private String wswImage = null;

    /**
     * Starts at 7 and is raised to 8 for two application packages, then overridden by the XML
     * attribute if one is set. removeExtraEntries later lowers it to the number of days actually
     * returned, so later daily refreshes ask for fewer days.
     */
    private int expectedForecastDays = 7;

    private static final String TAG = WeatherBarView.class.getCanonicalName();

    LinearLayout container;
    View currentWeatherView;
    /**
     * Holds only the forecast cells, in display order, and never the current view or the spacers,
     * so index i matches item i of a forecast list.
     */
    ArrayList<View> forecastViews = new ArrayList<>();
    /**
     * Identifies this view's requests to ApiAccess, as passed to getPrimaryNavigation.
     */
    RequestSource requestSource = new SimpleRequestSource(WeatherBarView.class);
    Context context;

    public WeatherBarView(Context context) {
        this(context, null);
    }

    public WeatherBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        final String pkg = context.getPackageName();
        // These package defaults are set before the attributes are read, so an explicit XML value
        // still wins.
        if (pkg.equals("com.linmedia.newstouch.wtnh") || pkg.equals("com.linmedia.newstouch.wood")) {
            expectedForecastDays = 8;
        }

        TypedArray a = null;
        try {
            // Attributes are read by raw position in R.styleable.WeatherBarView. Each getter gets
            // the current field value as its default, so a missing attribute keeps the value set
            // above.
            a = context.obtainStyledAttributes(attrs, R.styleable.WeatherBarView);
            weatherBarMode = a.getInt(0, weatherBarMode);
            autoLoadData = a.getBoolean(1, autoLoadData);
            showCurrents = a.getBoolean(2, showCurrents);
            layoutVertical = a.getBoolean(3, layoutVertical);
            showSpacers = a.getBoolean(4, showSpacers);
            expectedForecastDays = a.getInt(5, expectedForecastDays);
            largeMode = a.getBoolean(6, largeMode);

            HOURLY_MODE = context.getResources().getInteger(R.integer.hourly);

        } finally {
            // Recycling in finally hands the TypedArray back even if reading an attribute throws.
            if (a != null) a.recycle();
        }

        container = new LinearLayout(context);
        container.setOrientation(layoutVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        final LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int dpBuffer = 6;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts 6 dp to pixels using densityDpi / 160. For example, at 480 dpi this gives
        // round(6 * 3.0) = 18 px.
        int extraSpace = Math.round(dpBuffer * (metrics.densityDpi / 160f));
        containerLayoutParams.setMargins(0, extraSpace, 0, extraSpace);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        //add forecast view appropriate to the layout style set
        createForecastViews(expectedForecastDays);

        // With autoLoadData off, nothing is requested; the caller must call refreshForecast or one
        // of the loadXDataFromList methods.
        if (autoLoadData) {
            refreshForecast();
        }

        // The network is skipped in the layout editor, where ApiAccess calls cannot run.
        if (!isInEditMode() && showCurrents) {
            ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                @Override
                public void run(final NavigationFlatModel data) {
                    String optionalImageUrl = null;
                    MenuItemModel optionalMenuItem = null;
                    // The promo image is used only when the station has both an image and a
                    // category id; otherwise both values stay null and normal conditions are
                    // shown.
                    if (data.getStation().getWswImage() != null && data.getStation().getWswCategoryId() != null) {
                        optionalImageUrl = data.getStation().getWswImage();
                        optionalMenuItem = data.getMenuItemByCategoryId(data.getStation().getWswCategoryId());
                    }
                    ApiAccess.getMissingConditions(getWeatherCallback(optionalImageUrl, optionalMenuItem));
                }
            });
        }
        // The container is the single child that the HorizontalScrollView scrolls.
        addView(container);
    }

    /**
     * Rebuilds the container with the current conditions view (if shown) and the given number of forecast views,
     * with spacers between forecast views if enabled.
     *
     * @param expected the number that need to be displayed in the container.
     */
    private void createForecastViews(int expected) {
        // Layout priority is vertical first, then hourly, then large, then the default daily cell.
        int forecastViewLayout;
        if (layoutVertical) {
            forecastViewLayout = R.layout.weather_bar_vertical;
        } else if (weatherBarMode == HOURLY_MODE) {
            forecastViewLayout = R.layout.weather_bar_forecast_hourly;
        } else if (largeMode) {
            forecastViewLayout = R.layout.weather_bar_forecast_large;
        } else {
            forecastViewLayout = R.layout.weather_bar_forecast;
        }

        final int borderColor = ContextCompat.getColor(getContext(), R.color.background_grey);
        final int dividerWidth = getResources().getDimensionPixelSize(R.dimen.weather_spacer_width);
        final int dividerMargin = getResources().getDimensionPixelOffset(R.dimen.weather_spacer_margin);

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rebuilding from scratch removes the old cells and spacers, and forecastViews is cleared
        // to match.
        container.removeAllViews();
        container.setWeightSum(expectedForecastDays);
        forecastViews.clear();

        if (showCurrents) {
            // The current view is inflated only once and re-added on each rebuild, so conditions
            // or a promo image already shown survive a rebuild. removeAllViews above has already
            // detached it, which lets it be added again.
            if (currentWeatherView == null) {
                currentWeatherView = inflater.inflate(R.layout.weather_bar_current, container, false);
            }
            container.addView(currentWeatherView);
        }

        for (int i = 0; i < expected; ++i) {
            View forecast = inflater.inflate(forecastViewLayout, container, false);
            LinearLayout.LayoutParams layoutParams;
            if (layoutVertical) {
                // Each cell gets weight 1 so the cells share the container's weight sum.
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
            } else {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
            }
            if (!layoutVertical) {
                forecast.setLayoutParams(layoutParams);
            }

            container.addView(forecast);
            // Spacers go only between cells. For example, expected = 3 gives cell, spacer, cell,
            // spacer, cell.
            if (showSpacers && (i < expected - 1)) {

                final View dbgSpacer = new View(getContext());
                final LinearLayout.LayoutParams dbgParams;

                if (layoutVertical) {
                    dbgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerWidth);
                } else {
                    dbgParams = new LinearLayout.LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
                }

                // The margin goes across the bar's thickness: top and bottom in a horizontal bar,
                // left and right in a vertical one.
                final int hMargin = layoutVertical ? 0 : dividerMargin;
                final int vMargin = layoutVertical ? dividerMargin : 0;
                dbgParams.setMargins(vMargin, hMargin, vMargin, hMargin);

                dbgSpacer.setBackgroundColor(borderColor);

                dbgSpacer.setLayoutParams(dbgParams);
                container.addView(dbgSpacer);
            }

            forecastViews.add(forecast);
        }

    }

    /**
     * Hourly mode always requests 24 entries. Daily mode requests expectedForecastDays, which an
     * earlier daily response may have lowered.
     */
    public void refreshForecast() {
        if (weatherBarMode == HOURLY_MODE) {
            ApiAccess.getHourlyForecast(getHourlyForecastCallback(), 24);
        } else {
            ApiAccess.getDailyForecast(getForecastCallback(), expectedForecastDays);
        }
    }

    // remove extra views if we have more layouts than data
    private void removeExtraEntries(int numberReturned) {
        // Removes cells from the end of the container, and each cell's preceding spacer when
        // spacers are on. For example, 7 expected and 5 returned gives diff = 2: cell 7, then the
        // spacer before it, then cell 6 and its spacer, leaving cell 5 last with no trailing
        // spacer. forecastViews keeps the detached views, so callers bound their loops by the list
        // size.
        final int diff = expectedForecastDays - numberReturned;
        expectedForecastDays = numberReturned;
        for (int i = 0; i < diff; i++) {
            container.removeViewAt(container.getChildCount() - 1); //remove forcast view layout
            if (showSpacers) {
                container.removeViewAt(container.getChildCount() - 1); //remove spacer view
            }
        }
    }

    /**
     * Parses a whole number and labels it in Fahrenheit, e.g. "72" becomes "72°F". Text that is
     * not an integer gives an empty string instead of throwing.
     */
    private static String toTempString(String str) {
        String retVal = "";
        try {
            retVal = toTempString(Integer.parseInt(str), "F");
        } catch (NumberFormatException ignored) {
        }
        return retVal;
    }

    /**
     * Joins the degree value, the degree sign and the unit, e.g. 72 and "F" give "72°F".
     */
    private static String toTempString(int deg, String unit) {
        return deg + "°" + unit;
    }

    private void updateForecastView(View view, final ForecastModel forecast) {
        // The day, max temperature and icon views are expected in every daily layout. The other
        // views are null-checked because only some layouts contain them.
        final TextView currentDay = view.findViewById(R.id.short_day);
        currentDay.setText(forecast.getShortDay());

        // weather max temp and min temp
        final TextView weatherTemp = view.findViewById(R.id.weather_max_temp);
        String tempStr = toTempString(forecast.getMaxTemp(), forecast.getTempUnit());
        // Large mode puts both temperatures in one view as "max/min", e.g. "75°F/60°F". Other
        // layouts show the minimum in its own view.
        if (largeMode) {
            tempStr += "/" + toTempString(forecast.getMinTemp(), forecast.getTempUnit());
        } else {
            TextView weatherMinTemp = view.findViewById(R.id.weather_min_temp);
            weatherMinTemp.setText(toTempString(forecast.getMinTemp(), forecast.getTempUnit()));
        }

        weatherTemp.setText(tempStr);

        // weather icon
        final NetworkImageView weatherIcon = view.findViewById(R.id.weather_icon);
        weatherIcon.setImageUrl(ApiAccess.getWeatherIconUrl(forecast.getBasicWeatherIcon()), ImageCache.getDefaultImageLoader());

        //  weather description
        final TextView weatherDescription = view.findViewById(R.id.weather_desc);
        if (weatherDescription != null) {
            weatherDescription.setText(forecast.getSkyText());
        }

        //  weather description lowered
        final TextView weatherDescriptionLower = view.findViewById(R.id.weather_bar_large_desc);
        // The lower description is filled only on tablets, even when the layout has that view.
        if (User.isOnTablet() && weatherDescriptionLower != null) {
            weatherDescriptionLower.setText(forecast.getSkyText());
        }

        // weather precip
        final TextView weatherPrecip = view.findViewById(R.id.weather_precip);
        if (weatherPrecip != null) {
            // The vertical layout shows just the percentage, e.g. "30%". Other layouts prefix it
            // with the precipitation label string.
            if (layoutVertical) {
                weatherPrecip.setText(forecast.getChanceOfRain() + "%");
            } else {
                weatherPrecip.setText(getContext().getString(R.string.weather_precip_string) + forecast.getChanceOfRain() + "%");
            }
        }

        //weather wind
        final TextView weatherWind = view.findViewById(R.id.weather_wind);
        if (weatherWind != null) {
            weatherWind.setText(forecast.getWindDirection() + " " + forecast.getMaxWindSpeed() + " " + forecast.getWindUnit());
        }
    }

    private void updateHourlyForecastView(View view, HourlyForecastModel forecast) {
        // Hour of the day
        final TextView currentDay = view.findViewById(R.id.short_day);
        currentDay.setText(forecast.getTime());

        // Weather wind speed and direction
        final TextView weatherWind = view.findViewById(R.id.weather_wind);
        weatherWind.setText(forecast.getWindDirectionAndSpeed());

        // Weather precip
        final TextView weatherPrecip = view.findViewById(R.id.weather_precip);
        final String precipString = getContext().getString(R.string.weather_precip_string);
        weatherPrecip.setText(precipString + forecast.getPrecipitationPercentage() + "%");

        // Weather temp
        final TextView weatherTemp = view.findViewById(R.id.weather_temp);
        if (weatherTemp != null) {
            final String tempString = forecast.getTemperature();
            // Keeps the text before the first space, e.g. "72 F" becomes "72" and then "72°F". The
            // temperature text must contain a space: otherwise indexOf returns -1 and substring
            // throws.
            final String tempStringTrimmed = tempString.substring(0, tempString.indexOf((int) ' '));
            weatherTemp.setText(toTempString(tempStringTrimmed));
        }
        // Weather icon
        final NetworkImageView weatherIcon = view.findViewById(R.id.weather_icon);
        weatherIcon.setImageUrl(ApiAccess.getWeatherIconUrl(forecast.getIcon()), ImageCache.getDefaultImageLoader());
    }

    /**
     * Shows one of two states in the current cell. With both an image URL and a menu item, it
     * hides the normal children, adds a promo image whose click posts a NavigationEvent on the app
     * bus, and clears the side margins. Otherwise it removes any promo image, shows the normal
     * children again, fills them from the conditions and restores the side margins.
     */
    private static void updateWeatherView(View view, FullConditions conditions, final String optionalImageUrl, final MenuItemModel optionalMenuItem) {
        RelativeLayout rv = (RelativeLayout) view;
        // The cast holds because the current view sits inside the LinearLayout container. The
        // margins below are changed on this same params object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv.getLayoutParams();

        if (optionalImageUrl != null && optionalMenuItem != null) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                rv.getChildAt(i).setVisibility(GONE);
            }
            AspectRatioImageView wswImageView = new AspectRatioImageView(rv.getContext());
            wswImageView.setImageUrl(optionalImageUrl, ImageCache.getDefaultImageLoader());
            wswImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            wswImageView.setAdjustViewBounds(true);
            rv.addView(wswImageView);
            rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinMediaApplication.getBus().post(new NavigationEvent(optionalMenuItem));
                }
            });
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = 0;

        } else {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (rv.getChildAt(i) instanceof AspectRatioImageView) {
                    rv.removeViewAt(i);
                } else {
                    rv.getChildAt(i).setVisibility(VISIBLE);
                }
            }

            final TextView weatherDescription = view.findViewById(R.id.weather_desc);
            final TextView weatherTemp = view.findViewById(R.id.weather_temperature);
            final NetworkImageView weatherIcon = view.findViewById(R.id.weather_icon);

            // Weather description
            weatherDescription.setText(conditions.getSkyText());
            // Weather temp
            weatherTemp.setText(toTempString(conditions.getTemp()));
            // Weather icon
            weatherIcon.setImageUrl(ApiAccess.getWeatherIconUrl(conditions.getIconCode()), ImageCache.getDefaultImageLoader());

            final int weatherSpacerWidth = rv.getContext().getResources().getDimensionPixelSize(R.dimen.current_weather_bar_left_right_margins);
            layoutParams.rightMargin = weatherSpacerWidth;
            layoutParams.leftMargin = weatherSpacerWidth;
        }
    }

    /**
     * A null list is ignored. Cells are rebuilt only when the count differs from the list size,
     * and the fill loop is bounded by both sizes.
     */
    public void loadHourlyDataFromList(List<HourlyForecastModel> list) {
        if (null != list) {

            if (forecastViews.size() != list.size()) {
                createForecastViews(list.size());
            }

            for (int i = 0; i < list.size() && i < forecastViews.size(); ++i) {
                updateHourlyForecastView(forecastViews.get(i), list.get(i));
            }
        }
    }

    /**
     * Always rebuilds with pmcDays cells and fills cell i from item i, so the list must hold at
     * least pmcDays items.
     */
    public void loadDailyDataFromList(List<ForecastModel> list, int pmcDays) {
        if (null != list) {
            createForecastViews(pmcDays);

            for (int i = 0; i < pmcDays; ++i) {
                updateForecastView(forecastViews.get(i), list.get(i));
            }
        }
    }

    private Callback<List<ForecastModel>> getForecastCallback() {
        return new Callback<List<ForecastModel>>() {
            @Override
            public void run(List<ForecastModel> list) {
                // A null list leaves the current cells unchanged. Otherwise surplus cells are
                // trimmed first, so no empty cells stay visible.
                if (null != list) {
                    removeExtraEntries(list.size());
                    for (int i = 0; i < list.size() && i < forecastViews.size(); ++i) {
                        updateForecastView(forecastViews.get(i), list.get(i));
                    }

                }
            }
        };
    }

    private Callback<List<HourlyForecastModel>> getHourlyForecastCallback() {
        return new Callback<List<HourlyForecastModel>>() {

            @Override
            public void run(List<HourlyForecastModel> data) {
                Log.d("hourly", "callback");
                loadHourlyDataFromList(data);
            }
        };
    }

    private Callback<FullConditions> getWeatherCallback(final String optionalImageUrl, final MenuItemModel optionalMenuItem) {
        return new Callback<FullConditions>() {
            @Override
            public void run(FullConditions conditions) {
                // On failure the current cell keeps whatever it showed before.
                if (conditions == null) {
                    Log.e(TAG, "Error getting FullConditions from API");
                    return;
                }

                Log.d("weather", "callback" + conditions.toString());
                // The promo values captured when the callback was built are passed through, so the
                // choice made from the navigation data decides the cell's state.
                updateWeatherView(currentWeatherView, conditions, optionalImageUrl, optionalMenuItem);
            }
        };
    }

    /**
     * The listener is set on the container rather than on the scroll view, so taps on the cells
     * reach it.
     */
    public void setWeatherBarClickListener(View.OnClickListener clickListener) {
        container.setOnClickListener(clickListener);
    }

}
