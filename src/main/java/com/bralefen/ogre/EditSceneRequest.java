package com.bralefen.ogre;

import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.widget.ogre.Virtual3DLayer;

/**
 * One edit-scene request of Ogre3DVirtualImage: its generation, the caller's callback, the layer
 * its scene started on and the failure recorded for it. As the layer's listener it hands the
 * engine's events to its owner, which drops them once the request is stale.
 */
class EditSceneRequest implements IGift3DBaseListener {
    private final long generation;
    private final Ogre3DVirtualImage owner;
    private volatile EditSceneCallback callback;
    private volatile String failure;
    private volatile Virtual3DLayer layer;

    EditSceneRequest(long generation, EditSceneCallback callback, Ogre3DVirtualImage owner) {
        this.generation = generation;
        this.callback = callback;
        this.owner = owner;
    }

    long getGeneration() {
        return generation;
    }

    EditSceneCallback getCallback() {
        return callback;
    }

    void setCallback(EditSceneCallback callback) {
        this.callback = callback;
    }

    String getFailure() {
        return failure;
    }

    void setFailure(String failure) {
        this.failure = failure;
    }

    Virtual3DLayer getLayer() {
        return layer;
    }

    void setLayer(Virtual3DLayer layer) {
        this.layer = layer;
    }

    @Override
    public int onNotify(int id, int arg1, String arg2) {
        return owner.dispatchNotify(this, id, arg1, arg2);
    }

    @Override
    public String onRequireMessage(int id, String params) {
        return owner.dispatchRequireMessage(this, id, params);
    }
}
