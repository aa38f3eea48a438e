// Stand-in for the SwipeToLoadLayout library's trigger (com.aspsine, no registry serves it): what a
// header or footer is told while a pull goes on. Nothing pulls here, so nothing calls it.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
