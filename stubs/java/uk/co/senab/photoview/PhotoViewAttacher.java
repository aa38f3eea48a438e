package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for the zoomable image view library (PhotoView 1.x, served from no Maven registry):
 * only its photo-tap listener, which the app's own PictureView calls; no pinch zoom.
 */
public class PhotoViewAttacher {

    /** A tap on the shown photo (x and y as fractions of its width and height) or beside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
