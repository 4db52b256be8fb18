/*
 * Builds ViewPager pages for a list of image and video items. instantiateItem creates a fresh view
 * for each item, adds it to the pager container and returns the view itself as the page key.
 * isViewFromObject compares that key by identity, and destroyItem removes it. Image pages load
 * their URL through the default image loader. Video pages stack a VideoView, an optional preview
 * image and a centred play button in a FrameLayout; the button passes the URL, plus the title and
 * article URL set on the adapter, to Utilities.openVideo.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.utils.Utilities;

import java.util.List;

/**
 * PagerAdapter for image and video items
 */
public class MediaPagerAdapter extends PagerAdapter {

    private final String TAG = MediaPagerAdapter.class.getName();
    /**
     * Held by reference, not copied. getCount reads its current size, so changes to the list must
     * be followed by notifyDataSetChanged.
     */
    private List<Item> items;
    private Context context;
    /**
     * title and articleUrl are read when the play button is clicked, not when the page is built.
     * Later calls to setTitle or setArticleUrl therefore still reach pages that already exist.
     */
    private String title;
    private String articleUrl = null;

	public MediaPagerAdapter(Context context, List<Item> imageUrls) {
        this.context = context;
        items = imageUrls;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view;
        RelativeLayout.LayoutParams lp;
        // Positions past the end of the list get a placeholder image instead of an item.
        if (items.size() <= position) {
            ImageView iv = new ImageView(context);
            view = iv;
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            iv.setImageResource(R.drawable.nav_report_norm_icn);
        }
        else { // Either a video or an image.
            Item item = items.get(position);
            if (item.getType() == Item.IMAGE) {
                NetworkImageView imageView = new NetworkImageView(context);
                view = imageView;
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageUrl(items.get(position).getUrl(), ImageCache
                        .getDefaultImageLoader());
                collection.addView(view, 0); // Add here to display image.
            }
            else if (item.getType() == Item.VIDEO) {
                FrameLayout rl = new FrameLayout(context);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl.setLayoutParams(lp);
                final VideoView vv = new VideoView(context);
                FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                vlp.gravity = Gravity.CENTER;
                vv.setLayoutParams(vlp);
                final String url = items.get(position).getUrl();
                // A one-element array so the anonymous error listener can change a value that the
                // click listener reads later.
                final boolean[] playable = {true};
                Uri videoUri = Uri.parse(url);
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog. The cleared flag then makes the play button do nothing.
                vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
						// Keeps the play button from opening a broken video
                        playable[0] = false;
                        return true;
                    }
                });
                vv.setVideoURI(videoUri);
                collection.addView(rl, 0);
                rl.addView(vv);
                // Moves the playback position to 10 ms without starting playback.
                vv.seekTo(10);
                // play button overlay on video
                final ImageView ivYouTube = new ImageView(context);
                FrameLayout.LayoutParams ivlp = new FrameLayout.LayoutParams(
                        Utilities.convertDpToPixel(60f, context),
                        Utilities.convertDpToPixel(60f, context));
                ivlp.gravity = Gravity.CENTER;
                ivYouTube.setLayoutParams(ivlp);
                ivYouTube.setImageResource(R.drawable.playbutton_lin);

                // Children stack in the order they are added to the FrameLayout. The preview, when
                // present, covers the video, and the play button sits on top of both.
                final NetworkImageView previewImage = new NetworkImageView(context);
                if (item.getPreviewUrl() != null) {
                    previewImage.setLayoutParams(vlp);
                    previewImage.setImageUrl(item.getPreviewUrl(), ImageCache
                            .getDefaultImageLoader());
					// When there is a preview, the video stays hidden until the play button is
					// pressed.
					vv.setVisibility(View.GONE);
                    rl.addView(previewImage);
                }

                ivYouTube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored once the VideoView has reported an error.
                        if (playable[0]) {
							vv.setVisibility(View.VISIBLE);
                            previewImage.setVisibility(View.GONE);
                            Utilities.openVideo(context, url, title, articleUrl);
                        }
                    }
                });
                rl.addView(ivYouTube);
                view = rl;
            }
            else {
                // Any type other than IMAGE or VIDEO fails when the page is created.
                throw new IllegalArgumentException("Invalid type for item " + item.getType());
            }
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the view that instantiateItem returned as this page's key.
        collection.removeView((View) view);
    }

    /**
     * One page's data: a URL, its type (IMAGE or VIDEO) and, for videos, an optional preview image
     * URL. The two-argument constructor leaves the preview URL null.
     */
    public static class Item {
        public static final int IMAGE = 0;
        public static final int VIDEO = 1;

        private int type;
        private String url;
        private String previewUrl;

        public Item(String url, int type) {
            super();
            this.url = url;
            this.type = type;
        }

        public Item(String url, int type, String previewUrl) {
            super();
            this.url = url;
            this.type = type;
            this.previewUrl = previewUrl;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

    }

}
