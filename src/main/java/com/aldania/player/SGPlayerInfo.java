package com.aldania.player;

/**
 * One segment of a multi-segment player: its url, the range played (none when the end is not past
 * the start), direction, cache and codec. Its duration before it is prepared is the range's length.
 */
public class SGPlayerInfo {
	private String m_url = null;
	private int m_nRangeStart = 0;
	private int m_nRangeEnd = 0;
	private int m_nCacheLevel = 0;
	private boolean m_bReverse = false;
	private boolean m_bFrameAccurate = false;
	private String m_cacheUrl = null;
	private int m_nCodecStyle = 0;

	public String getUrl() { return m_url; }
	public void setUrl(String url) { m_url = url; }
	public int getRangeStart() { return m_nRangeStart; }
	public void setRangeStart(int i_nStart) { m_nRangeStart = i_nStart; }
	public int getRangeEnd() { return m_nRangeEnd; }
	public void setRangeEnd(int i_nEnd) { m_nRangeEnd = i_nEnd; }
	public int getCacheLevel() { return m_nCacheLevel; }
	public void setCacheLevel(int i_nLevel) { m_nCacheLevel = i_nLevel; }
	public boolean getReverse() { return m_bReverse; }
	public void setReverse(boolean i_bReverse) { m_bReverse = i_bReverse; }
	public boolean getFrameAccurate() { return m_bFrameAccurate; }
	public String getCacheUrl() { return m_cacheUrl; }
	public void setCacheUrl(String url) { m_cacheUrl = url; }
	public int getCodecStyle() { return m_nCodecStyle; }
	public void setCodecStyle(int i_nStyle) { m_nCodecStyle = i_nStyle; }

	/** The range's length, or 0 (learnt when the segment is prepared) without a range. */
	public int getPresetDuration() {
		return m_nRangeEnd > m_nRangeStart ? m_nRangeEnd - m_nRangeStart : 0;
	}
}
