/*
 * Holds the bridge manager so that a surface view host can reach its Unity binder.
 */
package app.unity.bridge.impl;

import app.unity.bridge.UnitySurfaceView;

public class BridgeOwnerRef implements UnitySurfaceView.BridgeHost {

    public final UnityBridgeManager manager;

    public BridgeOwnerRef(UnityBridgeManager manager) {
        this.manager = manager;
    }
}
