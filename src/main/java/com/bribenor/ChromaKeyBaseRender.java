/*
 * Adds a chroma key effect to the square-texture base renderer, choosing at configuration time
 * between a face-aware filter and a plain one depending on whether a face listener was supplied.
 * The chosen filter becomes the main filter of the inherited filter group. Before each draw it
 * receives the horizontal extent of the first detected face, and the source size is forwarded
 * whenever a source surface changes size. Keying parameters go through setters that must run on
 * the renderer's work thread; they return -1 on any other thread and 0 after passing the value to
 * the main filter.
 */
package com.bribenor;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.ARChromaKeyFilter;
import com.bribenor.BaseFilter.ChromaKeyFilter;

public class ChromaKeyBaseRender extends SquareTexturesBaseRender {

	private static final String TAG = "BaseRender.ChromaKeyBaseRender";

	private static final int MAX_FACE_NUMBER = 1;

	/**
	 * Reused every frame so face data needs no per-frame allocation; it is only filled and read
	 * when a listener exists.
	 */
	private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];

	private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

	/**
	 * With a listener, one face record is created up front with a PointF in every point slot, so
	 * the listener can write coordinates straight into them; without one the array stays
	 * null-filled and is never read.
	 */
	public ChromaKeyBaseRender(FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
		mListener = listener;
		if (listener != null) {
			for (int i = 0; i < mFaceUFaceInfos.length; ++i) {
				FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
				for (int ii = 0; ii < faceUFaceInfo.mFacePoints.length; ++ii) {
					faceUFaceInfo.mFacePoints[ii] = new PointF();
				}
				mFaceUFaceInfos[i] = faceUFaceInfo;
			}
		}
	}

	@Override
	protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetSurface) {
		// A non-null first source is required because the filter's texture type comes from it;
		// failing that, -1 is returned before any filter is added.
		if (sources == null || sources.length < 1 || sources[0] == null) {
			LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
			return -1;
		}
		// The listener fixes the filter type here, and preDrawTargetSurface relies on that same
		// choice when it casts the main filter.
		if (mListener != null) {
			mBaseFilterGroup.addBaseFilter(new ARChromaKeyFilter(sources[0].getTextureType()));
		} else {
			mBaseFilterGroup.addBaseFilter(new ChromaKeyFilter(sources[0].getTextureType()));
		}
		return super.onConfigGLResource(sources, targetSurface);
	}

	@Override
	protected void preDrawTargetSurface(long timeStamp) {
		super.preDrawTargetSurface(timeStamp);

		if (mListener != null) {
			ARChromaKeyFilter arChromaKeyFilter = (ARChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
			// Only the first face is used; a negative return or an undetected face sets the face
			// size to 0, 0 instead.
			if (mListener.onGetFaceInfo(mFaceUFaceInfos, timeStamp) >= 0
					&& mFaceUFaceInfos[0].mDetected) {
				// The x coordinates of points 0 and 18 bound the face horizontally, and the swap
				// keeps left no greater than right whatever their order.
				float left = mFaceUFaceInfos[0].mFacePoints[0].x;
				float right = mFaceUFaceInfos[0].mFacePoints[18].x;
				if (left > right) {
					float tmp = left;
					left = right;
					right = tmp;
				}
				// Scales from face-detection coordinates to target pixels: with a detection width
				// of 480 and a target width of 1080, left 120 and right 360 become 270 and 810.
				float targetWidth = mTargetBaseSurface.getSurfaceWidth();
				arChromaKeyFilter.setFaceSize(left * targetWidth / mFaceUFaceInfos[0].mFaceDetWidth,
						right * targetWidth / mFaceUFaceInfos[0].mFaceDetWidth);
			} else {
				arChromaKeyFilter.setFaceSize(0, 0);
			}
		}
	}

	/**
	 * Each setter below follows the same pattern: it rejects calls from any thread but the work
	 * thread, then forwards the value to the main filter unchanged.
	 */
	public int setBrightness(float brightness) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setBrightness() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setBrightness(brightness);
		return 0;
	}

	public int setColorSpillReduction(int colorSpillReduction) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setColorSpillReduction() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setColorSpillReduction(colorSpillReduction);
		return 0;
	}

	public int setContrast(float contrast) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setContrast() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setContrast(contrast);
		return 0;
	}

	public int setGamma(float gamma) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setGamma() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setGamma(gamma);
		return 0;
	}

	/**
	 * The three components are passed through as given, with no range check here.
	 */
	public int setKeyColor(int keyColorRed, int keyColorGreen, int keyColorBlue) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setKeyColor() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setKeyColor(keyColorRed, keyColorGreen, keyColorBlue);
		return 0;
	}

	/**
	 * The string is forwarded as is; its accepted values are decided by the filter.
	 */
	public int setKeyColorType(String keyColorType) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setKeyColorType() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setKeyColorType(keyColorType);
		return 0;
	}

	public int setOpacity(int opacity) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setOpacity() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setOpacity(opacity);
		return 0;
	}

	public int setSimilarity(int similarity) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setSimilarity() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setSimilarity(similarity);
		return 0;
	}

	public int setSmoothness(int smoothness) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setSmoothness() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setSmoothness(smoothness);
		return 0;
	}

	/**
	 * Keeps the filter's idea of the source size in step with the surface, using the width and
	 * height the surface reports after the change.
	 */
	@Override
	protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
		ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
		chromaKeyFilter.setSourceSize(sourceBaseSurface.getSurfaceWidth(), sourceBaseSurface.getSurfaceHeight());
	}
}
