/*
 * Handles tab clicks on the activity's strip. Clicking the page already shown does nothing; any
 * other tab moves the ViewPager to that index.
 */
package com.bralefen.mytask;

import com.astuetz.PagerSlidingTabStrip;

class MyTaskActivityTabListener implements PagerSlidingTabStrip.OnPagerTabClickListener{
	final MyTaskActivity activity;

	MyTaskActivityTabListener(MyTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int clickedTabIndex) {
		int currentItem = activity.viewPager.getCurrentItem();

		if (clickedTabIndex == currentItem) {
			return;
		}
		activity.viewPager.setCurrentItem(clickedTabIndex);
	}
}
