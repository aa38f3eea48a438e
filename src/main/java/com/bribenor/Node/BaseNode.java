/*
 * Base for pipeline nodes bound to a renderer's work thread. init records that thread and runs
 * optional setup once, and release undoes it only when called from that same thread.
 */
package com.bribenor.Node;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseSurface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.Utils.BaseUtils;

public abstract class BaseNode {

	private static final String TAG = "bribenor.Node.BaseNode";
	
	protected final BaseGLRenderer mRenderer;
	
	private Thread mWorkThread;
	
	protected BaseNode(BaseGLRenderer renderer) {
		mRenderer = renderer;
	}

	protected int init(BaseUtils.Run run) {
		if (mRenderer == null || mRenderer.getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "init() error! (mRenderer == null || mRenderer.getWorkThread() != Thread.currentThread())");
			return -1;
		}
		
		// When already initialized, it returns 1 without rerunning the setup.
		if (mWorkThread != null)
			return 1;
		
		mWorkThread = mRenderer.getWorkThread();
		
		if (run != null) {
			final int ret = run.run();
			
			// A failed setup clears the thread so a later init can try again.
			if (ret < 0)
				unInit();
			return ret;
		}
		
		return 0;
	}
	
	protected boolean onWordThread() {
		return Thread.currentThread() == mWorkThread;
	}
	
	public void release() {
		if (onWordThread())
			unInit();
	}

	protected void unInit() {
		mWorkThread = null;
	}
	
	public abstract SourceBaseSurface getSurfaceForSource();
	public abstract BaseSurface getSurfaceForTarget();
}
