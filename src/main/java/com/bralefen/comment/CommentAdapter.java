package com.bralefen.comment;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The live screen's chat list: one line a comment ("nickname: content"), newest at the bottom.
 * A hidden comment stays in the list without a line. Changes show on {@link #notifyChanged()}.
 */
public class CommentAdapter extends BaseAdapter {

    private final ListView listView;
    private final Activity activity;
    private final List<StuCommentItem> items = new ArrayList<>();
    private final List<StuCommentItem> hidden = new ArrayList<>();
    private boolean changed;
    private boolean keyboardShown;
    private FragmentComment fragment;
    private android.os.Handler handler;

    public CommentAdapter(ListView listView, MyListenerRelativeLayout root, Activity activity) {
        this.listView = listView;
        this.activity = activity;
        listView.setAdapter(this);
    }

    /** The panel the list belongs to, and its handler. */
    public void setFragment(FragmentComment fragment) {
        this.fragment = fragment;
    }

    public void setHandler(android.os.Handler handler) {
        this.handler = handler;
    }

    /** Whether the keyboard is up over the list. */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean shown) {
        keyboardShown = shown;
    }

    public void addComment(StuCommentItem item) {
        items.add(item);
        changed = true;
    }

    public void hideComment(StuCommentItem item) {
        hidden.add(item);
        changed = true;
    }

    public void removeComment(StuCommentItem item) {
        items.remove(item);
        hidden.remove(item);
        changed = true;
    }

    /** Redraws the list when something changed since the last call, and scrolls to the newest line. */
    public void notifyChanged() {
        if (!changed) {
            return;
        }
        changed = false;
        notifyDataSetChanged();
        if (getCount() > 0) {
            listView.setSelection(getCount() - 1);
        }
    }

    private List<StuCommentItem> visible() {
        List<StuCommentItem> list = new ArrayList<>(items);
        list.removeAll(hidden);
        return list;
    }

    @Override
    public int getCount() {
        return visible().size();
    }

    @Override
    public StuCommentItem getItem(int position) {
        return visible().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        if (convertView == null) {
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setShadowLayer(2, 0, 1, Color.BLACK);
        }
        StuCommentItem item = getItem(position);
        String content = item.content == null ? "" : item.content;
        view.setText(TextUtils.isEmpty(item.nickname) ? content : item.nickname + ": " + content);
        return view;
    }
}
