package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.widget.ImageView;

import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.engine.glide.GlideImageLoader;

/** An activity cell of a section styled grid: its picture; a tap hands the activity and its url to the listener. */
public class GridActivityView extends ImageView {

    private ExploreTagStaggeredAdapter.Listener listener;
    private ActivityInfo activityInfo;

    public GridActivityView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(true);
        setMinimumHeight((int) (120 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFE8E4F4);
        setOnClickListener(v -> {
            if (listener != null && activityInfo != null) {
                listener.onActivityClick(v, activityInfo, activityInfo.url);
            }
        });
    }

    public void setListener(ExploreTagStaggeredAdapter.Listener listener) {
        this.listener = listener;
    }

    public void setActivityInfo(ActivityInfo info) {
        activityInfo = info;
        GlideImageLoader.getInstance().loadImage(info == null ? null : (info.image != null ? info.image : info.background), this);
    }
}
