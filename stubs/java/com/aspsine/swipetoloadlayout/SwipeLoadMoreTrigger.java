// Stand-in for the SwipeToLoadLayout library's load-more trigger (com.aspsine, no registry serves it):
// what a footer is told when a pull asks for the next page. Nothing pulls here.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
