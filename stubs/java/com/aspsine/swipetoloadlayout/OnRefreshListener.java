// Stand-in for the SwipeToLoadLayout library (com.aspsine, no registry serves it): told when the
// user pulls the content down to refresh.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
