package com.aldania.synth;

/**
 * One synth of a synthesis manager: a multi-segment synthesis with its magic index (the caller's
 * name for it), its inner index (its mixer channel), the time offset it starts at on the main
 * timeline, whether it loops and whether its mixer channel is open.
 */
public class STSynthObj extends STMulSegManager {
	private final int m_nMagicIdx;
	private int m_nInnerIdx = 0;
	private long m_time_offset = 0;
	private boolean m_bLooping = false;
	private boolean m_bMixOpen = false;

	public STSynthObj(int i_nMagicIdx) {
		m_nMagicIdx = i_nMagicIdx;
	}

	public int getMagicIdx() { return m_nMagicIdx; }
	public int getInnderIdx() { return m_nInnerIdx; }
	public void setInnerIdx(int i_nIdx) { m_nInnerIdx = i_nIdx; }
	public long get_time_offset() { return m_time_offset; }
	public void set_time_offset(long i_offset) { m_time_offset = i_offset; }
	public boolean getLooping() { return m_bLooping; }
	public boolean getMixOpen() { return m_bMixOpen; }
	public void setMixOpen(boolean i_bOpen) { m_bMixOpen = i_bOpen; }

	/** The main-timeline time of the frame this synth rendered last. */
	public long getSegsRefTime() {
		return get_segs_ref_time();
	}
}
