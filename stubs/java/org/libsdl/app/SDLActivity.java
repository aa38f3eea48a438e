// Stand-in for SDL's Android activity (org.libsdl.app, SDL2's Java glue), which the first commit's
// video player extends and no registry serves. SDL's native library is not in the build: the
// activity keeps the running instance (x) and its drawing surface (y), and nothing draws into the
// surface, so the player shows no picture.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

public class SDLActivity extends Activity {

    /** The running SDL activity, or null. */
    public static SDLActivity x;

    /** The surface SDL draws into, created with the activity. */
    public static SurfaceView y;

    /** Whether the video keeps playing while the screen is paused (set by the subclass). */
    protected boolean v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x = this;
        y = new SurfaceView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (x == this) {
            x = null;
            y = null;
        }
    }
}
