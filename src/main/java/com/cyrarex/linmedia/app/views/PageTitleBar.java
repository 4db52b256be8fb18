/*
 * A title bar that inflates its layout into itself from every constructor and caches the title
 * text and icon views. configureAttrs then fills them in.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.R;

public class PageTitleBar extends FrameLayout {

    private TextView titleTextView;
    private ImageView iconImageView;

    public PageTitleBar(Context context) {
        super(context);
        initializeViews();
    }

    public PageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews();
    }

    public PageTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews();
    }

    private void initializeViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.display_title_bar, this);

        titleTextView = findViewById(R.id.title);
        iconImageView = findViewById(R.id.icon);
    }

    /**
     * color is a packed colour int, not a resource id, because it goes to setBackgroundColor. The
     * icon is applied as the ImageView's background, not as its image.
     */
    public void configureAttrs(String title, int iconResource, int color) {

        titleTextView.setText(title);
        iconImageView.setBackgroundResource(iconResource);

        setBackgroundColor(color);
    }
}
