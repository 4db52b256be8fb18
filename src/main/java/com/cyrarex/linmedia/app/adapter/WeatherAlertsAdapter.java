/*
 * Binds a list of weather alert models to list rows, one row per alert, showing its number, title,
 * summary, area and reformatted dates. In tablet mode the first row uses a layout with an ad slot.
 * Its ad is requested once through AdHelper, and the resulting row view is cached by position and
 * handed back on later calls. A listener inside ViewHolder switches which divider and ad frame are
 * visible and adjusts margins, depending on whether the ad loaded or failed. The divider under the
 * last row is hidden so the list ends without a rule.
 */
package com.cyrarex.linmedia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.ClosingsAlertsModel;
import com.cyrarex.linmedia.app.utils.Utilities;

import java.util.HashMap;
import java.util.List;

public class WeatherAlertsAdapter extends BaseAdapter {

	private List<ClosingsAlertsModel.WeatherAlertModel> weatherAlerts;
	private Context context;
	private static final int WITHOUT_AD_VIEW_TYPE = 1;
	private static final int WITH_AD_VIEW_TYPE = 0;
	private static final int VIEW_TYPE_COUNT = 1;
	private static final int VIEW_TYPE_COUNT_TABLET = 2;
	/**
	 * Row views that already carry a requested ad, keyed by list position; only position 0 in
	 * tablet mode is ever stored, so its ad is requested once per adapter instance instead of on
	 * every rebind.
	 */
	HashMap<Integer, View> cachedAdViews = new HashMap<Integer, View>();
	private boolean tabletMode;

	public WeatherAlertsAdapter(Context ctx, List<ClosingsAlertsModel.WeatherAlertModel> weatherAlerts, boolean tabletMode) {
		this.context = ctx;
		this.weatherAlerts = weatherAlerts;
		this.tabletMode = tabletMode;
	}

	@Override
	public int getCount() {
		return weatherAlerts.size();
	}

	@Override
	public Object getItem(int position) {
		return weatherAlerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// With tabletMode true, positions 0, 1, 2 give types 0, 1, 1; without it every position
		// gives 1.
		return tabletMode && position == 0 ? WITH_AD_VIEW_TYPE : WITHOUT_AD_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return tabletMode ? VIEW_TYPE_COUNT_TABLET : VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ClosingsAlertsModel.WeatherAlertModel item = weatherAlerts.get(position);
		boolean isAdViewType = getItemViewType(position) == WITH_AD_VIEW_TYPE;

		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; the holder is stored as the
		// tag so a recycled view skips the child lookups.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (isAdViewType) {
				v = inflater.inflate(R.layout.weather_alert_list_item_ad, parent, false);
			} else {
				v = inflater.inflate(R.layout.weather_alert_list_item, parent, false);
			}

			viewHolder = new ViewHolder(context, v);
			v.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) v.getTag();
			// A recycled view may have been the last row, whose rule was hidden, so the rule is
			// made visible again before rebinding.
			viewHolder.showRuleView();
		}

		// Binding happens before the cache check, so the alert data is written into the given view
		// even when the cached ad view is returned in its place.
		viewHolder.configureViews(item, position);

		if (isAdViewType) {
			// For the ad row, a cached view is returned as is, before the last-row check below;
			// otherwise the ad is placed once and the view cached.
			if (cachedAdViews.get(position) != null) {
				v = cachedAdViews.get(position);
				return v;
			} else {
				viewHolder.placeAdView(v);
				cachedAdViews.put(position, v);
			}
		}

		// With 5 alerts, only position 4 hides its rule.
		if (position == weatherAlerts.size() - 1) {
			viewHolder.hideRuleView();
		}
		return v;
	}

	/**
	 * Holds the row's child views, looked up in assignViews through convertView, and binds one
	 * alert model to them.
	 */
	private static class ViewHolder extends BaseViewHolder {

		private TextView dateTextView;
		private TextView alertIndexTextView;
		private TextView alertNameTextView;
		private TextView summaryTextView;
		private TextView areaTextView;
		private TextView publishedTextView;
		private TextView updatedTextView;
		private TextView expiresTextView;
		private View ruleView;
		private Context context;

		private ViewHolder(Context context, View convertView) {
			super(convertView);
			this.context = context;
		}

		@Override
		public void assignViews() {
			dateTextView = convertView.findViewById(R.id.top_date);
			alertIndexTextView = convertView.findViewById(R.id.alert_count);
			alertNameTextView = convertView.findViewById(R.id.alert_title);
			summaryTextView = convertView.findViewById(R.id.summary);
			areaTextView = convertView.findViewById(R.id.area);
			publishedTextView = convertView.findViewById(R.id.published);
			updatedTextView = convertView.findViewById(R.id.updated);
			expiresTextView = convertView.findViewById(R.id.expires);
			ruleView = convertView.findViewById(R.id.rule);
		}

		public void configureViews(ClosingsAlertsModel.WeatherAlertModel alert, int position) {

			// The header shows the updated time in a long weekday form; the same input pattern is
			// used for all four dates below.
			dateTextView.setText(Utilities.getReformattedDate(alert.getUpdated(), "MM/dd/yyyy hh:mm a",
					"EEEE, MMMM d, h:mm a"));
			// Displayed numbering is 1-based: position 0 shows "1".
			alertIndexTextView.setText(Integer.toString(position + 1));
			alertNameTextView.setText(alert.getTitle());
			summaryTextView.setText(alert.getSummary());
			areaTextView.setText(alert.getArea());

			publishedTextView.setText(Utilities.getReformattedDate(alert.getPublished(), "MM/dd/yyyy hh:mm a",
					"MM/dd/yyyy h:mm a"));
			updatedTextView.setText(Utilities.getReformattedDate(alert.getUpdated(), "MM/dd/yyyy hh:mm a",
					"MM/dd/yyyy h:mm a"));
			expiresTextView.setText(Utilities.getReformattedDate(alert.getExpires(), "MM/dd/yyyy hh:mm a",
					"MM/dd/yyyy h:mm a"));
		}

		public void showRuleView() {
			ruleView.setVisibility(View.VISIBLE);
		}

		public void hideRuleView() {
			ruleView.setVisibility(View.GONE);
		}

		/**
		 * Finds the ad frame, the two alternative dividers and the content layout in the given
		 * row, then requests a block-size ad for the top position of the alerts page into the
		 * frame; the listener rearranges the row once a result arrives.
		 */
		public void placeAdView(View convertView) {
			final FrameLayout firstPosAdView = convertView.findViewById(R.id.top_ad_view);
			final View ruleNoAdView = convertView.findViewById(R.id.rule_no_ad);
			final View ruleAdView = convertView.findViewById(R.id.rule);
			final View adLayout = convertView.findViewById(R.id.alert_with_ad_layout);

			AdListener adListener = new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					firstPosAdView.setVisibility(View.GONE);
					ruleNoAdView.setVisibility(View.VISIBLE);
					ruleAdView.setVisibility(View.GONE);
					setMargins(adLayout, false);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					firstPosAdView.setVisibility(View.VISIBLE);
					ruleNoAdView.setVisibility(View.GONE);
					ruleAdView.setVisibility(View.VISIBLE);
					setMargins(adLayout, true);
				}
			};

			AdHelper.init(firstPosAdView).setPosition(AdBuilder.POSITION_TOP).setPageType("alerts")
					.setSize(AdBuilder.SIZE_BLOCK).setListener(adListener).create();
		}

		/**
		 * Only the right margins depend on whether an ad is shown; left and bottom margins come
		 * from the same tablet dimensions in both cases. The casts require the content layout to
		 * sit in a RelativeLayout and detail_box to sit in a LinearLayout.
		 */
		private void setMargins(View adLayout, boolean adItem) {
			int marginPixelSizeLeft = context.getResources().getDimensionPixelSize(R.dimen.alert_margin_left_tablet);
			int marginBoxPixelSizeLeft = context.getResources().getDimensionPixelSize(R.dimen.ad_alert_margin_left_tablet);
			int marginBoxPixelSizeBottom = context.getResources().getDimensionPixelSize(R.dimen.alert_box_margin_bottom_tablet);
			int marginPixelSizeRight, marginBoxPixelSizeRight;
			if (adItem) {
				marginPixelSizeRight = context.getResources().getDimensionPixelSize(R.dimen.ad_alert_margin_right_tablet);
				marginBoxPixelSizeRight = context.getResources().getDimensionPixelSize(R.dimen.ad_alert_box_margin_right_tablet);
			} else {
				marginPixelSizeRight = context.getResources().getDimensionPixelSize(R.dimen.ad_alert_margin_right_no_ad_tablet);
				marginBoxPixelSizeRight = context.getResources().getDimensionPixelSize(
						R.dimen.ad_alert_box_margin_right_no_ad_tablet);
			}
			RelativeLayout.LayoutParams adlayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
			adlayoutParams.setMargins(marginPixelSizeLeft, 0, marginPixelSizeRight, 0);
			LinearLayout.LayoutParams boxLayoutParams = (LinearLayout.LayoutParams) adLayout.findViewById(R.id.detail_box)
					.getLayoutParams();
			boxLayoutParams.setMargins(marginBoxPixelSizeLeft, 0, marginBoxPixelSizeRight, marginBoxPixelSizeBottom);
		}
	}
}
