package com.bralefen.feeds.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter over ready-made page views (the pages of room pairs of PalRoomView and
 * PopularPartyView): page i shows views.get(i).
 */
public class CommonViewPagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    public CommonViewPagerAdapter(List<? extends View> views) {
        this.views.addAll(views);
    }

    public List<View> getViews() {
        return views;
    }

    /** Puts new pages in place of the old ones (a page count change included). */
    public void updateViews(List<? extends View> views) {
        this.views.clear();
        this.views.addAll(views);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are replaced as a whole, so the pager asks again for every page after an update. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
