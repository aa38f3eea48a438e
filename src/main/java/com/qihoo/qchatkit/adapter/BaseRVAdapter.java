/*
 * Base RecyclerView adapter that holds a list of T and offers add, remove and clear edits, each of
 * which redraws the whole list. mList is the very list passed to setData, not a copy, and it is
 * null until setData is called. While it is null, every edit does nothing, getItem returns null,
 * getItemPosition returns -1, contains returns false and isEmpty returns true. Binding passes each
 * item and its position to holders that extend BaseViewHolder. A subclass therefore only creates
 * holders in onCreateViewHolder and fills their views in setModel.
 */
package com.qihoo.qchatkit.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.Utils;

import java.util.List;

public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter {

    protected List<T> mList;

    public void addItem(final T item) {
        if (item == null  || mList == null) {
            return;
        }
        mList.add(item);
        notifyDataSetChanged();
    }

    /**
     * 添加集合
     */
    public void addItemList(final List<T> newList) {
        if (newList == null || mList == null) {
            return;
        }
        mList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        if (mList == null) {
            return;
        }
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否包含此对象
     */
    public boolean contains(final T item) {
        if (item == null || mList == null) {
            return false;
        }
        return mList.contains(item);
    }

    public List<T> getData() {
        return mList;
    }

    /**
     * 获取指定对象
     */
    public T getItem(final int position) {
        // Returns null instead of throwing for a null list or an out-of-range position. For
        // example, position 3 with 3 items gives null.
        return mList == null || position < 0 || position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public int getItemCount() {
        return Utils.getSize(mList);
    }

    /**
     * 查找对象角标
     */
    public int getItemPosition(final T item) {
        if (item == null || mList == null) {
            return -1;
        }
        return mList.indexOf(item);
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        if (mList == null) {
            return true;
        }
        return mList.isEmpty();
    }

    /**
     * 绑定对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other types are left untouched. A BaseViewHolder gets its item through
        // getItem, which can be null, together with the position.
        if (holder == null) {
            return;
        }
        if (holder instanceof BaseViewHolder) {
            final BaseViewHolder baseHolder = (BaseViewHolder) holder;
            baseHolder.setModel(getItem(position), position);
        }
    }

    /**
     * 删除对象
     */
    public void removeItem(final T item) {
        if (item == null  || mList == null) {
            return;
        }
        // List.remove(Object) drops only the first element equal to item.
        mList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 删除集合对象
     */
    public void removeItemList(final List<T> removeList) {
        if (removeList == null || mList == null) {
            return;
        }
        // removeAll drops every element equal to any entry of removeList, so duplicates are all
        // removed.
        mList.removeAll(removeList);
        notifyDataSetChanged();
    }

    /**
     * 设置新组数据
     */
    public void setData(final List<T> data) {
        // Stores the given list itself, so later edits through this adapter change the caller's
        // list. Passing null makes later edits do nothing.
        mList = data;
        notifyDataSetChanged();
    }

    // 在指定位置添加
    public void addItem(final T item, int position) {
        if (item == null || mList == null) {
            return;
        }
        // position must be from 0 to the current size, or List.add throws
        // IndexOutOfBoundsException.
        mList.add(position, item);
        notifyDataSetChanged();
    }
    public void addItemList(final List<T> newList, int position) {
        if (newList == null || mList == null) {
            return;
        }
        // As with the single add, position must be from 0 to size. The new items are inserted in
        // order, starting at position.
        mList.addAll(position, newList);
        notifyDataSetChanged();
    }

    /**
     * Binding contract: setModel receives the item, which may be null, and its adapter position.
     * getView returns the root view.
     */
    public interface ViewHolder<T> {
        void setModel(final T model, final int index);

        // 视图
        View getView();
    }

    /**
     * ViewHolder的基类
     *
     * @param <T>
     */
    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements ViewHolder<T> {

        // view
        protected View contentView;

        public BaseViewHolder(final View itemView) {
            super(itemView);
            contentView = itemView;
        }

        /**
         * The cast is unchecked, so the type of the assigned variable must match the view with
         * that id, or a ClassCastException is raised at the assignment.
         */
        protected <V extends View> V findViewById(int viewId) {
            return contentView == null ? null : (V) contentView.findViewById(viewId);
        }

        @Override
        public View getView() {
            return contentView;
        }
    }
}
