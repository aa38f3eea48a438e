package com.bralefen.user.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the follow dialog's tab mark to the page shown: the mark under the focus count for page 0,
 * the one under the fans count for page 1.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final DialogFansFocusContainerFragment dialog;

	PageChangeListener(DialogFansFocusContainerFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		dialog.topIndicator1.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		dialog.topIndicator2.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
