package uk.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable image view library's view interface, beside the attacher's stand-in:
 * the members the app's PhotoViewEx implements.
 */
public interface IPhotoView {
    ImageView.ScaleType getScaleType();

    void setScaleType(ImageView.ScaleType scaleType);

    void setOnLongClickListener(View.OnLongClickListener listener);
}
