/*
 * A headline tile that shows a story's image, its headline, the time since its last edit and an
 * optional video icon, with a breaking-news style that can be switched on and off. Construction
 * inflates the layout from getLayoutId() and caches the child views. initializeWithStory then
 * fills everything in, choosing the image URL from the view's measured width; if that width is not
 * yet known, the choice waits for the first layout pass. The chosen URL also sets the colour
 * scheme: with no URL the tile uses a solid look with dark text, otherwise light text over an
 * overlay.
 */
package com.cyrarex.linmedia.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.ImageModel;
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.utils.Utilities;

import org.jetbrains.annotations.NotNull;

public class HeadlineImageWidget extends RelativeLayout {

    //Views
    private RelativeLayout breakingNewsFrame;
    private TextView timeSincePublishedText;
    private TextView headlineText;
    private NetworkImageView image;
    private LinearLayout textLayout;
    private View breakingNewsAlert;
    private View videoIcon;

    public HeadlineImageWidget(Context context) {
        super(context);
        initView(null);
    }

    public HeadlineImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public HeadlineImageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Overridable so subclasses can supply another layout. It is called during construction,
     * before subclass fields are initialised, so an override must not depend on them. The layout
     * must contain every id looked up in initView and setBackground.
     */
    protected int getLayoutId() {
        return R.layout.widget_headline_image;
    }

    protected void initView(AttributeSet attributes) {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);

        breakingNewsFrame = findViewById(R.id.headlines_image_widget_breaking_frame);
        timeSincePublishedText = findViewById(R.id.headlines_image_widget_time_published_text);
        headlineText = findViewById(R.id.headlines_image_widget_headline_text);
        image = findViewById(R.id.headlines_image_widget_image);
        textLayout = findViewById(R.id.headlines_image_widget_text_layout);
        breakingNewsAlert = findViewById(R.id.headlines_breaking_news_alert);
        videoIcon = findViewById(R.id.video_icon);

        if (attributes != null) {
            // Runs only when the view is inflated from XML. The lead flag is read at index 0 of
            // the HeadlineImageWidget styleable and defaults to false.
            TypedArray typedArray = getContext().getTheme()
                    .obtainStyledAttributes(attributes, R.styleable.HeadlineImageWidget, 0, 0);
            try {
                boolean isLead = typedArray.getBoolean(0, false);

                if (isLead) {
                    // Doubles the video icon's layout width and height for lead tiles. The cast
                    // requires the icon's parent in the layout to be a FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoIcon.getLayoutParams();
                    layoutParams.height *= 2;
                    layoutParams.width *= 2;
                    videoIcon.setLayoutParams(layoutParams);
                }

            }
            finally {
                // Recycled in finally, so the TypedArray is released even if the cast or the
                // layout update throws.
                typedArray.recycle();
            }
        }
    }

    public void setBreakingFrameOn() {
        breakingNewsFrame.setVisibility(VISIBLE);
        breakingNewsAlert.setVisibility(VISIBLE);
        // View.setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (Build.VERSION.SDK_INT >= 16) {
            textLayout.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(),
                    R.color.alert_color)));
        }
        else {
            textLayout.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(
                    getContext(), R.color.alert_color)));
        }
    }

    public void removeBreakingFrameOn() {
        breakingNewsFrame.setVisibility(GONE);
        breakingNewsAlert.setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= 16) {
            textLayout.setBackground(null);
        }
        else {
            textLayout.setBackgroundDrawable(null);
        }
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // A null or empty URL selects the solid scheme, otherwise the overlay scheme; the URL
        // itself is passed on unchanged.
        setBackground(TextUtils.isEmpty(url));
        image.setImageUrl(url, imageLoader);
    }

    /**
     * Overloads View.setBackground(Drawable) with a flag. True gives the no-image look: overlay
     * hidden, dark text without shadow, black play icon. False gives the over-image look: overlay
     * shown, white shadowed headline, darker-gray time text.
     */
    public void setBackground(boolean solidBackground) {
        if (solidBackground) {
            findViewById(R.id.image_overlay).setVisibility(GONE);
            headlineText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
            headlineText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            ((ImageView) findViewById(R.id.video_icon)).setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.playbutton_lin_black));
            timeSincePublishedText.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.text_dark));
        }
        else {
            findViewById(R.id.image_overlay).setVisibility(VISIBLE);
            headlineText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            // Half-transparent black shadow
            headlineText.setShadowLayer(2f, 1f, 1f, 0x80000000);
            ((ImageView) findViewById(R.id.video_icon))
                    .setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.playbutton_lin));
            timeSincePublishedText.setTextColor(
                    ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        }
    }

    public void setHeadlineText(String text) {
        headlineText.setText(text);
    }

    public void setTimeSincePublishedText(String text) {
        timeSincePublishedText.setText(text);
    }

    public void setHeadlineTextSize(float textSize) {
        headlineText.setTextSize(textSize);
    }

    public void setHasVideo(boolean hasVideo) {

        if (hasVideo) {
            videoIcon.setVisibility(VISIBLE);
        }
        else {
            videoIcon.setVisibility(GONE);
        }
    }

    public String getDesiredUrl(int size, ImageModel imageModel) {
        String imageUrl = null;
        // Picks the largest variant the width warrants and falls back downward past empty ones.
        // Width 900 tries max, then large, then small, then medium; width 700 starts at large;
        // width 500 starts at small; width 400 or less goes straight to medium. The result can
        // still be null or empty if the medium URL is.
        if (size > 800) {
            imageUrl = imageModel.getMaxUrl();
        }
        if (size > 600 && TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageModel.getLargeUrl();
        }
        if (size > 400 && TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageModel.getSmallUrl();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageModel.getMediumUrl();
        }

        return imageUrl;
    }

    public void initializeWithStory(@NotNull final BaseStoryModel story) {
        int measuredWidth = getMeasuredWidth();
        // A width of 0 means the view has not been measured yet, so URL selection waits for the
        // next global layout.
        if (measuredWidth == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi") // Protected by conditional
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so it runs only once. The removal
                            // method was renamed in API 16, hence the two calls.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            int measuredWidth = getMeasuredWidth();
                            String desiredUrl = getDesiredUrl(measuredWidth, story.getImage());
                            setImageUrl(desiredUrl, ImageCache.getDefaultImageLoader());
                        }
                    });
        }
        else {
            String desiredUrl = getDesiredUrl(measuredWidth, story.getImage());
            setImageUrl(desiredUrl, ImageCache.getDefaultImageLoader());
        }
        // Headline, time and video icon are set right away, whichever image path was taken. The
        // icon shows when the story's video string is non-empty.
        setHeadlineText(story.getHeadline());
        String timeDifference = Utilities.timeDifferenceInMins(System.currentTimeMillis(),
                story.getEditEpoch(), getContext());
        setHasVideo(!TextUtils.isEmpty(story.getVideo()));
        setTimeSincePublishedText(timeDifference);
    }
}
