package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.engine.glide.GlideImageLoader;

/**
 * A goods icon of the mall in its frame: the border image under the icon.
 */
public class VirtualSmallIconView extends FrameLayout {
    private final ImageView borderView;
    private final ImageView iconView;

    public VirtualSmallIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderView = new ImageView(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconAndBorder(String icon, String border) {
        GlideImageLoader.Companion.getInstance().loadImage(border, borderView);
        GlideImageLoader.Companion.getInstance().loadImage(icon, iconView);
    }
}
