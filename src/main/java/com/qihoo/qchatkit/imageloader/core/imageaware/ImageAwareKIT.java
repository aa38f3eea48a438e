package com.qihoo.qchatkit.imageloader.core.imageaware;

import android.graphics.drawable.Drawable;

/**
 * A target that a displayer shows a loaded image in.
 */
public interface ImageAwareKIT {
	/** Shows the drawable; false when the target can no longer show it. */
	boolean setImageDrawable(Drawable drawable);
}
