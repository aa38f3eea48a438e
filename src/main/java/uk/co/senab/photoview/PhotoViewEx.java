/*
 * Shows an image whose zoom and panning are handled by a PhotoViewAttacher, with the view itself
 * kept in matrix scale mode. Each image setter tells the attacher to update. setImageDrawable can
 * be blocked by suppressSetImage, or followed by centerImage when pendingReset is set. centerImage
 * applies targetScale before positioning the image.
 */
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class PhotoViewEx extends android.widget.ImageView implements IPhotoView {
    private final PhotoViewAttacher attacher;

    /**
     * Holds a scale type set while attacher is still null; the constructor applies it once the
     * attacher exists.
     */
    private ScaleType pendingScaleType;

    /**
     * When true, setImageDrawable ignores every call; centerImage and setImageResource clear it.
     */
    private boolean suppressSetImage = false;
    /**
     * When true, the next setImageDrawable centers the image afterwards and then clears the flag;
     * setImageResource also clears it.
     */
    private boolean pendingReset = false;
    float offsetY;
    float offsetX;
    float targetScale;

    public PhotoViewEx(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
    /**
     * Does nothing if attacher is null or getDisplayRect() returns null. Offsets are subtracted from the shift,
     * so positive offsets move the image up and left.
     */
    public void centerImage() {
        if (attacher == null) {
            return;
        }
        suppressSetImage = false;

        attacher.setScale(targetScale, false);

        // Move the image so its top-left corner sits at the view center, shifted by the offsets
        RectF r = attacher.getDisplayRect();
        if (r == null) return;

        // Example: a 1000 by 800 view with the display rect at left 100, top 50 gives dx 400 and
        // dy 350; an offsetX of 20 makes the horizontal drag 380.
        float dx = (float) (getWidth()  / 2.0 - r.left);
        float dy = (float) (getHeight() / 2.0 - r.top);

        attacher.onDrag(dx - offsetX, dy - offsetY);
    }
    public PhotoViewEx(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Calls the superclass directly, since the override only forwards to the attacher, which
        // does not exist yet.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);

        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return attacher.getScaleType();
    }
    private boolean keepAttached = false;

    @Override
    protected void onDetachedFromWindow() {
        if (!keepAttached) attacher.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A failed draw clears the drawable and requests garbage collection rather than
            // letting the exception propagate.
            super.onDraw(canvas);
        }
        catch (Exception e) {
            e.getMessage();
            setImageDrawable(null);
            System.gc();
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (suppressSetImage) {
            return;
        }
        super.setImageDrawable(drawable);
        // setImageBitmap calls through to this method
        if (null != attacher) {
            attacher.update();
        }
        // Runs after attacher.update() so centering works on the new drawable.
        if(pendingReset){
            centerImage();
            pendingReset = false;
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if(attacher != null) {
            attacher.update();
        }
        suppressSetImage = false;
        pendingReset = false;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The long click listener goes to the attacher, not to the view itself.
        attacher.setOnLongClickListener(l);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != attacher) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }
}
