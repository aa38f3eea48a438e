/*
 * An ImageView that receives loaded bitmaps through BitmapCallback and shows a copy rounded by
 * BitmapUtils2 with the stored width, height and 5. When that call returns null, it logs and keeps
 * its current image.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralefen.image.BitmapCallback;
import com.bralefen.utils.BitmapUtils2;
import com.bralefen.utils.LogUtils;

public class RoundImageView extends ImageView implements BitmapCallback {
	private int roundWidth;
	private int roundHeight;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, int w, int h) {
		super(context);

		setRoundSize(w, h);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Width and height stay 0 unless set here or by the two-int constructor; they are read only
	 * when a bitmap arrives.
	 */
	public void setRoundSize(int width, int height) {
		this.roundWidth = width;
		this.roundHeight = height;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		Bitmap round = BitmapUtils2.toRoundBitmap(bitmap, roundWidth, roundHeight, 5);
		if (round != null) {
			LogUtils.log("roundimage", "done");
			setImageBitmap(round);
		} else {
			LogUtils.log("roundimage", "null");
		}
	}
}
