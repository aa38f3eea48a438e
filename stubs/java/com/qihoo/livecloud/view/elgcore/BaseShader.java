package com.qihoo.livecloud.view.elgcore;

/** Stand-in for the SDK's shader that draws a texture to the surface; no GL context exists in this build. */
public class BaseShader {
    public static final String mDefaultFragment2 = "";

    public BaseShader(String fragment) { }

    public void onDraw(int textureId, int x, int y, int width, int height, int flag) { }

    public void releaseShader() { }
}
