/*
 * A generic BaseAdapter that keeps a list of items and creates row views through holders. getView
 * asks the subclass's createViewHolder for a holder only when no recycled view is passed in. It
 * stores that holder as the view's tag and reads it back from the tag on later calls, then binds
 * the row with setModel. BaseViewHolder inflates its layout in its own constructor, so a
 * subclass's getLayoutId runs before the subclass's own fields are assigned.
 */
package com.bralefen.base.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.utils.LivingLog;

import java.util.List;

/**
 * 自动实现viewholder机制的泛型Adapter
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    /**
     * Null until setItems is called, and every reader treats null as an empty list. The reference
     * is stored as given, so clear empties the caller's own list.
     */
    protected List<T> items;

    /**
     * Passing null makes getCount report zero rows; notifyDataSetChanged makes the attached list
     * redraw with the new contents.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public T getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing, so setModel can
        // receive null.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LivingLog.d("ArrayListAdapter", "getView:position:" + position);
        ViewHolder<T> holder;
        // With no recycled view, a fresh holder is made and its view is tagged with it, so a later
        // call that gets this view as convertView reuses the holder instead of inflating again.
        if (view == null) {
            holder = createViewHolder(position, LayoutInflater.from(parent.getContext()));
            view = holder.getView();
            if (view != null) {
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder<T>) view.getTag();
        }

        // If the holder has no view, for example because BaseViewHolder's inflate threw, binding
        // is skipped and null is returned.
        if (view != null) {
            holder.setModel(getItem(position), position);
        }
        return view;
    }

    /**
     * Does nothing while the list is null. Otherwise it empties the very list object given to
     * setItems.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Called once per newly created row view, not once per bind. The position is that of the row
     * that first needed the view, not the rows the holder will show later.
     */
    protected abstract ViewHolder<T> createViewHolder(int position, LayoutInflater inflater);

    public interface ViewHolder<T> {
        View getView();

        void setModel(T t, int position);
    }

    public abstract static class BaseViewHolder<T> implements ViewHolder<T> {
        protected View rootView;

        public abstract int getLayoutId();

        public BaseViewHolder(LayoutInflater inflater) {
            super();
            try {
                // Any Exception or OutOfMemoryError during inflation is printed and leaves
                // rootView null.
                rootView = inflater.inflate(getLayoutId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null instead of throwing when rootView could not be inflated.
         */
        protected View findView(int id) {
            if (rootView == null)
                return null;
            return rootView.findViewById(id);
        }

        @Override
        public View getView() {
            return rootView;
        }

    }
}
