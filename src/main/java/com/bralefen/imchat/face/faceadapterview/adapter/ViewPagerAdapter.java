/*
 * Pages a fixed list of GridView pages in a ViewPager, with each GridView serving as its own page
 * key object. instantiateItem adds the page at a position to the pager and returns it, destroyItem
 * removes that same page, and isViewFromObject matches by identity.
 */
package com.bralefen.imchat.face.faceadapterview.adapter;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<GridView> views;

	public ViewPagerAdapter(List<GridView> views) {
		this.views = views;
	}


	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
