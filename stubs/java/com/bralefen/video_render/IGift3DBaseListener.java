package com.bralefen.video_render;

/**
 * Stand-in for the render engine's 3D gift listener: the engine tells a scene's events (an id with
 * two arguments) and asks for messages by id. The engine is not in the build, so nothing calls it.
 */
public interface IGift3DBaseListener {

    int onNotify(int id, int arg1, String arg2);

    String onRequireMessage(int id, String params);
}
