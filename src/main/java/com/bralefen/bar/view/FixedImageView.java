package com.bralefen.bar.view;

import android.content.Context;
import android.widget.ImageView;
import android.util.AttributeSet;

/**
 * The image view of the bar's full-figure pictures (the virtual figure previews, the linked
 * user's figure, the barkeeper); its callers use it as a plain image view.
 */
public class FixedImageView extends ImageView {

    public FixedImageView(Context context) {
        super(context);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
