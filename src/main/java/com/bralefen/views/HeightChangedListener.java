package com.bralefen.views;

/** Told on the main thread when a HeightChangedLayout changes size. */
public interface HeightChangedListener {
	void onHeightChanged(int w, int h, int oldw, int oldh);
}
