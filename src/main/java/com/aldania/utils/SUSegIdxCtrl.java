package com.aldania.utils;

/**
 * Counts the segments added to a multi-segment manager and keeps the index of the one playing.
 * getSegIdx() is the index the next added segment gets, so a manager reads it before addSegIdx().
 */
public class SUSegIdxCtrl {
	private int m_nSegCnt = 0;
	private int m_nPlayingIdx = 0;

	public int getSegIdx() {
		return m_nSegCnt;
	}

	public void addSegIdx() {
		m_nSegCnt++;
	}

	public int getSegCnt() {
		return m_nSegCnt;
	}

	public int getPlayingIdx() {
		return m_nPlayingIdx;
	}

	public void UpdatePlayingIdx(int i_nIdx) {
		m_nPlayingIdx = i_nIdx;
	}

	public boolean IsPlayingCurSeg(int i_nIdx) {
		return i_nIdx == m_nPlayingIdx;
	}

	public boolean IsSegValid(int i_nIdx) {
		return i_nIdx >= 0 && i_nIdx < m_nSegCnt;
	}

	/** The playing segment is the last one added. */
	public boolean IsCompleteEofSeg() {
		return m_nPlayingIdx >= m_nSegCnt - 1;
	}
}
