/*
 * Presents a delegate list adapter's rows with up to three ad rows spliced in: one at a
 * configurable first position, one near the middle and one at the end, each of which can be
 * suppressed through the HIDE_ bit flags. getCount, isAdIndex and indexToInternalIndex share the
 * same slot arithmetic, so a content position is shifted back past every shown ad slot before it
 * reaches the delegate. getView builds each ad inside a FrameLayout container tagged with its
 * AdBuilder, caches one container per slot and reuses builders from recycled containers. The
 * listener from getAdListener resizes a container when its banner loads, collapses it on failure,
 * and remembers the loaded height for that slot.
 */
package com.cyrarex.linmedia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdSize;
import com.elvador.linonesdkandroid.LinOneBanner;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.ads.BuilderAdListener;

/**
 * Wraps an Adapter to insert slots where device ads can be displayed
 */
public class AdListAdapter extends BaseAdapter {
    private static final String TAG = AdListAdapter.class.getCanonicalName();

    /**
     * Bit flags for the hidden argument, which may be OR-ed together; HIDE_TOP | HIDE_BOTTOM (5)
     * leaves only the middle ad.
     */
    public static final int HIDE_NONE   = 0x00;
    public static final int HIDE_TOP    = 0x01;
    public static final int HIDE_MIDDLE = 0x02;
    public static final int HIDE_BOTTOM = 0x04;

    public static final int NUM_ADS = 3;
    /**
     * Position of the top ad slot; the shift in indexToInternalIndex is measured against it.
     */
    private int FIRST_AD_POS = 0;
    /**
     * Bitmask of HIDE_ flags; each set bit removes one slot from getCount.
     */
    private int hiddenAds = 0;

    /**
     * Pixel heights for new containers, one per slot (0 top, 1 middle, 2 bottom); onAdLoaded
     * overwrites an entry with the last loaded height.
     */
    private int[] defaultHeights = new int[] { 50, 50, 50 };

    //cache of the ad views, one per ad slot
    View[] cachedAdViews = new View[] { null, null, null };

    private ListAdapter delegateAdapter;
    private String categoryId;
    private String listType;
    private Context context;
    private AdHelper.ViewType viewType;

    public AdListAdapter(Context context, ListAdapter delegateAdapter,
                String category, String pageType, int hidden, AdHelper.ViewType viewType) {
        this.delegateAdapter = delegateAdapter;
        this.context = context;
        this.categoryId = category;
        this.listType = pageType;
        this.hiddenAds = hidden;
        this.viewType = viewType;
    }

    /**
     * Number of hidden slots, e.g. HIDE_TOP | HIDE_MIDDLE gives 2.
     */
    private int countHidden() {
        return Integer.bitCount(hiddenAds);
    }

    public boolean topHidden() {
        return (hiddenAds & HIDE_TOP) > 0;
    }

    public boolean middleHidden() {
        return (hiddenAds & HIDE_MIDDLE) > 0;
    }

    public boolean bottomHidden() {
        return (hiddenAds & HIDE_BOTTOM) > 0;
    }

    /**
     * Half the delegate count, plus one when the top ad takes a row ahead of it; with 10 delegate
     * rows and the top shown, the middle ad sits at 6.
     */
    public int getMiddleIndex() {
        int delegateCount = delegateAdapter.getCount();

        int delta = topHidden() ? 0 : 1;

        return (delegateCount / 2) + delta;
    }

    /**
     * Also notifies the delegate, but only when it is an ArrayAdapter; other ListAdapter types are
     * not notified here.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        //call the list adapter too
        if (delegateAdapter instanceof ArrayAdapter) {
            ((ArrayAdapter) delegateAdapter).notifyDataSetChanged();
        }
    }

    public void setFirstAdPosition(int pos) {
        FIRST_AD_POS = pos;
    }

    @Override
    public int getCount() {
        int delegateCount = delegateAdapter.getCount();
        // With 10 delegate rows and nothing hidden this gives 13, with ads at 0, 6 and 12.
        int combinedCount = delegateCount + NUM_ADS - countHidden();
        return combinedCount;
    }

    /**
     * On short lists one position can match several slots; any match makes it an ad row.
     */
    public boolean isAdIndex(int index) {
        return
            index == FIRST_AD_POS && !topHidden()      ||
            index == getMiddleIndex() && !middleHidden()     ||
            index == getCount() - 1 && !bottomHidden();
    }

    @Override
    public Object getItem(int position) {
        Object ret = isAdIndex(position) ? null :
                delegateAdapter.getItem(indexToInternalIndex(position));

        return ret;
    }

    /**
     * Subtracts each shown ad slot lying before the position; the bottom slot never precedes a
     * content row. With 10 rows and nothing hidden, position 7 is past the top ad and the middle
     * ad at 6, so it maps to delegate row 5.
     */
    private int indexToInternalIndex(int index) {
        int res = index;
        if (!topHidden() && index > FIRST_AD_POS)
            res--;
        if (!middleHidden() && index > getMiddleIndex())
            res--;
        return res;
    }

    /**
     * Gives slot 0, 1 or 2 for indexing cachedAdViews and defaultHeights, or -1 for content;
     * checks run top first, so a position matching several slots takes the earliest.
     */
    private int getAdIndex(int position) {
        int ret = position == FIRST_AD_POS && !topHidden() ? 0 :
               position == getMiddleIndex() && !middleHidden() ? 1 :
               position == getCount() - 1 && !bottomHidden() ? 2 : -1;
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // Ad rows report id -1 instead of a delegate id.
        return isAdIndex(position) ? -1 : delegateAdapter.getItemId(indexToInternalIndex(position));
    }

    /**
     * After the cache is dropped, the next getView for each slot either reruns a recycled
     * container's builder or builds a new ad.
     */
    public void clearCachedAdViews() {
        cachedAdViews = new View[] { null, null, null };
        notifyDataSetChanged();
    }

    /**
     * Each listener is bound to one container and slot, so its result resizes that container and
     * records the height under that slot.
     */
    public BuilderAdListener getAdListener(final FrameLayout container, final int adIndex) {

        final BuilderAdListener listener = new BuilderAdListener() {
            @Override
            public void onAdFailedToLoad(LinOneBanner banner, int errorCode) {
                // A failed ad collapses its row to zero height, so no blank space stays in the
                // list.
                AbsListView.LayoutParams li = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                container.setLayoutParams(li);
            }

            @Override
            public void onAdOpened(LinOneBanner banner) {}
            @Override
            public void onAdClosed(LinOneBanner banner) {}
            @Override
            public void onAdLoaded(LinOneBanner adView) {

                // Leaves only the container's last child; this runs before the null checks below.
                while (container.getChildCount() > 1) {
                    container.removeViewAt(0);
                }

                if (adView == null) {
                    FlurryAgent.logEvent("Null adView in AdListAdapter::onAdLoaded?!");
                    return;
                }
                //set proper scale if needed
                float scale = context.getResources().getDisplayMetrics().density;
                AdSize size = adView.getAdSize();
                if (size == null) {
                    FlurryAgent.logEvent("Null adSize in AdListAdapter::onAdLoaded?!");
                    return;
                }
                // The ad height is in density-independent units; a 50 unit banner at density 2.0
                // becomes 100 pixels.
                int heightPix = Math.round(size.getHeight() * scale);
                AbsListView.LayoutParams li =
                    new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            heightPix);

                FrameLayout.LayoutParams ad_li = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, heightPix);
                ad_li.gravity = Gravity.CENTER_HORIZONTAL;
                adView.setLayoutParams(ad_li);
                container.setLayoutParams(li);
                Log.d(TAG, ""+adView.getAdSize());

                // A container built later for this slot then starts at the loaded height instead
                // of the 50 pixel default.
                defaultHeights[adIndex] = heightPix;
            }
        };
        return listener;
    }

    /**
     * Labels by comparing with the top and middle positions only; any other position is labelled
     * as the last slot.
     */
    private String getPositionString(int position) {
        String ret;
        if (position == FIRST_AD_POS)
            ret ="lin-river-first";
        else if (position == getMiddleIndex())
            ret = "lin-river-middle";
        else
            ret = "lin-river-last";
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        if (isAdIndex(position)) {
            final String position_str = getPositionString(position);
            int index = getAdIndex(position);

            //get reusable from convertView if possible
            AdBuilder builderToReuse = null;
            // With the single default view type, the list may pass an ad container or a content
            // row as convertView; only a FrameLayout tagged with an AdBuilder counts as a reusable
            // ad.
            if (convertView instanceof FrameLayout) {
                Object tag = convertView.getTag();
                if (tag instanceof AdBuilder)
                    builderToReuse = (AdBuilder) tag;
            }

            //get from cache if possible
            if (cachedAdViews[index] != null) {
                // A cached container for this slot is used ahead of the recycled view, even when
                // convertView belongs to another slot.
                v = cachedAdViews[index];
            } else if  (builderToReuse != null) {
                //reuse the ads to avoid creation of new calls

                AdBuilder builder = builderToReuse;
                FrameLayout container = (FrameLayout) convertView;

                // Reruns the recycled builder with this slot's container, listener and position
                // label; categoryId and size are not set again here.
                builder.setContainer(container)
                       .setListener(getAdListener(container, index))
                       .setPosition(position_str)
                       .setPageType(listType)
                       .setViewType(viewType)
                       .create();

                v = convertView;
                // The recycled container may still be cached under another slot; clearing that
                // entry keeps each container in at most one slot.
                for (int i = 0; i < cachedAdViews.length; i++) {
                    if (cachedAdViews[i] == convertView)
                        cachedAdViews[i] = null;
                }
                cachedAdViews[index] = v;

            } else {

                FrameLayout container = new FrameLayout(context);
                container.setBackgroundColor(Color.WHITE);

                AdBuilder builder = AdHelper.init(container)
                        .setCategoryId(categoryId)
                        .setPosition(position_str)
                        .setPageType(listType)
                        .setSize(AdBuilder.SIZE_PHONEBANNER_OR_BLOCK)
                        .setViewType(viewType)
                        .setListener(getAdListener(container, index))
                        .setExtendedIu()
                        .create();


                // New containers start at the slot's last known height, 50 pixels until an ad has
                // loaded.
                int heightPix = defaultHeights[index];
                AbsListView.LayoutParams li =
                    new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            heightPix);
                container.setLayoutParams(li);
                v = container;
                cachedAdViews[index] = v;
                // This tag is what marks the container as reusable when it returns as convertView.
                v.setTag(builder);
            }
        }

        else {

            View real_convertView = convertView;
            // Ad containers are FrameLayouts, so no FrameLayout convertView is passed to the
            // delegate; a delegate whose rows are FrameLayouts therefore builds fresh rows.
            if (convertView != null && convertView instanceof FrameLayout)
                real_convertView = null;

            // If the mapped index is past the delegate's data, the delegate's first row is shown
            // in its place.
            try {
                v = delegateAdapter.getView(indexToInternalIndex(position), real_convertView, parent);
            } catch (IndexOutOfBoundsException oobe) {
                //fall back to the first item
                Log.e(TAG, "Index out of bounds in the delegate adapter", oobe);
                v = delegateAdapter.getView(0, real_convertView, parent);
            }
        }
        return v;
    }
}
