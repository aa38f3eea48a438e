package com.bralefen.views.rotate;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that tells its callback when the screen's orientation changes. */
public class RotateRelativeLayout extends RelativeLayout {

    private ViewRotateCallback rotateCallback;

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateCallback(ViewRotateCallback callback) {
        rotateCallback = callback;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rotateCallback != null) {
            rotateCallback.onRotate(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }
}
