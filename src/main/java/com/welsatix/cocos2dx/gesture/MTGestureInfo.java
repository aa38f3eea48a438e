package com.welsatix.cocos2dx.gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * The hand gestures found in a frame, as the gesture game layer reads them in JSON (through
 * MTJSONUtils): each with its type and its point in the frame (0..1, y up).
 */
public class MTGestureInfo {
    public List<GesturesBean> gestures = new ArrayList<>();

    public static class GesturesBean {
        public int type;
        public float x;
        public float y;

        public GesturesBean(int type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }
}
