package com.aldania.thumb;

/**
 * One segment of a thumbnail run: its url, where the pictures go, the gap between thumbnails (ms)
 * and the duration expected before it is prepared.
 */
public class SIThumbInfo {
	private final String m_url;
	private final String m_picPath;
	private final int m_nGap;
	private final int m_nPresetDuration;

	public SIThumbInfo(String url, String picPath, int i_nGap, int i_nPresetDuration) {
		m_url = url;
		m_picPath = picPath;
		m_nGap = i_nGap;
		m_nPresetDuration = i_nPresetDuration;
	}

	public String getUrl() { return m_url; }
	public String getPicPath() { return m_picPath; }
	public int getGap() { return m_nGap; }
	public int getPresetDuration() { return m_nPresetDuration; }
}
