package com.bralefen.bar.widget.profile;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bar.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a bar user's profile card (BarProfileDialog): the avatar and the user's feeds, each a
 * BarProfileCoverView. With more than one page the pager loops: every position shows the page at
 * position modulo the page count.
 */
public class BarProfileAdapter extends PagerAdapter {
    private final List<UserInfo.Feed> feeds = new ArrayList<>();
    private final List<BarProfileCoverView> shownViews = new ArrayList<>();

    public void setData(List<UserInfo.Feed> data) {
        feeds.clear();
        if (data != null) {
            feeds.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The page changed: a video that plays on another page stops. */
    public void onPageChanged() {
        for (BarProfileCoverView view : shownViews) {
            view.pausePlayback();
        }
    }

    @Override
    public int getCount() {
        return feeds.size() > 1 ? Integer.MAX_VALUE : feeds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BarProfileCoverView view = new BarProfileCoverView(container.getContext());
        view.bindFeed(feeds.get(position % feeds.size()));
        container.addView(view);
        shownViews.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BarProfileCoverView view = (BarProfileCoverView) object;
        view.pausePlayback();
        container.removeView(view);
        shownViews.remove(view);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
