package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for the zoomable image view library's attacher (PhotoView 1.x): the served 1.2.4 lacks
 * onOutsidePhotoTap, which the app's own PictureView calls. Only its photo-tap listener; no pinch zoom.
 */
public class PhotoViewAttacher {

    /** A tap on the shown photo (x and y as fractions of its width and height) or beside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
