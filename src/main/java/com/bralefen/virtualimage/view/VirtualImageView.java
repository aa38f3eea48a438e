package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area where a user's 3D virtual image is rendered (VirtualDialog). The 3D renderer is not in
 * the build, so the view keeps the image it was asked to show and draws nothing of it.
 */
public class VirtualImageView extends FrameLayout {
    private String property;
    private String uid;
    private String imageId;
    private String gender;

    public VirtualImageView(Context context) {
        super(context);
    }

    public VirtualImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image of property (its JSON) of user uid; animate is whether it enters animated. */
    public void showImage(String property, String uid, String imageId, String gender, boolean animate) {
        this.property = property;
        this.uid = uid;
        this.imageId = imageId;
        this.gender = gender;
    }

    public String getProperty() {
        return property;
    }

    public String getUid() {
        return uid;
    }
}
