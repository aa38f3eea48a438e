/*
 * Plain data holder for one video playback request: an id, a callback name, the video type, a file
 * path or URL, a checksum, the action, a viewport rectangle, a z-order, a loop value, a render
 * mode and an audio flag. The nested interfaces hold the code values for action, type and render
 * mode.
 */
package com.bralefen.info;

public class H5PlayVideoInfo {
	public interface VideoAction {
		public static final int VIDEO_ACTION_DEFAULT = 0;
		public static final int VIDEO_ACTION_PLAY = 1;
		public static final int VIDEO_ACTION_PAUSE = 2;
		public static final int VIDEO_ACTION_RESUME = 3;
		public static final int VIDEO_ACTION_STOP = 4;
		public static final int VIDEO_ACTION_COMPLETE = 5;
		public static final int VIDEO_ACTION_ERROR = 6;
	}

	public interface VideoType {
		public static final String VIDEO_TYPE_H264 = "h264";
		public static final String VIDEO_TYPE_WEBM = "webm";
	}

	public interface RenderMode {
		public static final int RENDER_MODE_CUT = 0;
		public static final int RENDER_MODE_INSIDE = 1;
		public static final int RENDER_MODE_FITXY = 2;
	}

	public int mId = 0;
	public String mVideoCallBack = null;
	public String mVideoType = null;
	public String mFilePath = null;
	public String mPlayUrl = null;
	public String mMd5 = null;
	/**
	 * The default 0 equals VIDEO_ACTION_DEFAULT, and likewise mRenderMode 0 equals
	 * RENDER_MODE_CUT.
	 */
	public int mVideoAction = 0;
	public int mViewPortX = 0;
	public int mViewPortY = 0;
	public int mViewPortW = 0;
	public int mViewPortH = 0;
	public int mZorderIndex = 0;
	public int mLoop = 0;
	public int mRenderMode = 0;
	/**
	 * Audio is off unless a caller sets this to false.
	 */
	public boolean disableAudio = true;

	/**
	 * Renders mId as a decimal string, so id 42 gives "42", for use as a lookup key.
	 */
	public String getIdKey() {
		return String.valueOf(mId);
	}
}
