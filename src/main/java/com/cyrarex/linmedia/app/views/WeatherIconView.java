/*
 * A small weather badge that inflates a layout with a city name, a temperature and an icon, then
 * keeps them updated. Outside the layout editor it shows a default icon and registers a repeating
 * task with SyncManager. That task fetches the primary navigation and then the local weather. The
 * same update callback also handles WeatherUpdateEvent from the app bus, and bus registration
 * follows the view's attachment to a window.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.WeatherUpdateEvent;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.weather.CurrentConditionsModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;
import com.cyrarex.linmedia.app.net.SyncHandle;
import com.cyrarex.linmedia.app.net.SyncManager;
import com.squareup.otto.Subscribe;

/**
 * Provides a view showing the current weather conditions of a location
 */
public class WeatherIconView extends RelativeLayout {

    private static final String TAG = WeatherIconView.class.getCanonicalName();

    RequestSource requestSource = new SimpleRequestSource(WeatherIconView.class);
    TextView location, temperature;
    NetworkImageView icon;
    /**
     * Keeps the handle returned by SyncManager.registerNewAndRun. It stays null in edit mode.
     */
    SyncHandle handle;

    public WeatherIconView(Context context) {
        this(context, null);
    }

    public WeatherIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Padding is given in raw pixels, not dp.
        setPadding(20, 5, 20, 5);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below find them.
        inflater.inflate(R.layout.simple_weather_detail, this, true);

        location = findViewById(R.id.city_name);
        // The "..." placeholders stay until the first successful callback.
        location.setText("...");
        temperature = findViewById(R.id.temperature);
        temperature.setText("...");
        icon = findViewById(R.id.icon);

        // The layout editor gets fixed sample values and a local drawable, with no network or sync
        // task.
        if (isInEditMode()) {
            location.setText("Gainesville");
            setTempDegree("XY");
            icon.setImageResource(R.drawable.ic_launcher);
        } else {
            // settings for default image
            String url = "https://media.newsweather.example/weather/nticons/currents/40x40/1.png";
            icon.setImageUrl(url, ImageCache.getDefaultImageLoader());

            // refresh every ten minutes
            handle = SyncManager.registerNewAndRun(600L, new Runnable() {
                @Override
                public void run() {
                    ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                        @Override
                        public void run(final NavigationFlatModel data) {
                            // The navigation data is not read. Local weather is requested only
                            // once the navigation call has returned.
                            ApiAccess.getLocalWeather(getUpdateCallback(), null);
                        }
                    });
                }
            });
        }
    }

    private void setTempDegree(String temp) {
        // The unit is always Fahrenheit, whatever the model's data.
        temperature.setText(temp + "°F");
    }

    private Callback<CurrentConditionsModel> getUpdateCallback() {
        return new Callback<CurrentConditionsModel>() {

            @Override
            public void run(CurrentConditionsModel model) {
                // A null model is logged, and the previous city, temperature and icon stay on
                // screen.
                if (model == null) {
                    Log.e(TAG, "Error getting current conditions from weather API");
                    return;
                }
                location.setText(model.getCity());
                setTempDegree(model.getTemp());
                icon.setImageUrl(ApiAccess.getWeatherIconUrl(model.getIconCode()), ImageCache.getDefaultImageLoader());
                invalidate();
            }
        };
    }


    @Subscribe
    public void onWeatherSettingsChanged(WeatherUpdateEvent event) {
        // Settings updates go through the same path as scheduled refreshes, so null conditions are
        // logged the same way.
        getUpdateCallback().run(event.getConditions());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus registration paired, so
        // only attached views get weather events.
        LinMediaApplication.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LinMediaApplication.getBus().unregister(this);
    }
}
