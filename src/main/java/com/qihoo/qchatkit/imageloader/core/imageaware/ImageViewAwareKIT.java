package com.qihoo.qchatkit.imageloader.core.imageaware;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Display target that wraps an ImageView.
 */
public class ImageViewAwareKIT implements ImageAwareKIT {

	protected final ImageView imageView;

	public ImageViewAwareKIT(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		if (imageView == null) {
			return false;
		}
		imageView.setImageDrawable(drawable);
		return true;
	}
}
