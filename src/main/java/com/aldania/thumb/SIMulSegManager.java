/*
 * Runs a list of per-segment thumbnail extractors one after another and reports their thumbnails
 * on one combined timeline. addMedia registers each segment with the time and frame controllers
 * and gives its SISingleThumb a callback bound to that segment's index. begin starts the playing
 * segment. Each onComplete then records the measured duration and frame count, resets that thumb
 * and starts the next one, until the segment controller reports the end. Thumbnail times are
 * shifted by their segment's start offset, and set_listen must be called before begin, which
 * otherwise returns -1.
 */
package com.aldania.thumb;

import com.aldania.utils.SUFrameIdxCtrl;
import com.aldania.utils.SUSegIdxCtrl;
import com.aldania.utils.SUTimeCtrl;
import com.ralrito.utils.LogDebug;
import com.utils.base.BaseEditThumb;

import java.util.ArrayList;

public class SIMulSegManager {
	private static final String TAG = "SIMulSegManager"; 
    private int			m_codecStyle		= 0;
	private SUSegIdxCtrl	m_seg_ctrl			= null;
	private SIThumbListen 	m_ui_listen 		= null;
	private SUTimeCtrl 		m_time_ctrl			= null;
	private ArrayList<SISingleThumb> m_thumb_list = null;
	/**
	 * Running count of thumbnails delivered by all segments; it is never cleared between segments,
	 * so each completion stores the total so far rather than a per-segment count.
	 */
	private int				m_nFrameIdx			= 0;
	private SUFrameIdxCtrl  m_frame_ctrl	    = null;
	
	public SIMulSegManager() {
		m_thumb_list = new ArrayList<SISingleThumb>();
		m_time_ctrl = new SUTimeCtrl();
		m_seg_ctrl  = new SUSegIdxCtrl();
		m_frame_ctrl  = new SUFrameIdxCtrl();
	}

	/**
	 * Per-segment callback; m_nCurIdx fixes which segment every event is attributed to,
	 * independent of the playing index kept by the segment controller.
	 */
	public class edit_thumb_in implements BaseEditThumb.edit_thumb_cb {
		private int m_nCurIdx;

		public edit_thumb_in(int nIdx) {
			m_nCurIdx = nIdx;
		}

		@Override
		public void onPrepared(int i_nStatus, int i_nExtra) {
			/* every media prepared complete */
			m_ui_listen.onSegPrepared(m_nCurIdx, i_nStatus, i_nExtra);

			SISingleThumb i_c_thumb = getSegFromIdx(m_nCurIdx);
			// The reported duration replaces the preset one only when the two differ by at least
			// 100, as SUTimeCtrl.updateTime decides.
			m_time_ctrl.updateTime(m_nCurIdx, i_c_thumb.getDuration());
		}

		@Override
		public void onComplete() {
			/* current player complete we need stop decoder && start next player */
			SISingleThumb i_c_thumb = getSegFromIdx(m_nCurIdx);
			// The measured length is the last position plus the thumb's gap, and the frame
			// controller receives the running thumbnail count.
			m_ui_listen.onSegComplete(m_nCurIdx);

			/* update time */
			m_time_ctrl.updateTime(m_nCurIdx, i_c_thumb.getCurrentPosition() + i_c_thumb.getGap());
			/* update frame */
			m_frame_ctrl.updateSegFrameSize(m_nCurIdx, m_nFrameIdx);

			/* reset */
			i_c_thumb.reset();

			if (m_seg_ctrl.IsCompleteEofSeg()) {
				m_ui_listen.onSegTotalComplete();
			} else {
				/* start next */
				int i_nCurIdx = m_seg_ctrl.getPlayingIdx();
				int i_nNextIdx = i_nCurIdx + 1;
				LogDebug.i(TAG, "onPlayerComplete curIdx " + i_nCurIdx + " next_idx " + i_nNextIdx);

				// If the next segment fails to start, the error is reported under the next index
				// and the playing index stays on the finished segment.
				if (pri_begin(i_nNextIdx) < 0) {
					/* post error */
					m_ui_listen.onErr(i_nNextIdx, -1, -1);
					return;
				}

				m_seg_ctrl.UpdatePlayingIdx(i_nNextIdx);
			}
		}

		@Override
		public void onImageReady(int i_nNameIdx, long i_nPts) {
			long i_nOffset = m_time_ctrl.getSegStartOffset(m_nCurIdx);
			// Converts a segment-local pts to the combined timeline, e.g. a start offset of 5000
			// plus a pts of 1200 gives 6200.
			long i_nTime = i_nOffset + i_nPts;

			LogDebug.i(TAG, " curIdx " + m_nCurIdx + " frameidx " + i_nNameIdx + 
					" timeoff " + i_nOffset + " time " + i_nTime + " i_name_idx " + i_nNameIdx + " pts " + i_nPts);
			m_ui_listen.onThumbReady(m_nCurIdx, i_nNameIdx, i_nTime);
			m_nFrameIdx++;
		}

		@Override
		public void onErr(int i_nWhat, int i_nExtra) {
			m_ui_listen.onErr(m_nCurIdx, i_nWhat, i_nExtra);
		}
	}

	private void pri_totoal_reset() {
		for (int i = 0; i < m_thumb_list.size(); i++) {
			SISingleThumb i_c_thumb = getSegFromIdx(i);
			i_c_thumb.reset();
		}
	}

	
	/* get the thumb of the current playing segment */
	private SISingleThumb getPlayingIdx() {
		int i_nIdx = m_seg_ctrl.getPlayingIdx();
		return getSegFromIdx(i_nIdx);
	}
	
	/**
	 * Only the upper bound is checked: an index at or past the segment count is logged and yields
	 * null.
	 */
	private SISingleThumb getSegFromIdx(int i_nIdx) {
		int i_nSegCnt = m_seg_ctrl.getSegCnt();
		SISingleThumb i_c_thumb = null;
		
		if (i_nIdx >= i_nSegCnt) {
			LogDebug.e(TAG, " getSegFromIdx i_nIdx " + i_nIdx + " > segcnt " + i_nSegCnt);
			return null;
		}
		
		i_c_thumb = m_thumb_list.get(i_nIdx);
		return i_c_thumb;
	}
	
	
	// public interface
	public void addMedia(SIThumbInfo i_thumb_info) {
		if (i_thumb_info == null) {
			return ;
		}
		
		/* add to time ctrl as well */
		m_time_ctrl.addTimeObj(i_thumb_info.getPresetDuration());
		m_frame_ctrl.addFrameIdxObj();
		
		SISingleThumb  i_c_thumb = new SISingleThumb();
		/* set frame require */
		i_c_thumb.setThumbInfo(i_thumb_info);
	    // The callback takes the index the segment controller reports before addSegIdx advances
	    // it.
	    i_c_thumb.set_listen(new edit_thumb_in(m_seg_ctrl.getSegIdx()));
		m_thumb_list.add(i_c_thumb);
		/* increase seg index */
		m_seg_ctrl.addSegIdx();
	}
	
	public int begin(int i_nCodecStyle) {
		if (m_ui_listen == null) {
			return -1;
		}
		
		m_codecStyle = i_nCodecStyle;
		
		return pri_begin(m_seg_ctrl.getPlayingIdx());
	}

	private int pri_begin(int i_nIdx) {
		SISingleThumb i_c_thumb = getSegFromIdx(i_nIdx);
		return i_c_thumb.begin(m_codecStyle, m_frame_ctrl.getFrameOffset(i_nIdx));
	}

	public int getCurrentPosition() {
		SISingleThumb i_c_thumb = getPlayingIdx();
		if (i_c_thumb == null) {
			return -1;
		} else {
			int i_duration_off = m_time_ctrl.getSegStartOffset(m_seg_ctrl.getPlayingIdx());
			// The global position is the playing segment's start offset plus its local position,
			// e.g. 3000 + 450 = 3450.
			return i_duration_off + i_c_thumb.getCurrentPosition();
		}
	}

	public int getDuration() {
		return m_time_ctrl.getDuration();
	}
	/*
     * release resource
     */
	public void release() {
		// Releases each thumb and the time and frame controllers, then drops the references.
		if (m_thumb_list != null) {
			for (int i = 0; i < m_thumb_list.size(); i++) {
				SISingleThumb i_c_thumb = m_thumb_list.get(i);
				if (i_c_thumb != null) {
					i_c_thumb.release();
				}
			}
			m_thumb_list.clear();
			m_thumb_list = null;
		}
		
		if (m_time_ctrl != null) {
			m_time_ctrl.release();
			m_time_ctrl = null;
		}
        
        if (m_frame_ctrl != null) {
            m_frame_ctrl.release();
            m_frame_ctrl = null;
        }
	}
	/*
    * reset the player
    */
	public void reset() {
		pri_totoal_reset();
	}
	
	public void set_listen(SIThumbListen i_ui_listen) {
		m_ui_listen = i_ui_listen;
	}
}
