/*
 * Sends key and touch input from this SurfaceView to the Unity service binder. Once a host is set,
 * each event is injected through the binder held by the host's manager. The view's own handling is
 * used only while no host is set.
 */
package app.unity.bridge;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import sud.mgp.engine.hub.real.unity.mp.remote.UnityAidlService;
import app.unity.bridge.impl.BridgeOwnerRef;

public class UnitySurfaceView extends SurfaceView {
    /**
     * Stays null until setHost is called, and while it is null every handler falls back to the
     * SurfaceView default.
     */
    public BridgeHost host;

    public void setHost(BridgeHost host) {
        this.host = host;
    }
    public UnitySurfaceView(Context context) {
        super(context);
    }

    public interface BridgeHost {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (host == null) return super.onKeyDown(keyCode, event);
        BridgeHost owner = host;
        // The host must be a BridgeOwnerRef, or this cast throws ClassCastException.
        BridgeOwnerRef ref = (BridgeOwnerRef) owner;
        UnityAidlService binder = ref.manager.unityBinder;
        if (binder != null) {
            boolean result = false;
            try {
                result = binder.injectKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A remote failure is printed and the event counts as not handled.
            return result;
        }
        // With no bound binder the event is reported as not handled and is not passed to the
        // superclass.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (host == null) return super.onKeyUp(keyCode, event);
        BridgeHost owner = host;
        BridgeOwnerRef ref = (BridgeOwnerRef) owner;
        UnityAidlService binder = ref.manager.unityBinder;
        if (binder != null) {
            boolean result = false;
            try {
                result = binder.injectKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (host == null) return super.onTouchEvent(event);
        BridgeHost owner = host;
        BridgeOwnerRef ref = (BridgeOwnerRef) owner;
        UnityAidlService binder = ref.manager.unityBinder;
        if (binder != null) {
            boolean result = false;
            try {
                result = binder.injectMotionEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return false;
    }
}
