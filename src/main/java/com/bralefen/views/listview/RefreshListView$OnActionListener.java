package com.bralefen.views.listview;

/** Told of each finger move over a refreshing list: the raw vertical delta (down is positive). */
public interface RefreshListView$OnActionListener {
    void onTouchMove(int deltaY);
}
