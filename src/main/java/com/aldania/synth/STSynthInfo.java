package com.aldania.synth;

import com.aldania.image.IMImgListen;

/**
 * One source of a synthesis: its url, its kind (synth style), the duration expected before it
 * is prepared, whether its own sound is removed, and the image listener of an image source.
 */
public class STSynthInfo {
	private final String m_url;
	private final int m_nSynthStyle;
	private final int m_nPresetDuration;
	private boolean m_bRemoveOriSound = false;
	private IMImgListen m_img_listen = null;

	public STSynthInfo(String url, int i_nSynthStyle, int i_nPresetDuration) {
		m_url = url;
		m_nSynthStyle = i_nSynthStyle;
		m_nPresetDuration = i_nPresetDuration;
	}

	public String getUrl() {
		return m_url;
	}

	public int getSynthStyle() {
		return m_nSynthStyle;
	}

	public int getPresetDuration() {
		return m_nPresetDuration;
	}

	public boolean IsRemoveOriSound() {
		return m_bRemoveOriSound;
	}

	public IMImgListen getImgListen() {
		return m_img_listen;
	}
}
