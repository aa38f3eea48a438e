package org.cocos2dx.lib;

/**
 * The touch points of a motion event as the engine renders take them: pointer ids and positions
 * in the pointer order of the event, and whether more than one finger may touch at once.
 */
public class MTMotionInfo {
    public int[] ids;
    public float[] xs;
    public float[] ys;
    public boolean mMultipleTouchEnabled = true;
}
