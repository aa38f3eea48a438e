package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image that shows a gift label on a seat's cover (its video or its radio layout). */
public class ProomLabalImageView extends ImageView implements IProomLabalView {

    public ProomLabalImageView(Context context) {
        super(context);
    }

    public ProomLabalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
