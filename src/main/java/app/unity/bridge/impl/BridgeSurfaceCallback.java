/*
 * Keeps the manager's cached Surface in step with the SurfaceHolder and pushes each change to the
 * Unity service. Creation stores and applies the surface, then tries to bind the service. A change
 * reapplies it and notifies the binder, and destruction clears it.
 */
package app.unity.bridge.impl;

import android.view.SurfaceHolder;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.logger.SudLogger;

public class BridgeSurfaceCallback implements SurfaceHolder.Callback {
        public final UnityBridgeManager manager;

       public BridgeSurfaceCallback(UnityBridgeManager manager) {
            this.manager = manager;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface is cached before binding, so onUnityCreated can hand it to the player
            // even when the binder connects later.
            manager.surface = holder.getSurface();
            SudLogger.d(UnityBridgeManager.TAG, "surfaceCreated：" + manager.surface);
            LogUtils.j("SudUnityMPBridgeMgr", "surfaceCreated：" + manager.surface);
            UnityBridgeManager.applySurface(manager);
            // bindUnityService returns early when already bound, destroyed, not started or in the
            // background, so a repeated creation does no harm.
            manager.bindUnityService();
        }

        @Override
        public void surfaceChanged(
                SurfaceHolder holder,
                int format,
                int width,
                int height
        ) {
            manager.surface = holder.getSurface();
            SudLogger.d(UnityBridgeManager.TAG, "surfaceChanged：" + manager.surface);
            LogUtils.j("SudUnityMPBridgeMgr", "surfaceChanged：" + manager.surface);
            UnityBridgeManager.applySurface(manager);
            if (manager.unityBinder != null) {
                try {
                    manager.unityBinder.notifySurfaceChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    SudLogger.d(UnityBridgeManager.TAG, "callOnSurfaceChanged error:" + LogUtils.m(e));
                    LogUtils.j("SudUnityMPBridgeMgr", "callOnSurfaceChanged error:" + LogUtils.m(e));
                }
            } else {
                LogUtils.j("SudUnityMPBridgeMgr", "callOnSurfaceChanged mBinder is null");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SudLogger.d(UnityBridgeManager.TAG, "surfaceDestroyed");
            LogUtils.j("SudUnityMPBridgeMgr", "surfaceDestroyed");
            // The surface is cleared and then pushed, so the service is given a null surface while
            // the holder has none.
            manager.surface = null;
            UnityBridgeManager.applySurface(manager);
        }
    }
