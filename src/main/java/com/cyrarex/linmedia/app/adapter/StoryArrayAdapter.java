package com.cyrarex.linmedia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.utils.Utilities;

import java.util.List;

/**
 * Adapter that binds ArticleInterface items into story_list_cell rows. Each row's views are cached
 * in a ViewHolder stored as the row's tag.
 */
public class StoryArrayAdapter extends ArrayAdapter {

    private static final String TAG = StoryArrayAdapter.class.getName();

    private ImageLoader imageLoader;
    private boolean hideTime;
    private final boolean largeImage;

    /**
     * @see ArrayAdapter#ArrayAdapter(Context, int, List), using the given ImageLoader
     * and not hiding time
     */
    public StoryArrayAdapter(Context context, int resource, List<? extends ArticleInterface> objects, final ImageLoader imageLoader, final boolean largeImage) {
        // Delegates with hideTime false, so the publish-time text is shown.
        this(context, resource, objects, imageLoader, false, largeImage);
    }

    /**
     *
     * @see ArrayAdapter#ArrayAdapter(Context, int, List), using custom ImageLoader
     * and indicating whether to hide time
     */
    public StoryArrayAdapter(Context context, int resource, List<? extends ArticleInterface> objects, final ImageLoader imageLoader, boolean hideTime, boolean largeImage) {
        super(context, resource, objects);
        this.imageLoader = imageLoader;
        this.hideTime = hideTime;
        this.largeImage = largeImage;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		//if our convertView isn't initialized, do default ui element assignment
		if ((v == null) || (v.getTag() == null))
		{
			v = View.inflate(getContext(), R.layout.story_list_cell, null);
			
			//set our tag to be a viewholder of the UI objects
			holder = new ViewHolder(v.getContext(), imageLoader, hideTime, largeImage);
			// Views are looked up once per inflated row. Later binds reuse the holder.
			holder.attachFieldsToView(v);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		ArticleInterface story = (ArticleInterface)this.getItem(position);
        // Rebinds every field on each call, because a recycled row still shows the previous
        // story's state.
        holder.attachStoryToFields(story);

		return v;
	}

    @Override
    @Deprecated
    public void addAll(Object[] items){
        super.addAll(items);
    }
	
	/**
	 * Caches the cell's child views plus the flags that decide layout. It can be reused outside
	 * this adapter through its public constructors.
	 */
	public static class ViewHolder {

		private ImageLoader imageLoader;
		private TextView descriptionText, headlineText, timeSinceText;
		private NetworkImageView imageView;
		private ImageView videoIcon;
        private boolean hideTime;
        private boolean largeImage;

        /**
         * Set up ViewHolder with the default ImageLoader and context
         * @param context context to run in
         */
        public ViewHolder(Context context, boolean largeImage) {
            // Uses the shared default ImageLoader from ImageCache, not one supplied by the caller.
            this(context, ImageCache.getDefaultImageLoader(), largeImage);
        }

        /**
        * Set up ViewHolder with ImageLoader of your choice, unmodified context
         * and not hiding time
        * @param context context to run in
        * @param imageLoader imageloader you wish to use for your story
        */
        public ViewHolder(Context context, ImageLoader imageLoader, boolean largeImage) {
           this(context, imageLoader, false, largeImage);
        }

        /**
         * Set up ViewHolder with ImageLoader of your choice, unmodified context
         * and the indicated hideTime flag
         * @param context context to run in
         * @param imageLoader imageloader you wish to use for your story
         * @param hideTime true and time will be hidden, false and time will be displayed
         */
        public ViewHolder(Context context, ImageLoader imageLoader, boolean hideTime, boolean largeImage) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.hideTime = hideTime;
            this.largeImage = largeImage;
        }
		
		/**
		 * Assign fields to Text and Image views
		 * @param v view you want to set up with ViewHolder dependencies
		 */
		public void attachFieldsToView(View v)
		{	
			descriptionText = v.findViewById(R.id.story_list_cell_description);
			headlineText = v.findViewById(R.id.story_list_cell_headline);
			imageView = v.findViewById(R.id.story_list_cell_image);
			timeSinceText = v.findViewById(R.id.story_list_cell_time_published_text);
			videoIcon = v.findViewById(R.id.story_list_cell_video_icon);
            // The cell's root view must be a LinearLayout, or this cast throws ClassCastException.
            cellView = (LinearLayout) v;
		}

		/**
		 * Attach data and display in the view
		 * @param story story to display
		 */
		public void attachStoryToFields(ArticleInterface story) {
			String imageUrl = story.getImage().getLargeUrl();
			String abstractString = story.getStoryAbstract();
			String headline = story.getHeadline();
			Long editEpoch = story.getEditEpoch();
			
			//set text view attributes according to whether we have an image or not
			if (TextUtils.isEmpty(imageUrl))
			{
				imageView.setVisibility(View.GONE);
				descriptionText.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) headlineText.getLayoutParams();
                // A value of 0 removes the CENTER_VERTICAL rule, which an earlier small-image bind
                // may have set.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                headlineText.setLayoutParams(layoutParams);
            }
			else {
				imageView.setVisibility(View.VISIBLE);
                if (largeImage) {
                    descriptionText.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) headlineText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    headlineText.setLayoutParams(layoutParams);
                }
                else {
                    descriptionText.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) headlineText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                            RelativeLayout.TRUE);
                    headlineText.setLayoutParams(layoutParams);
                }

				NetworkImageView networkImageView = (NetworkImageView)imageView;
				networkImageView.setImageUrl(imageUrl, imageLoader);
            }
            
            // Some cell layouts may lack the video icon, so it is only toggled when it exists.
            if (videoIcon != null) {
            	if (TextUtils.isEmpty(story.getVideo())) {
                	videoIcon.setVisibility(View.GONE);
                }
                else {
                	videoIcon.setVisibility(View.VISIBLE);
                }
            }

            // Removes anything shaped like a markup tag before decoding. For example, "<p>Hi</p>"
            // becomes "Hi".
            abstractString = abstractString.replaceAll("\\<[^\\>]*\\>","");

			descriptionText.setText(Utilities.decodeString(abstractString));
			headlineText.setText(Utilities.decodeString(headline));

            // editEpoch is unboxed only here, so a null epoch fails only when time is shown.
            if (!hideTime) {
                timeSinceText.setVisibility(View.VISIBLE);
                timeSinceText.setText(Utilities.timeDifferenceInMins(
                        System.currentTimeMillis(), editEpoch.longValue(),
                        context));
            }
            else {
                timeSinceText.setVisibility(View.GONE);
            }

            // Large mode sets a larger image, a row height equal to the large image height, bigger
            // text and a three-line abstract.
            if (largeImage) {
                //adjust container
                imageView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.story_cell_image_width_large);
                imageView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.story_cell_image_height_large);

                //adjust containing View
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.story_cell_image_height_large));
                // AbsListView.LayoutParams is needed because the cell is a direct child of the
                // list.
                cellView.setLayoutParams(params);

                //adjust headline size
                headlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.story_headline_size_large));//resize
                descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.story_abstract_size_large));
                descriptionText.setLines(3);
            }
            else {

                //adjust container
                imageView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.story_cell_image_width);
                imageView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.story_cell_image_height);

                //adjust containing View
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.story_cell_image_height));
                cellView.setLayoutParams(params);

                //adjust headline size
                headlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.story_headline_size));//resize
                descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.story_abstract_size));
                descriptionText.setLines(2);
            }
		}
        private LinearLayout cellView;
        private Context context;
	}

}
