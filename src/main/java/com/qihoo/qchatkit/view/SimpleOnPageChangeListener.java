package com.qihoo.qchatkit.view;

import androidx.viewpager.widget.ViewPager;

/**
 * A page change listener whose callbacks do nothing, so a caller overrides only the ones it needs.
 */
public class SimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
}
