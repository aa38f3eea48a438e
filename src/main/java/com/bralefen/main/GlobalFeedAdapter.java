package com.bralefen.main;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of GlobalFragment's feed: the author and the title of each feed, with an action (follow)
 * and a more button handed to the fragment's listeners.
 */
class GlobalFeedAdapter extends BaseAdapter {

    /** Told of a row's action button. */
    interface OnItemActionListener {
        void onItemAction(BaseFeed feed);
    }

    /** Told of a row's more button. */
    interface OnItemMoreListener {
        void onItemMore(BaseFeed feed);
    }

    private final Context context;
    private final List<BaseFeed> feeds = new ArrayList<>();
    private OnItemActionListener actionListener;
    private OnItemMoreListener moreListener;

    GlobalFeedAdapter(Context context) {
        this.context = context;
    }

    void setData(List<BaseFeed> data) {
        feeds.clear();
        if (data != null) {
            feeds.addAll(data);
        }
        notifyDataSetChanged();
    }

    void setOnItemActionListener(OnItemActionListener listener) {
        actionListener = listener;
    }

    void setOnItemMoreListener(OnItemMoreListener listener) {
        moreListener = listener;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public BaseFeed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(context);
            text.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView action = new TextView(context);
            action.setText("关注");
            action.setTextColor(Color.rgb(0xFF, 0x40, 0x81));
            row.addView(action);
            TextView more = new TextView(context);
            more.setText(" ⋯ ");
            row.addView(more);
        }
        final BaseFeed feed = feeds.get(position);
        String title = "";
        if (feed instanceof BaseFocusFeed) {
            BaseFocusFeed focus = (BaseFocusFeed) feed;
            String name = focus.author == null ? "" : focus.author.nickname;
            title = (name == null ? "" : name) + (focus.title == null || focus.title.isEmpty() ? "" : "  " + focus.title);
        }
        ((TextView) row.getChildAt(0)).setText(title);
        row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemAction(feed);
                }
            }
        });
        row.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onItemMore(feed);
                }
            }
        });
        return row;
    }
}
