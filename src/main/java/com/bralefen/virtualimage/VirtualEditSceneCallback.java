/*
 * Receives scene-loading results for the virtual image editor and applies them to the activity
 * through its static helpers. Each callback first confirms that it still belongs to the activity's
 * current scene, using the session id, request id, scene key and editor session captured at
 * construction. It then confirms that the activity is alive. Results from a superseded or
 * torn-down load are therefore dropped without touching the UI.
 */
package com.bralefen.virtualimage;

import android.view.View;

import com.bralefen.ogre.EditSceneCallback;
import com.bralefen.virtualpreload.VirtualResourceLoader;

class VirtualEditSceneCallback implements EditSceneCallback {

    private final VirtualEditActivity activity;
    private final long sessionId;
    private final long requestId;
    private final String sceneKey;
    private final VirtualResourceLoader.EditorSession editorSession;
    private final Runnable onReadyAction;

    VirtualEditSceneCallback(VirtualEditActivity activity, long sessionId, long requestId, String sceneKey, VirtualResourceLoader.EditorSession editorSession, Runnable onReadyAction) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.sceneKey = sceneKey;
        this.editorSession = editorSession;
        this.onReadyAction = onReadyAction;
    }

    @Override
    public void onFailed(String errMessage) {
        if (!VirtualEditActivity.isCurrentScene(activity, sessionId, requestId, sceneKey, editorSession)) {
            return;
        }
        if (!VirtualEditActivity.isActivityAlive(activity)) {
            return;
        }
        VirtualEditActivity.onSceneError(activity, errMessage);
    }

    @Override
    public void onReady() {
        if (!VirtualEditActivity.isCurrentScene(activity, sessionId, requestId, sceneKey, editorSession)) {
            return;
        }
        if (!VirtualEditActivity.isActivityAlive(activity)) {
            return;
        }
        // The flags are set before onReadyAction runs, so the action sees a ready, editable scene
        // with no error shown.
        VirtualEditActivity.setLoading(activity, false);
        VirtualEditActivity.onSceneReady(activity);
        VirtualEditActivity.setErrorShown(activity, false);
        VirtualEditActivity.setSceneReady(activity, true);
        VirtualEditActivity.setEditable(activity, true);
        // 隐藏加载视图
        if (VirtualEditActivity.getLoadingView(activity) != null) {
            VirtualEditActivity.getLoadingView(activity).setVisibility(View.GONE);
        }
        VirtualEditActivity.getSceneCover(activity).setVisibility(View.GONE);
        onReadyAction.run();
    }
}
