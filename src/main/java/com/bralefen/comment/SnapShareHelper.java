package com.bralefen.comment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;

/** The snapshot card: shows the snapshot just taken; its share button tells the listener. */
class SnapShareHelper {
	private final View layout;
	private final ImageView image;
	private final SnapShareListener listener;
	private String path;

	SnapShareHelper(Context context, View layout, SnapShareListener listener) {
		this.layout = layout;
		this.listener = listener;
		image = (ImageView) layout.findViewById(R.id.snappic_image);
		layout.findViewById(R.id.snappic_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SnapShareHelper.this.listener.onSnapShareClick(path);
			}
		});
		layout.setVisibility(View.GONE);
	}

	void show(String snapPath) {
		path = snapPath;
		image.setImageBitmap(snapPath == null ? null : BitmapFactory.decodeFile(snapPath));
		layout.setVisibility(View.VISIBLE);
	}

	/** Hides the card (immediately: also forgets the snapshot). */
	void close(boolean immediately) {
		layout.setVisibility(View.GONE);
		if (immediately) {
			path = null;
		}
	}
}
