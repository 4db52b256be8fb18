/*
 * Lead variant of the headline tile. It uses its own layout and, when the story's image has no
 * large URL, shows the story abstract and a spacer.
 */
package com.cyrarex.linmedia.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel;

import org.jetbrains.annotations.NotNull;

public class LeadHeadlineImageWidget extends HeadlineImageWidget {

    public LeadHeadlineImageWidget(Context context) {
        super(context);
    }

    public LeadHeadlineImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeadHeadlineImageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_lead_headline_image;
    }

    @Override
    protected void initView(AttributeSet attributes) {
        // Only delegates; the parent still reads the lead size flag from the XML attributes.
        super.initView(attributes);
    }

    @Override
    public void initializeWithStory(@NotNull BaseStoryModel story) {
        super.initializeWithStory(story);

        TextView abstractText = findViewById(R.id.headlines_image_abstract_text);
        View abstractSpacer = findViewById(R.id.abstract_spacer);

        // Keyed on the large URL alone, not on the URL actually loaded, so a story with only a max
        // or small image still shows the abstract. story.getImage() must be non-null.
        if (TextUtils.isEmpty(story.getImage().getLargeUrl())) {
            abstractText.setVisibility(VISIBLE);
            abstractSpacer.setVisibility(VISIBLE);
            abstractText.setText(story.getStoryAbstract());
        }
        else {
            abstractText.setVisibility(GONE);
            abstractSpacer.setVisibility(GONE);
        }

    }
}
