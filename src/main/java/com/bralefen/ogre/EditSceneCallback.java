package com.bralefen.ogre;

/**
 * Told on the UI thread how an edit-scene request of Ogre3DVirtualImage ended: the scene is ready,
 * or it failed with a reason.
 */
public interface EditSceneCallback {

    void onReady();

    void onFailed(String errMessage);
}
