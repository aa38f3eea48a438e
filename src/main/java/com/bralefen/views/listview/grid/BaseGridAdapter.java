package com.bralefen.views.listview.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays a grid out in a ListView: each list row is a horizontal strip of getColumnCount() cells
 * that the subclass makes with getItemView. Cells are square, their side the list's width less
 * the item padding on both sides and the gaps between columns, shared out among the columns.
 */
public abstract class BaseGridAdapter extends BaseAdapter {

    protected final Context context;

    public BaseGridAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemCount();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public abstract int getColumnCount();

    public abstract int getRowSpacing();

    public abstract int getHorizontalSpacing();

    public abstract int getVerticalSpacing();

    public abstract int getItemPadding();

    /** Side of one square cell in pixels. */
    public int getItemSize() {
        int columns = Math.max(1, getColumnCount());
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int free = width - 2 * getItemPadding() - (columns - 1) * getHorizontalSpacing();
        return Math.max(0, free / columns);
    }

    @Override
    public int getCount() {
        int columns = Math.max(1, getColumnCount());
        return (getItemCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        int columns = Math.max(1, getColumnCount());
        LinearLayout rowView;
        if (convertView instanceof LinearLayout) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rowView.setPadding(0, row == 0 ? 0 : getRowSpacing(), 0, 0);
        int count = getItemCount();
        for (int column = 0; column < columns; column++) {
            int position = row * columns + column;
            View old = column < rowView.getChildCount() ? rowView.getChildAt(column) : null;
            if (position >= count) {
                if (old != null) {
                    old.setVisibility(View.INVISIBLE);
                }
                continue;
            }
            View cell = getItemView(position, old, rowView);
            cell.setVisibility(View.VISIBLE);
            if (cell != old) {
                if (old != null) {
                    rowView.removeViewAt(column);
                }
                rowView.addView(cell, column);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
            lp.leftMargin = column == 0 ? 0 : getHorizontalSpacing();
            cell.setLayoutParams(lp);
        }
        return rowView;
    }
}
