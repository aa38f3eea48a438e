/*
 * Creates a fixed number of SurfaceTexture-backed source surfaces and tracks, through one shared
 * listener, when all their SurfaceTextures exist, when each has delivered a first frame, and when
 * they are all gone. init must run first: it validates count, size and listener, sizes the arrays,
 * and gives every source surface the same size and callback. The outer listener hears once when
 * all textures are created and once when every texture has produced a frame. On teardown it also
 * decides whether the textures get released.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;

import com.ralrito.utils.LogDebug;

public class CocosSourcesManager extends SourceBaseSurfacesManager {

	private static final String TAG = "BaseRender.CocosSourcesManager";

	private SurfaceTexture[] mSurfaceTextures;

	/**
	 * Counts textures created so far and doubles as the next free slot; destruction counts it back
	 * down.
	 */
	private int mSurfaceTextureIndex;

	private boolean[] mFrameAvailables;

	private boolean mFirstFramesAvailable;

	private int mSurfaceTextureWidth;

	private int mSurfaceTextureHeight;

	private CocosSurfaceTexturesManagerListener mListener;

	/**
	 * Shared by every source surface, so callbacks tell textures apart only by reference.
	 */
	private SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureBaseSurface.SurfaceTextureListener() {
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			// Once every texture has produced a frame, later frames return at once, so
			// onFirstFramesAvailable fires at most once per init.
			if (mFirstFramesAvailable) {
				return;
			}
			if (mSurfaceTextures != null) {
				// Assumes completion, then any other texture still without a frame clears it; with
				// two textures, a first frame from texture 0 leaves [true, false] and no callback,
				// and a later frame from texture 1 fires it.
				mFirstFramesAvailable = true;
				for (int i = 0; i < mSurfaceTextures.length; ++i) {
					if (mSurfaceTextures[i] == surfaceTexture) {
						mFrameAvailables[i] = true;
					} else if (!mFrameAvailables[i]) {
						mFirstFramesAvailable = false;
					}
				}
				if (mFirstFramesAvailable && mListener != null) {
					mListener.onFirstFramesAvailable();
				}
			}
		}

		@Override
		public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
			if (mSurfaceTextures != null && mSurfaceTextureIndex < mSurfaceTextures.length) {
				// Each texture gets the configured default buffer size before it is stored, and
				// the array goes to the listener once the last slot fills.
				surfaceTexture.setDefaultBufferSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
				mSurfaceTextures[mSurfaceTextureIndex++] = surfaceTexture;
				if (mSurfaceTextureIndex == mSurfaceTextures.length) {
					if (mListener != null) {
						mListener.onSurfaceTexturesCreated(mSurfaceTextures);
					}
				}
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			// When the live count reaches zero, all stored textures are torn down together.
			if (mSurfaceTextureIndex > 0) {
				--mSurfaceTextureIndex;
				if (mSurfaceTextureIndex == 0 && mSurfaceTextures != null) {
					releaseSurfaceTextures();
				}
			}
			return false;
		}

		@Override
		public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {

		}
	};

	/**
	 * Requires a non-null texture array; the listener's answer decides whether the textures are
	 * released, and the slots are cleared either way.
	 */
	private void releaseSurfaceTextures() {
		boolean release = true;
		if (mListener != null && mSurfaceTextures[0] != null) {
			release = mListener.onSurfaceTexturesDestroyed();
		}
		for (int i = 0; i < mSurfaceTextures.length; ++i) {
			if (mSurfaceTextures[i] != null) {
				if (release) {
					mSurfaceTextures[i].release();
				}
				mSurfaceTextures[i] = null;
			}
		}
	}

	public int init(int surfaceTextureNum, int surfaceTextureWidth, int surfaceTextureHeight,
			CocosSurfaceTexturesManagerListener cocosSurfaceTexturesManagerListener) {
		if (surfaceTextureNum <= 0
				|| surfaceTextureWidth <= 0
				|| surfaceTextureHeight <= 0
				|| cocosSurfaceTexturesManagerListener == null) {
			LogDebug.e(TAG, "init() error! surfaceTextureNum = " + surfaceTextureNum
					+ ", surfaceTextureWidth = " + surfaceTextureWidth
					+ ", surfaceTextureHeight = " + surfaceTextureHeight
					+ ", listener = " + cocosSurfaceTexturesManagerListener);
			return -1;
		}
		if (super.init() < 0) {
			return -1;
		}

		mSurfaceTextureWidth = surfaceTextureWidth;
		mSurfaceTextureHeight = surfaceTextureHeight;
		mListener = cocosSurfaceTexturesManagerListener;
		mSurfaceTextures = new SurfaceTexture[surfaceTextureNum];
		mSurfaceTextureIndex = 0;
		mFrameAvailables = new boolean[surfaceTextureNum];
		mFirstFramesAvailable = false;

		mSourceBaseSurfaces = new SurfaceTextureBaseSurface[surfaceTextureNum];
		SurfaceTextureBaseSurface surfaceTextureBaseSurface;
		for (int i = 0; i < surfaceTextureNum; ++i) {
			surfaceTextureBaseSurface = new SurfaceTextureBaseSurface();
			surfaceTextureBaseSurface.init(null, mSurfaceTextureListener);
			surfaceTextureBaseSurface.setSurfaceSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			mSourceBaseSurfaces[i] = surfaceTextureBaseSurface;
		}
		return 0;
	}

	@Override
	public void release() {
		// Anywhere but the work thread it only logs and returns, leaving all state in place.
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		super.release();
		if (mSurfaceTextures != null) {
			releaseSurfaceTextures();
			mSurfaceTextures = null;
		}
		mFrameAvailables = null;
		mListener = null;
	}

	/**
	 * Callbacks run from the shared texture listener; the boolean from onSurfaceTexturesDestroyed
	 * controls whether the textures are released.
	 */
	public interface CocosSurfaceTexturesManagerListener {
		void onFirstFramesAvailable();
		void onSurfaceTexturesCreated(SurfaceTexture[] surfaceTextures);
		boolean onSurfaceTexturesDestroyed();
	}
}
