package net.melraro.gdxImpl;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidInput;

/**
 * Stand-in for the 3D engine's offscreen libGDX application (Gdx.app, graphics and files on the
 * render thread's EGL context). No application is made here: init fails (-1).
 */
public class AndroidApplicationImpl {
    public int init(Context context, int width, int height, AndroidInput input) {
        return -1;
    }
}
