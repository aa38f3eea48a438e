/*
 * Holds only a Handler bound to the looper of the thread that constructs the manager.
 */
package com.bralefen.virtualimage.manager;

import android.os.Handler;

public class VirtualAnimationManager {

    private Handler handler = new Handler();

}
