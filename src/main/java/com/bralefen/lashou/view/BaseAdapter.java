package com.bralefen.lashou.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager adapter whose pages are plain views: a subclass builds the view of a position in
 * createItemView, is told in onItemActivated when a page becomes the pager's current one, and
 * follows the pager's page changes as its page change listener.
 */
abstract class BaseAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private View activeView;

    protected abstract View createItemView(ViewGroup container, int position);

    public void onItemActivated(View view, int position) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createItemView(container, position);
        // A cached page may still hang on the container it was built in.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (activeView == object) {
            activeView = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (activeView != object) {
            activeView = (View) object;
            onItemActivated(activeView, position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
