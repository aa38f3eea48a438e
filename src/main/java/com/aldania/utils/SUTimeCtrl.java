/*
 * Keeps each segment's duration and its start offset on a combined timeline, along with the total
 * duration. addTimeObj appends a segment whose start is the running total. updateTime replaces a
 * segment's duration when a measured value differs enough, then rebuilds every start offset from
 * the list. getSegFromTime maps a global position to a segment index and a position within that
 * segment, storing both for getSegIdx and getSegPos to read afterwards.
 */
package com.aldania.utils;

import com.ralrito.utils.LogDebug;

import java.util.ArrayList;

public class SUTimeCtrl {
	/**
	 * Added to a corrected duration, so a segment updated to 4000 is stored as 4020.
	 */
	private static final int 	SEG_JOIN_VAL 		= 20;/* seg join value */
	/**
	 * Minimum difference between the stored and measured duration that triggers a correction;
	 * smaller differences are ignored.
	 */
	private static final int 	CORRECT_TIME		= 100;
	private static final String	TAG 				= "SUTimeCtrl";
	
	/**
	 * Both totals grow by the same amounts in pri_update_time and are cleared together, so they
	 * stay equal.
	 */
	private int					m_nDuration 		= 0;
	private int					m_nTimeOffset 		= 0;
	/* store segment idx && pos info*/
	private int					m_nSegIdx			= -1;
	private int					m_nSegPos			= -1;
	private ArrayList<SUTimeObj>	m_TimeCtrlList 		= null;
	
	public SUTimeCtrl() {
		m_TimeCtrlList = new ArrayList<SUTimeObj>();
	}
	
	private void clearSegInfo() {
		m_nSegIdx = -1;
		m_nSegPos = -1;
	}
	
	private void clearTime() {
		m_nDuration 	= 0;
		m_nTimeOffset 	= 0;
	}
	
	/**
	 * Logs and returns null for any index outside the list; callers turn that into 0 or -1.
	 */
	private SUTimeObj getObjFromIdx(int i_nIdx) {
		SUTimeObj i_duration_obj = null;
		
		if ((i_nIdx < m_TimeCtrlList.size()) && (i_nIdx >= 0)) {
			 i_duration_obj = m_TimeCtrlList.get(i_nIdx);
		} else {
			LogDebug.e(TAG, "getObjFromIdx idx err");
		}
		
		return i_duration_obj;
	}
	
	/**
	 * Places the segment at the current running offset and advances it, e.g. an offset of 3000
	 * with a 2000 segment gives a start of 3000 and a new offset of 5000.
	 */
	private void pri_update_time(SUTimeObj i_c_duration_obj) {
		int i_nSegDuration = i_c_duration_obj.getSegDuration();

		i_c_duration_obj.setSegStartOffset(m_nTimeOffset); // current offset
		m_nDuration += i_nSegDuration;
		m_nTimeOffset += i_nSegDuration;
	}
	
	public void addTimeObj(int i_nSegDuration) {
		SUTimeObj i_c_duration_obj = new SUTimeObj();
		
		i_c_duration_obj.setSegDuration(i_nSegDuration);
		pri_update_time(i_c_duration_obj);
		m_TimeCtrlList.add(i_c_duration_obj);
	}
	
	public int getDuration() {
		return m_nDuration;
	}
	
	/* get segment duration */
	public int getSegDuration(int i_nSegIdx) {
		SUTimeObj i_c_duration_obj = getObjFromIdx(i_nSegIdx);
		return i_c_duration_obj == null ? 0 : i_c_duration_obj.getSegDuration();
	}
	
	/**
	 * Returns 0 on success and -1 when no segment holds the position; the result itself is left in
	 * m_nSegIdx and m_nSegPos.
	 */
	public int getSegFromTime(int i_nPos) {
		SUTimeObj i_c_duration_obj = null;
		SUTimeObj i_c_duration_obj_next = null;
		int i_nSize = m_TimeCtrlList.size();
		int i_nSegIdx = -1;
		int i_nSegOffset = -1;
		int i_nRet = 0;
		int i_nSegStart = -1;
		
		// Clearing first leaves both stored values at -1 if the lookup fails.
		clearSegInfo();
		if (m_nDuration <= 0) {
			/* use current frame no need to care the position */
			m_nSegIdx = 0;
			m_nSegPos = 0;
			LogDebug.i(TAG, "duraiont == 0 so use seg idx 0 and pos offset 0");
		} else {
			if (i_nSize > 0) {
				// A position belongs to a segment when it is at or after that segment's start and
				// before the next segment's start.
				for (int i = 0; i < i_nSize - 1;i++) {
					/* get one by one we need next */
					i_c_duration_obj = getObjFromIdx(i);
					i_c_duration_obj_next = getObjFromIdx(i + 1);
					
					if ((i_nPos >= i_c_duration_obj.getSegStartOffset()) && 
							(i_nPos < i_c_duration_obj_next.getSegStartOffset())) {
						/* find it */
						i_nSegIdx = i;
						i_nSegOffset = i_nPos - i_c_duration_obj.getSegStartOffset();
						break;
					}
				}

				/* handle last one */
				if (i_nSegIdx == -1) {
					i_c_duration_obj = getObjFromIdx(i_nSize - 1);
					i_nSegStart = i_c_duration_obj.getSegStartOffset();

					// The last segment also accepts the total duration itself. With durations 1000
					// and 2000, positions 1500 and 3000 map to index 1 with offsets 500 and 2000,
					// while 3500 fails.
					if ((i_nPos >= i_nSegStart) && (i_nPos <= m_nDuration)) {
						i_nSegOffset = i_nPos - i_nSegStart;
						i_nSegIdx = i_nSize - 1;
					}
				}

				/* check is valid */
				if (i_nSegIdx != -1) {
					m_nSegIdx = i_nSegIdx;
					m_nSegPos = i_nSegOffset;
					LogDebug.i(TAG, " pos " + i_nPos + " find the segidx " + i_nSegIdx + " segoff "
							+ i_nSegOffset);
				} else {
					LogDebug.w(TAG, "seek fail, not find avaiable segment, not proc");
					i_nRet = -1;
				}
			} else {
				i_nRet = -1;
			}
		}
		
		return i_nRet;		
	}
	
	public int getSegIdx() {
		return m_nSegIdx;
	}
	
	public int getSegPos() {
		return m_nSegPos;
	}
	
	public int getSegStartOffset(int i_nSegIdx) {
		SUTimeObj i_c_obj = getObjFromIdx(i_nSegIdx);
		return (i_c_obj == null) ? -1 : i_c_obj.getSegStartOffset();
	}
	
	public void release() {
		m_TimeCtrlList.clear();
		m_TimeCtrlList = null;
	}
	
	
	/**
	 * Returns -1 for an index outside the list and 0 otherwise, whether or not anything changed.
	 * With a stored 5000 and a measured 5150, the difference of 150 reaches the threshold, so the
	 * segment becomes 5170 and every start offset and the total are rebuilt; a measured 5050
	 * leaves everything as it was.
	 */
	public int updateTime(int i_nSegIdx, int i_nDuration) {
		SUTimeObj i_obj_c = getObjFromIdx(i_nSegIdx);
		int i_nRet = 0;
		
		if (i_obj_c == null) {
			i_nRet = -1;
		} else {
			int i_n_pre_duration = i_obj_c.getSegDuration();
			int i_n_bias = i_n_pre_duration - i_nDuration;
			
			if (i_n_bias < 0 ) {
				i_n_bias = -i_n_bias;
			}
			/* reset all */
			if (i_n_bias >= CORRECT_TIME) {
				LogDebug.i(TAG, "diff " + i_n_bias + " update time " +" old duration " + 
						i_n_pre_duration + " curDuration " + i_nDuration);
				i_obj_c.setSegDuration(i_nDuration + SEG_JOIN_VAL);/* add join value */
				/* recompute time */
				clearTime();/* claer first */
				// All offsets are recomputed from zero because a changed duration shifts the start
				// of every later segment.
				for (int i = 0; i < m_TimeCtrlList.size(); i++) {
					/* recompute start time offset each seg */
					SUTimeObj i_c_time_obj = m_TimeCtrlList.get(i);
					pri_update_time(i_c_time_obj);
				}
				LogDebug.i(TAG, " updateTime " + m_nDuration);
			}
		}
		
		return i_nRet;
	}
	
}
