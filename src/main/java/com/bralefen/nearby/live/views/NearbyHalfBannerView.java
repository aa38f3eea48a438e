/*
 * Shows images from the first two cards of an ActivityBannerFeed and reports taps on them. Each
 * constructor runs initView, which inflates the layout and makes this view the click listener of
 * both images. updateView sizes both images from the screen width, stores the feed and starts the
 * image loads; onClick maps the tapped image to card 0 or 1 and hands that card to the
 * NearbyHalfBannerListener. The stored feed links the two, so no tap reaches the listener before a
 * feed with two or more cards has been accepted.
 */
package com.bralefen.nearby.live.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.engine.glide.GlideImageLoader;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.nearby.live.R;
import com.bralefen.resources.utils.Resource;
import com.bralefen.utils.DisplayUtils;

public class NearbyHalfBannerView extends LinearLayout implements View.OnClickListener {
    public NearbyHalfBannerView(Context context) {
        super(context);
        initView(context);
    }

    public NearbyHalfBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NearbyHalfBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private ImageView firstImage;
    private ImageView secondImage;
    private ActivityBannerFeed bannerFeed;
    private NearbyHalfBannerListener listener;
    private Context context;

    /**
     * Shared by all instances; adjustLayoutParams reads it only through getAspectRatio, so a
     * subclass can override that method to change the image shape.
     */
    private static float aspectRatio = 0.34285715F;
    // ratio of height to width
    protected float getAspectRatio() {
        return aspectRatio;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.nearbyHalfBannerLayout, this, true);
        firstImage = (ImageView) findViewById(R.id.halfBannerFirstImage);
        secondImage = (ImageView) findViewById(R.id.halfBannerSecondImage);
        firstImage.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        setCornerRadius(firstImage, 6);
        setCornerRadius(secondImage, 6);
    }

    public ActivityBannerFeed getBannerFeed() {
        return bannerFeed;
    }

    public void setListener(NearbyHalfBannerListener listener) {
        this.listener = listener;
    }

    private void setCornerRadius(ImageView imageView, float cornerRadius) {
    }

    /**
     * Each image gets half of the screen width less a 5 dp gap, and a height scaled from that
     * width. If the screen is 1080 px and dip2px(5f) gives 15, width = (1080 - 15) / 2 = 532 by
     * integer division and height = (int)(532 * 0.34285715) = 182.
     */
    private void adjustLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(5f)) / 2;
        lp.height = (int) (lp.width * getAspectRatio());
        imageView.setLayoutParams(lp);
        new StringBuilder().append("**adjustHalfBannerLayoutParams**lp.width=").append(lp.width)
                .append(",lp.height==").append(lp.height);
    }

    public void updateView(ActivityBannerFeed activityBannerFeed) {
        new StringBuilder().append("**updateView**activityBannerFeed=").append(activityBannerFeed);
        // A null feed, a null card list or fewer than two cards is ignored entirely: the stored
        // feed, sizes and images stay as they were. Cards past the second are never shown.
        if (activityBannerFeed != null && activityBannerFeed.cards != null && activityBannerFeed.cards.size() >= 2) {
            this.bannerFeed = activityBannerFeed;
            adjustLayoutParams(firstImage);
            adjustLayoutParams(secondImage);
            String photo1 = activityBannerFeed.cards.get(0).image;
            String photo2 = activityBannerFeed.cards.get(1).image;
            // An empty or null URL skips the load and leaves whatever the image view already
            // showed.
            if (!TextUtils.isEmpty(photo1)) {
                GlideImageLoader.Companion.getInstance().loadRoundImage(photo1, firstImage, Resource.INSTANCE.dpToPx(6));
            }
            if (!TextUtils.isEmpty(photo2)) {
                GlideImageLoader.Companion.getInstance().loadRoundImage(photo2, secondImage, Resource.INSTANCE.dpToPx(6));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = -1;
        if (v.getId() == R.id.halfBannerFirstImage) {
            index = 0;
        } else if (v.getId() == R.id.halfBannerSecondImage) {
            index = 1;
        }
        // Clicks on other views leave index at -1 and are dropped. All clicks are also dropped
        // while no listener or no feed is set.
        if (index >= 0 && listener != null && bannerFeed != null) {
            listener.onCardClick(index, bannerFeed.cards.get(index));
        }
    }

    /**
     * Receives the tapped position, 0 or 1, and the card at that position in the feed last
     * accepted by updateView.
     */
    public interface NearbyHalfBannerListener {
        void onCardClick(int index, CardInfo cardInfo);
    }
}
