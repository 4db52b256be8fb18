/*
 * A badge that shows the current weather alert count and opens the weather alerts screen when
 * tapped. The constructor inflates the layout and starts at zero, which hides the children.
 * Outside the layout editor it also registers a recurring job with SyncManager that requests the
 * count. Each response passes its total to setAlertCount, which shows or hides the badge.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.weather.WeatherAlertCountModel;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;
import com.cyrarex.linmedia.app.net.SyncHandle;
import com.cyrarex.linmedia.app.net.SyncManager;

public class WeatherAlertCountView extends RelativeLayout {
	RequestSource requestSource = new SimpleRequestSource(WeatherAlertCountView.class);
	TextView alertCountView;
	public static final int ALERT_COUNT = 8; 
	SyncHandle handle;
	
	public WeatherAlertCountView(Context context) {
		this(context, null);
	}
	public WeatherAlertCountView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public WeatherAlertCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.alert_indicator, this, true);
		
		// Assumes the count TextView is the second child the inflated layout adds to this view.
		alertCountView = (TextView)getChildAt(1);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinMediaApplication.navigateTo(Screen.WEATHER_ALERTS);	
			}
		});
		show();
		
		setAlertCount(0);
		if (!isInEditMode()) {
			// The returned handle is stored in handle. The job fetches the count using this view's
			// request source.
			handle = SyncManager.registerNewAndRun(1800L, new Runnable() {
				@Override
				public void run() 	{ApiAccess.getWeatherAlertCount(requestSource, getUpdateCallback()); }
			});
		}
	}
	
	public void hide() {
		int child_count = getChildCount();
		for (int i = 0; i < child_count; i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
		// Padding is cleared along with the children, and show() restores it to 20 px on each
		// side.
		setPadding(0, 0, 0, 0);
	}
	
	public void show() {
		int child_count = getChildCount();
		for (int i = 0; i < child_count; i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		setPadding(20, 0, 20, 0);
	}
	
	public void setAlertCount(int alertCount) {
		// Zero hides the badge. Any other value, negatives included, shows it, and the text is set
		// either way.
		if (alertCount == 0) {
			hide();
		} else {
			show();
		}
		alertCountView.setText(alertCount + "");
	}

	private Callback<WeatherAlertCountModel> getUpdateCallback() {
		return new Callback<WeatherAlertCountModel> (){
			@Override
			public void run(WeatherAlertCountModel data) {
				setAlertCount(data.getTotal());
			}
		};
	}
}
