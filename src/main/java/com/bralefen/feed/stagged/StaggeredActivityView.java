package com.bralefen.feed.stagged;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.engine.glide.GlideImageLoader;

/** An activity row of a staggered list: the activity's background picture across the row. */
public class StaggeredActivityView extends ImageView {

    public StaggeredActivityView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(true);
        setMinimumHeight((int) (90 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFE8E4F4);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBackgroundImage(String url) {
        GlideImageLoader.getInstance().loadImage(url, this);
    }
}
