/*
 * Compound RelativeLayout that shows a title string: each constructor inflates
 * nearbyDynamicTitleLayout into the view and caches its dynamicTitleText TextView, and setTitle
 * writes to that cached view.
 */
package com.bralefen.nearby.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.nearby.live.R;

public class NearbyDynamicTitleView extends RelativeLayout {
    public NearbyDynamicTitleView(Context context) {
        super(context);
        initView(context);
    }

    public NearbyDynamicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NearbyDynamicTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private TextView titleView;

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * findViewById on this that follows finds the text view; setTitle depends on this having run.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nearbyDynamicTitleLayout, this, true);
        titleView  = (TextView) findViewById(R.id.dynamicTitleText);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
