package com.qihoo.qchatkit.imageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.qihoo.qchatkit.imageloader.core.assist.LoadedFromKIT;
import com.qihoo.qchatkit.imageloader.core.imageaware.ImageAwareKIT;
import com.qihoo.qchatkit.imageloader.core.imageaware.ImageViewAwareKIT;

/**
 * Displays bitmap with rounded corners, inset by a margin on every side.
 */
public class RoundedBitmapDisplayerKIT {

	protected final int cornerRadius;
	protected final int margin;

	public RoundedBitmapDisplayerKIT(int cornerRadiusPixels, int marginPixels) {
		this.cornerRadius = cornerRadiusPixels;
		this.margin = marginPixels;
	}

	public void display(Bitmap bitmap, ImageAwareKIT imageAware, LoadedFromKIT loadedFrom) {
		if (imageAware instanceof ImageViewAwareKIT) {
			imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
		} else {
			throw new IllegalArgumentException(
					"ImageAwareKIT should wrap ImageView. ImageViewAwareKIT is expected.");
		}
	}

	/**
	 * Draws the bitmap, stretched to the bounds less the margin, as a rounded rectangle.
	 */
	protected static class RoundedDrawable extends Drawable {

		protected final float cornerRadius;
		protected final int margin;
		protected final RectF mRect = new RectF();
		protected final RectF mBitmapRect;
		protected final BitmapShader bitmapShader;
		protected final Paint paint;

		RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			this.cornerRadius = cornerRadius;
			this.margin = margin;
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
			Matrix shaderMatrix = new Matrix();
			shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
