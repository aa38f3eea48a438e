package com.bralefen.main.feed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A RefreshAdapter over a plain list of items: a first page replaces the items, a next page is
 * added after them.
 *
 * @param <T> the item type
 */
public abstract class ListAdapter<T> extends RecyclerListViewWrapper.RefreshAdapter<List<T>, List<T>> {

    private final List<T> items = new ArrayList<>();

    public ListAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
    }

    public List<T> getItems() {
        return items;
    }

    /** The items, under the name that some adapters read them by. */
    public List<T> getData() {
        return items;
    }

    /** Replaces the items with the given list (GuessLikeAdapter's first page). */
    @Override
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        submitList((List<T>) data);
    }

    /** Replaces the items without telling the list; the caller notifies the change it made. */
    public void setItems(List<T> list) {
        if (list == items) {
            return;
        }
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    /** Replaces the items; null clears them. */
    public void submitList(List<T> list) {
        if (list == items) {
            notifyDataSetChanged();
            return;
        }
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected void refreshData(List<T> data) {
        submitList(data);
    }

    @Override
    protected void appendData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }
}
