/*
 * Mirrors the screen into a caller-supplied Surface through a MediaProjection virtual display.
 * start returns 0 once both the projection and the display exist, and -1 otherwise. release frees
 * the display and stops the projection.
 */
package com.lorriro.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import com.ralrito.utils.LogDebug;

public class SLScreenRecord {
	private final static String TAG = "SLScreenRecord";
	private MediaProjection sMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;
	
    /**
     * The display is released before the projection that created it is stopped. The method always
     * returns 0.
     */
    public int release() {
    	if (mVirtualDisplay != null) {
            LogDebug.i(TAG, "release VirtualDisplay");
            mVirtualDisplay.release();
        }
        LogDebug.i(TAG, "tear down MediaProjection");
        if (sMediaProjection != null) {
            sMediaProjection.stop();
            sMediaProjection = null;
        }
    	return 0;
    }
	
    public int start(MediaProjectionManager mgr,Handler handle,Intent intent, int width, int height, Surface surface) {
		int ret = -1;
		// The do/while(false) lets each failed step break out with ret still -1. A projection
		// obtained before a later failure stays in its field, so release still stops it.
		do{
			if(mgr == null)
				break;
			
	        // The result code is fixed to RESULT_OK, so intent must be the data returned from an
	        // approved screen-capture request.
	        sMediaProjection = mgr.getMediaProjection(Activity.RESULT_OK, intent);
	        if (sMediaProjection == null) {
	        	break;
	        }
	        
	        // The display is created at width by height with density 1 and auto-mirrors the screen
	        // into surface. State callbacks go through mCallback on handle.
	        mVirtualDisplay = sMediaProjection.createVirtualDisplay("screen_cap",width, height,
	                1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, 
	                surface, mCallback,
	                handle);
			if (mVirtualDisplay == null) {
	        	break;
	        }
			
			ret = 0;
		}while(false);
		
		return ret;
	}
    
    @SuppressLint("NewApi")
	private final VirtualDisplay.Callback mCallback = new VirtualDisplay.Callback() {
        @Override
        public void onPaused() {
            LogDebug.i(TAG, "Callback#onPaused:");
        }

        @Override
        public void onResumed() {
            LogDebug.i(TAG, "Callback#onResumed:");
        }

        @Override
        public void onStopped() {
            LogDebug.i(TAG, "Callback#onStopped:");
        }
    };
}
