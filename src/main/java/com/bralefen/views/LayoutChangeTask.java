package com.bralefen.views;

/** Hands one size change of a HeightChangedLayout to its listener on the main thread. */
class LayoutChangeTask implements Runnable {

	private final HeightChangedLayout layout;
	private final int w;
	private final int h;
	private final int oldw;
	private final int oldh;

	LayoutChangeTask(HeightChangedLayout layout, int w, int h, int oldw, int oldh) {
		this.layout = layout;
		this.w = w;
		this.h = h;
		this.oldw = oldw;
		this.oldh = oldh;
	}

	@Override
	public void run() {
		layout.post(new Runnable() {
			@Override
			public void run() {
				HeightChangedListener listener = layout.listener;
				if (listener != null) {
					listener.onHeightChanged(w, h, oldw, oldh);
				}
			}
		});
	}
}
