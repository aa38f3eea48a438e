/*
 * Shows a loaded bitmap with the rounded-corner drawing inherited from the parent displayer, then
 * darkens its edges with an oval shadow. The display call wraps the bitmap in a nested drawable,
 * and that drawable rebuilds its vignette shader each time its bounds change, since the gradient's
 * centre and radius come from the drawable's current rectangle.
 */
package com.qihoo.qchatkit.imageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.qihoo.qchatkit.imageloader.core.assist.LoadedFromKIT;
import com.qihoo.qchatkit.imageloader.core.imageaware.ImageAwareKIT;
import com.qihoo.qchatkit.imageloader.core.imageaware.ImageViewAwareKIT;

/**
 * Displays bitmap with rounded corners and vignette effect.
 */
public class RoundedVignetteBitmapDisplayerKIT extends RoundedBitmapDisplayerKIT {

	public RoundedVignetteBitmapDisplayerKIT(int cornerRadiusPixels, int marginPixels) {
		super(cornerRadiusPixels, marginPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAwareKIT imageAware, LoadedFromKIT loadedFrom) {
		// Only an image-view wrapper is accepted; any other image target is rejected with an
		// exception instead of being skipped silently.
		if (imageAware instanceof ImageViewAwareKIT) {
			imageAware.setImageDrawable(new RoundedVignetteDrawable(bitmap, cornerRadius, margin));
		} else {
			throw new IllegalArgumentException(
					"ImageAwareKIT should wrap ImageView. ImageViewAwareKIT is expected.");
		}
	}

	protected static class RoundedVignetteDrawable extends RoundedDrawable {

		RoundedVignetteDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			super(bitmap, cornerRadius, margin);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// The gradient stays transparent out to 70% of its radius, then fades to black at
			// alpha 0x7F (127 of 255) at the edge. The centre y is divided by 0.7 so that the 0.7
			// vertical scale below brings it back to mRect's centre; for centerX 100 the shadow
			// reaches 130 px across and 91 px vertically, which gives an oval.
			RadialGradient vignette = new RadialGradient(mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX()
					* 1.3f, new int[] { 0, 0, 0x7F000000 }, new float[] { 0.0f, 0.7f, 1.0f }, Shader.TileMode.CLAMP);
			Matrix oval = new Matrix();
			// Squashes the gradient vertically so it follows a wider-than-tall oval rather than a
			// circle.
			oval.setScale(1.0f, 0.7f);
			vignette.setLocalMatrix(oval);

			// SRC_OVER draws the vignette on top of the bitmap shader, so the shadow darkens the
			// image rather than replacing it.
			paint.setShader(new ComposeShader(bitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
		}
	}
}
