package com.aldania.utils;

import java.util.ArrayList;

/**
 * Keeps each segment's frame count; a segment's frame offset is the sum of the counts before it,
 * so an in-segment frame index plus the offset gives the global frame index.
 */
public class SUFrameIdxCtrl {
	private final ArrayList<Integer> m_FrameSizeList = new ArrayList<>();

	public void addFrameIdxObj() {
		m_FrameSizeList.add(0);
	}

	public void updateSegFrameSize(int i_nSegIdx, int i_nFrameSize) {
		if (i_nSegIdx >= 0 && i_nSegIdx < m_FrameSizeList.size()) {
			m_FrameSizeList.set(i_nSegIdx, i_nFrameSize);
		}
	}

	public int getFrameOffset(int i_nSegIdx) {
		int i_nOffset = 0;
		for (int i = 0; i < i_nSegIdx && i < m_FrameSizeList.size(); i++) {
			i_nOffset += m_FrameSizeList.get(i);
		}
		return i_nOffset;
	}

	public void release() {
		m_FrameSizeList.clear();
	}
}
