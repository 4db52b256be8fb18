/*
 * Shows gallery images two per row, with a banner on every fifth row starting at row 1, and
 * reports taps as image indexes through OnGalleryItemSelectedListener. getView recycles rows
 * through ViewHolder, which finds both halves and builds the row's ad once when the row is
 * inflated; each bind then fills the halves from a GalleryImagePair and shows or hides the ad. Row
 * i covers images 2i and 2i+1, and the right half is hidden on a last row that holds a single
 * image.
 */
package com.cyrarex.linmedia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.GalleryModel;
import com.cyrarex.linmedia.app.utils.Utilities;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Together these put an ad on rows 1, 6, 11 and so on.
     */
    public static final int AD_FREQUENCY = 5;
    public static final int AD_POSITION_OFFSET = 1;

    private Context context;
    /**
     * Held by reference, not copied; getCount reads its current size on each call.
     */
    private ArrayList<GalleryModel.GalleryImageModel> images;
    private OnGalleryItemSelectedListener onGalleryItemSelectedListener;
    private String categoryType;

    public GalleryAdapter(Context context, ArrayList<GalleryModel.GalleryImageModel> images,
            OnGalleryItemSelectedListener onGalleryItemSelectedListener, String categoryType) {
        this.context = context;
        this.images = images;
        this.categoryType = categoryType;
        this.onGalleryItemSelectedListener = onGalleryItemSelectedListener;
    }

    @Override
    public int getCount() {
        // Half the image count rounded up: 5 images give 3 rows, the last holding image 4 alone.
        return images.size() / 2 + (images.size() % 2);
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.gallery_list_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder's ad was built at inflation, so binding only toggles its visibility for this
        // row.
        holder.configureViews(getImagePair(i), isAdPosition(i));

        return convertView;
    }

    private GalleryImagePair getImagePair(int pos) {
        // Row 2 maps to images 4 and 5; the right image is null when index 5 is past the list, but
        // its index is still passed along.
        int pos0 = pos * 2;
        int pos1 = pos0 + 1;

        return new GalleryImagePair(images.get(pos0), pos1 >= images.size() ? null : images.get(pos1), pos0, pos1);
    }

    private boolean isAdPosition(int pos) {
        // 1 % 5 and 6 % 5 both equal 1, so rows 1 and 6 show ads while rows 0 and 5 do not.
        return (pos % AD_FREQUENCY) == AD_POSITION_OFFSET;
    }

    private class ViewHolder extends BaseViewHolder {

        /**
         * These fields must stay without initializers: assignViews runs from the BaseViewHolder
         * constructor, before this class's field initializers, which would overwrite what it
         * assigned.
         */
        private View itemLayoutLeft;
        private View itemLayoutRight;
        private ImageView imageLeft;
        private ImageView imageRight;
        private TextView titleLeft;
        private TextView titleRight;
        private FrameLayout adView;

        protected ViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void assignViews() {
            itemLayoutLeft = convertView.findViewById(R.id.gallery_layout_left);
            itemLayoutRight = convertView.findViewById(R.id.gallery_layout_right);
            // Both halves use the same child ids, so each lookup is scoped to its half's layout.
            imageLeft = itemLayoutLeft.findViewById(R.id.image);
            imageRight = itemLayoutRight.findViewById(R.id.image);
            titleLeft = itemLayoutLeft.findViewById(R.id.title);
            titleRight = itemLayoutRight.findViewById(R.id.title);
            adView = convertView.findViewById(R.id.ad_view);
            // The ad is created once per inflated row and recycled rows keep their banner; the
            // page type needs a non-null categoryType for toLowerCase.
            if (adView != null) {
                AdHelper.init(adView)
                        .setPosition("lin-river-first")
                        .setSize(AdBuilder.SIZE_BANNER)
                        .setAdZone("weather")
                        .setPageType(categoryType.toLowerCase())
                        .setListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {}
                        }).create();
            }
        }

        public void configureViews(GalleryImagePair galleryImagePair, boolean isAd) {
            // The left half is always filled, since each row holds at least one image.
            configureViews(galleryImagePair.getImageLeft(), imageLeft, titleLeft);
            setVideoPreviewClickListener(itemLayoutLeft, galleryImagePair.getPositionLeft());
            // When the right image is null, the right view is hidden along with whatever image, title
            // and click listener a recycled row gave it.
            if (galleryImagePair.getImageRight() != null) {
                itemLayoutRight.setVisibility(View.VISIBLE);
                configureViews(galleryImagePair.getImageRight(), imageRight, titleRight);
                setVideoPreviewClickListener(itemLayoutRight, galleryImagePair.getPositionRight());
            } else {
                itemLayoutRight.setVisibility(View.INVISIBLE);
                itemLayoutRight.setOnClickListener(null);
            }
            // Visibility is set on every bind, so a recycled ad row does not keep its banner
            // showing on a non-ad row.
            if (isAd) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

        private void configureViews(GalleryModel.GalleryImageModel imageModel, ImageView image, TextView title) {
            // Each bind reloads the image from its URL and replaces the title, so nothing from a
            // recycled row remains.
            Utilities.loadImageOrGifCacheFree(image, imageModel.getUrl());
            title.setText(imageModel.getTitle());
        }

        /**
         * The click reports the image's index in the list, not the row position; each bind
         * replaces the previous listener with one capturing the new index.
         */
        private void setVideoPreviewClickListener(View imageLayout, final int position) {
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGalleryItemSelectedListener.onGalleryItemSelected(position);
                }
            });
        }
    }

    /**
     * Carries a row's two images and their list indexes; positionRight may point past the list
     * when imageRight is null.
     */
    private class GalleryImagePair {

        private GalleryModel.GalleryImageModel imageLeft;
        private GalleryModel.GalleryImageModel imageRight;
        private int positionLeft;
        private int positionRight;

        private GalleryImagePair(GalleryModel.GalleryImageModel imageLeft,
                GalleryModel.GalleryImageModel imageRight, int positionLeft, int positionRight) {
            this.imageLeft = imageLeft;
            this.imageRight = imageRight;
            this.positionLeft = positionLeft;
            this.positionRight = positionRight;
        }

        public GalleryModel.GalleryImageModel getImageLeft() {
            return imageLeft;
        }

        public void setImageLeft(GalleryModel.GalleryImageModel imageLeft) {
            this.imageLeft = imageLeft;
        }

        public GalleryModel.GalleryImageModel getImageRight() {
            return imageRight;
        }

        public void setImageRight(GalleryModel.GalleryImageModel imageRight) {
            this.imageRight = imageRight;
        }

        public int getPositionLeft() {
            return positionLeft;
        }

        public void setPositionLeft(int positionLeft) {
            this.positionLeft = positionLeft;
        }

        public int getPositionRight() {
            return positionRight;
        }

        public void setPositionRight(int positionRight) {
            this.positionRight = positionRight;
        }
    }

    /**
     * Receives the list index of the tapped image.
     */
    public interface OnGalleryItemSelectedListener {
        public void onGalleryItemSelected(int position);
    }
}
