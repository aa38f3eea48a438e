/*
 * Callbacks from GifGridView while a drag is tracked over its grid cells.
 */
package com.bralefen.imchat.face.view;

public interface GifGridViewTouchMoveListener {
    void onDragChanged(int fromPos, int targetPos);
    void onDragMove(int prePos, int targetPos, float scroolX, float scroolY, float w, float h);
}
