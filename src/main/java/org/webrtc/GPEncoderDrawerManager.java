/*
 * Keeps one shared list of GPDrawer objects for the encoder side. It passes each face-position
 * update to every registered drawer in insertion order, and releases all of them on teardown.
 */
package org.webrtc;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

class GPEncoderDrawerManager {
    private List<GPDrawer> list = new ArrayList<>();

    private GPEncoderDrawerManager() {
    }

    void addDrawer(GPDrawer drawer) {
        list.add(drawer);
    }

    void setFacePosition(PointF[] position, float[] facePose, int pointLength) {
        for (GPDrawer drawer : list) {
            drawer.setFacePositions(position, facePose, pointLength);
        }
    }
    void removeAllDrawer() {
        for (GPDrawer drawer : list) {
            drawer.release();
        }
        list.clear();
    }

    private static GPEncoderDrawerManager instance = new GPEncoderDrawerManager();

    static GPEncoderDrawerManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes affect later
     * broadcasts and teardown.
     */
    List<GPDrawer> getList() {
        return list;
    }
}
