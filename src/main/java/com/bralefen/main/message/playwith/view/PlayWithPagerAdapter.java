/*
 * Supplies PlayWithItemView pages to a ViewPager as an endless carousel over a list of cards, or
 * as one page in single-page mode. The adapter keeps its own copy of the list, and setData
 * replaces it and notifies the pager. Because getItemPosition returns POSITION_NONE, that
 * notification destroys every existing page and rebuilds it with the new data.
 */
package com.bralefen.main.message.playwith.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.main.message.playwith.info.PlayWithCardInfo;
import com.bralefen.main.message.playwith.listener.PlayWithOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class PlayWithPagerAdapter extends PagerAdapter {

    private boolean singlePage = false;

    private PlayWithOnClickListener listener;

    private List<PlayWithCardInfo.ListBean> items = new ArrayList<>();

    public PlayWithPagerAdapter(List<PlayWithCardInfo.ListBean> list, PlayWithOnClickListener listener) {
        this.listener = listener;
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        if (singlePage) {
            return 1;
        }
        // A huge count lets the pager scroll almost without end; instantiateItem wraps positions
        // back onto the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PlayWithItemView itemView = new PlayWithItemView(container.getContext());
        if (items.size() > 0) {
            // Example: with 3 items, position 7 maps to index 1. An empty list adds an unbound
            // view.
            int index = position % items.size();
            itemView.bind(items.get(index), listener);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public void setData(List<PlayWithCardInfo.ListBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<PlayWithCardInfo.ListBean> getItems() {
        // Returns the internal list itself; changing it bypasses notifyDataSetChanged.
        return items;
    }

    public void setSinglePage(boolean value) {
        // Takes effect only when the pager next reads getCount, for example after setData notifies
        // it.
        singlePage = value;
    }
}
