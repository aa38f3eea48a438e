/*
 * Preview-side twin of the encoder manager. One static instance owns a list of GPDrawer objects,
 * fans face positions out to each of them, and releases and empties the list on request.
 */
package org.webrtc;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

class GPPreviewDrawerManager {
    private List<GPDrawer> list = new ArrayList<>();

    private GPPreviewDrawerManager() {
    }

    /**
     * There is no duplicate check, so a drawer added twice gets each face update twice and is
     * released twice.
     */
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
        // Clearing after the release loop leaves the instance empty and reusable for new drawers.
        list.clear();
    }

    private static GPPreviewDrawerManager instance = new GPPreviewDrawerManager();

    static GPPreviewDrawerManager getInstance() {
        return instance;
    }

    List<GPDrawer> getList() {
        return list;
    }
}
