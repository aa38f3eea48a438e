package com.bralefen.xiehou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.engine.glide.GlideImageLoader;
import com.bralefen.xiehou.R;
import com.bralefen.xiehou.bean.FeedCardBean;
import com.bralefen.xiehou.view.SwipeStackItemView;

import java.util.ArrayList;
import java.util.List;

/** The meet stack's cards: the live's cover and the anchor's name; the reminder enters the room. */
public class XiehouStackAdapter extends BaseAdapter {

    public interface ReminderClickListener {
        void onReminderClick();
    }

    private final Context context;
    private final ReminderClickListener reminderClickListener;
    private final List<FeedCardBean> items = new ArrayList<>();

    public XiehouStackAdapter(Context context, ReminderClickListener reminderClickListener) {
        this.context = context;
        this.reminderClickListener = reminderClickListener;
    }

    public void clear() {
        items.clear();
    }

    /** Adds the cards at the end and shows them. */
    public void addData(List<FeedCardBean> feeds) {
        items.addAll(feeds);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The card at [position], or null outside the list. */
    @Override
    public FeedCardBean getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeStackItemView view = convertView instanceof SwipeStackItemView
                ? (SwipeStackItemView) convertView : new SwipeStackItemView(context);
        FeedCardBean card = getItem(position);
        if (card != null) {
            GlideImageLoader.Companion.getInstance().loadImage(card.feed == null ? null : card.feed.image, view.coverView,
                    R.drawable.xiehou_default_bg, R.drawable.xiehou_default_bg);
            view.nameView.setText(card.author == null ? "" : card.author.nickname);
        }
        view.reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reminderClickListener != null) {
                    reminderClickListener.onReminderClick();
                }
            }
        });
        return view;
    }
}
