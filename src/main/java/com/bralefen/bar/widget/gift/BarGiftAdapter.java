/*
 * Pager adapter that shows one gift image per page and sends click, long-click and release events
 * to a BarGiftAction. setItems swaps the list, and because getItemPosition always returns
 * POSITION_NONE, each change makes the pager destroy and rebuild every page. Each page view
 * carries its BarGiftItem as its tag, and the listeners read the item back from the tag rather
 * than capturing it.
 */
package com.bralefen.bar.widget.gift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;

import java.util.ArrayList;
import java.util.List;

public class BarGiftAdapter extends PagerAdapter {

    /**
     * setItems stores the caller's list without copying it, and getCount calls size() on it, so it
     * must never be null.
     */
    private List<BarGiftItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private BarGiftAction action;

    public BarGiftAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<BarGiftItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every existing page is treated as stale, so notifyDataSetChanged rebuilds all pages
        // instead of reusing them.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((SimpleDraweeView) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, so the layout params are set in bindItemView before the view
        // is added to the container.
        View itemView = inflater.inflate(R.layout.bar_gift_pannel_item, null);
        bindItemView(itemView, items.get(position));
        container.addView(itemView);
        return itemView;
    }

    private void bindItemView(View root, BarGiftItem item) {
        // Makes the page fill the whole pager slot in both directions.
        root.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SimpleDraweeView giftItemView = root.findViewById(R.id.bar_gift_pannel_itemiv);
        // The resource string is turned into a URI by FrescoImageLoader.getResUri before loading.
        FrescoImageLoader.getInstance().loadImage(giftItemView, FrescoImageLoader.getResUri(item.resString));
        root.setTag(item);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onGiftClick((BarGiftItem) v.getTag());
                }
            }
        });
        // Returning false leaves the event to the click and long-click handling. ACTION_UP and
        // ACTION_CANCEL call onRelease, so the action learns when any press ends, including one
        // that began with a long click.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    int eventAction = event.getAction();
                    if (eventAction == MotionEvent.ACTION_UP
                            || eventAction == MotionEvent.ACTION_CANCEL) {
                        if (action != null) {
                            action.onRelease();
                        }
                    }
                }
                return false;
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (action != null) {
                    action.onGiftLongClick((BarGiftItem) v.getTag());
                }
                // Consuming the long click stops Android from also firing onClick when the finger
                // lifts.
                return true;
            }
        });
    }

    public void setAction(BarGiftAction action) {
        this.action = action;
    }

    /**
     * Value carried as a page's tag. resString is the image resource name, and isHeart and index
     * are passed through unchanged.
     */
    public static class BarGiftItem {
        public boolean isHeart;
        public String resString;
        public int index;

        public BarGiftItem(boolean isHeart, String resString, int index) {
            this.isHeart = isHeart;
            this.resString = resString;
            this.index = index;
        }

        @Override
        public String toString() {
            return "BarGiftItem{" +
                    "isHeart=" + isHeart +
                    ", resString='" + resString + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    public interface BarGiftAction {
        void onGiftClick(BarGiftItem item);

        void onRelease();

        void onGiftLongClick(BarGiftItem item);
    }
}
