package com.aldania.player;

/**
 * A multi-segment player that also keeps its start position and whether it loops, which
 * SGPlayManager reads to restart it when all segments complete.
 */
public class SGMulPlay extends SGMulSegManager {
	private int m_nRecTime = 0;
	private boolean m_bLooping = false;

	public void setRecTime(int i_nTime) {
		m_nRecTime = i_nTime;
	}

	public int getRecTime() {
		return m_nRecTime;
	}

	public void setLooping(boolean i_bLoop) {
		m_bLooping = i_bLoop;
	}

	public boolean isLooping() {
		return m_bLooping;
	}
}
