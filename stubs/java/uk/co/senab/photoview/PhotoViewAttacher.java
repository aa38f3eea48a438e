package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable image view library's attacher (PhotoView 1.x): the served 1.2.4 lacks
 * onOutsidePhotoTap, which the app's own PictureView calls. Its photo-tap listener, and for the app's
 * PhotoViewEx a display matrix that is scaled about the view's centre and dragged by code; no gestures.
 */
public class PhotoViewAttacher {

    /** A tap on the shown photo (x and y as fractions of its width and height) or beside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Scales the image to scale about the view's centre (no animation in the stand-in). */
    public void setScale(float scale, boolean animate) {
        matrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        imageView.setImageMatrix(matrix);
    }

    /** The drawable's bounds as shown, null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    public void onDrag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    /** A new drawable: the matrix starts over. */
    public void update() {
        matrix.reset();
        imageView.setImageMatrix(matrix);
    }

    public void cleanup() {
        longClickListener = null;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) this.scaleType = scaleType;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }
}
