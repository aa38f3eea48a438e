/*
 * Feeds frames to a native push pipeline and, when face ROI is enabled, runs face detection on a
 * copy of each frame so a face rectangle travels with it. rawInit creates the native side with
 * this object as its callback listener, and onNotify hands native notifications to the listener
 * set by setListener. Each frame in rawPBOSetValue takes two native steps: nativeRawSetPre takes
 * the frame and fills the ROI buffer, then after detection nativeRawSetPost sends the timestamp
 * and rectangle. The detector and its buffer are built lazily on the first frame after setRoi,
 * which discards them so new sizes apply.
 */
package com.lorriro.media;

import com.ralrito.utils.LogDebug;
import com.lorriro.base.SLFaceRoi;
import com.lorriro.base.LorriRoBaseListener;

import java.nio.ByteBuffer;

public class LorriRoPush extends	SLBaseNativeInstance implements LorriRoBaseListener {
	
	private  static final String TAG = "LorriRoPush";

	public static final int NOTIFY_MUXER_VID_BPS = 603;
	public static final int NOTIFY_MUXER_VID_FPS = 604;//fps

	private SLFaceRoi m_faceRoi;
	private boolean m_bFaceRoi = false;
	
	private LorriRoBaseListener m_listener = null;

	// roi param
	private int m_roiWidth = 720;
	private int m_roiHeight = 1280;
	private ByteBuffer m_roiBuffer = null;
	// rect offset
	private float m_roiOffset = -0.1F;
	private String m_roiModelPath = "";
	private int m_roiFaceScale = 1;
	private int m_bRoiLine = 0;
	
	/**
	 * Returns -1 when ROI is on but a size, scale or model path is unusable; with ROI off it does
	 * nothing and returns 0. The buffer holds one YUV 4:2:0 frame of width*height*3/2 bytes, e.g.
	 * 720x1280 gives 1,382,400. The detector's init result is returned only on the call that
	 * creates it; later calls return 0.
	 */
	private int priInitalFaceRoi() {

		if (m_bFaceRoi) {

			if(m_roiWidth <= 0 || m_roiHeight <= 0 || m_roiModelPath.equals("") || m_roiFaceScale <= 0)
				return -1;

			// init detect
			if(m_roiBuffer == null)
				m_roiBuffer = ByteBuffer.allocateDirect(m_roiWidth * m_roiHeight * 3 / 2);	// yuv 420
				
			if(m_faceRoi == null) {
				m_faceRoi = new SLFaceRoi();
				return	m_faceRoi.init (m_roiModelPath, m_roiWidth, m_roiHeight, m_roiFaceScale);
			}
		}
		
		return 0;
	}
	
	@Override
	public int onNotify(int i_id, int i_value, String i_desc) {

		if(m_listener != null) return m_listener.onNotify(i_id, i_value, i_desc);
		return 0;
	}
	
	public synchronized int rawDown () {

		int ret = 0;
		// With an invalid handle no native call is made, ret stays 0 and the detector is still
		// released; a negative native result returns at once and leaves the ROI state as it was.
		if(isHandleValid()) {
			ret = nativeRawDown (mHandle);
			if(ret < 0 ) return ret;
		}

		m_bFaceRoi = false;
		if(m_faceRoi != null) {
			m_faceRoi.release();
			m_faceRoi = null;
		}
		return ret;
	}
	
	public int rawInit (String i_url, int i_width, String i_muxer, int i_height, int i_bps) {
		return	nativeRawInit (i_url, i_width, i_muxer, i_height, i_bps, this);
	}
	
	public synchronized int rawPBOSetValue (int i_dataID, int i_data, long i_timestamp, int i_datatype, int i_orientation) {
		
		if(isHandleValid() == false) return 0;

		int ret = priInitalFaceRoi();
		if(ret < 0) return ret;

		boolean bFaceRoi = false;
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;
		if(m_bFaceRoi) bFaceRoi = true;
		
		// The position is reset to 0 before each frame; the buffer stays null until ROI setup has
		// run with ROI on.
		if(m_roiBuffer != null) {
			m_roiBuffer.position(0);
		}

		ret = nativeRawSetPre (mHandle, i_dataID, i_data, bFaceRoi ? 1 : 0, m_roiBuffer, m_roiWidth, m_roiHeight, i_datatype, i_orientation);
		// A result of 3 is logged as would-block and returned before any detection or post step,
		// so that frame gets no timestamp from this call.
		if(ret == 3) {
			LogDebug.i(TAG, "would block ");
			return ret;
		}

		if(ret < 0) return ret;

		LogDebug.i(TAG, "set pts " + i_timestamp);
		SLFaceRoi.roiRect rect = null;
		if (m_bFaceRoi) {
			rect 		= m_faceRoi.roiDetect(m_roiBuffer);
		}

		int hasRoi = 0;
		// Without a detected rectangle the post step still runs, with hasRoi 0 and all four edges
		// 0.
		if(rect != null && m_bFaceRoi) {
			hasRoi = 1;
			left = rect.m_left;
			top = rect.m_top;
			right = rect.m_right;
			bottom = rect.m_bottom;
		}

		ret = nativeRawSetPost (mHandle, i_timestamp, hasRoi, left, top, right, bottom, m_roiOffset, m_bRoiLine);
		return ret;
	}
	
	public void setListener(LorriRoBaseListener i_listener) {

		this.m_listener = i_listener;
	}
	
	/**
	 * Synchronized like the frame and teardown paths, so the detector is not swapped out
	 * mid-frame; nulling the buffer makes the next frame allocate one at the new size.
	 */
	public synchronized void setRoi (boolean i_roi, int i_roiWidth, int i_roiHeight, String i_modelPath, int i_scane, float i_offset) {

		m_bFaceRoi = i_roi;
		if (m_faceRoi != null) {
			m_faceRoi.release();
			m_faceRoi = null;
		}
		
		m_roiWidth 			= i_roiWidth;
		m_roiHeight 			= i_roiHeight;
		m_roiModelPath 		= i_modelPath;
		m_roiFaceScale 		= i_scane;
		m_roiBuffer			= null;
		m_roiOffset				= i_offset;
	}
	
	public void setRoiLine (boolean i_line) {
		m_bRoiLine = i_line ? 1 : 0;
	}
	
	public void setRoiOffset (float i_offset) {
		m_roiOffset = i_offset;
	}
	
	
	private native int nativeRawInit (String i_url, int i_width, String i_muxer, int i_height, int i_bps, LorriRoBaseListener listener);
	private native int nativeRawSetPre (long i_handle, int i_id, int i_datalen, int i_facedetect, ByteBuffer fd_data, int dataWidth, int dataHeight, int i_type, int i_orientation );
	private native int nativeRawSetPost (long i_handle, long i_timestamp, int isroi, float left, float top, float right, float bottom, float i_offset, int i_line);
	private native int nativeRawDown (long i_handle);
}
