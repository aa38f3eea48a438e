package com.aldania.thumb;

import com.utils.base.BaseEditThumb;

/** Makes the thumbnails of one segment through the core's extractor. */
public class SISingleThumb {
	private final BaseEditThumb m_thumb = new BaseEditThumb();
	private SIThumbInfo m_info = null;

	public void setThumbInfo(SIThumbInfo i_info) {
		m_info = i_info;
	}

	public void set_listen(BaseEditThumb.edit_thumb_cb i_listen) {
		m_thumb.set_listen(i_listen);
	}

	/** Thumbnail names of this segment start at the frames of the segments before it. */
	public int begin(int i_nCodecStyle, int i_nFrameOffset) {
		return m_thumb.begin(i_nCodecStyle, m_info.getUrl(), m_info.getPicPath(), m_info.getGap(), i_nFrameOffset);
	}

	public int getGap() {
		return m_info.getGap();
	}

	public int getDuration() {
		return m_thumb.getDuration();
	}

	public int getCurrentPosition() {
		return m_thumb.getCurrentPosition();
	}

	public int reset() {
		return m_thumb.reset();
	}

	public int release() {
		return m_thumb.release();
	}
}
