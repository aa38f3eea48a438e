package com.seldavel;

/**
 * What a transform control opens: the source url, the transcode target, the picture path, the
 * time range (ms), the thumbnail gap, cache level, target size, preferred style, the play and edit
 * codecs and the edit media type.
 */
public class TransFormParam {
	private final String m_url;
	private final String m_trs_url;
	private String m_picpath = "";
	private long m_start_time = 0;
	private long m_end_time = 0;
	private int m_thumb_gap = 0;
	private int m_cache_level = 0;
	private int m_trs_width = 0;
	private int m_trs_height = 0;
	private int m_prefer = 0;
	private int m_play_codec = 0;
	private int m_edit_codec = 0;
	private int m_edit_mediatype = 0;

	public TransFormParam(String url, String trsUrl) {
		m_url = url;
		m_trs_url = trsUrl;
	}

	public String get_url() { return m_url; }
	public String get_trs_url() { return m_trs_url; }
	public String get_picpath() { return m_picpath; }
	public long get_start_time() { return m_start_time; }
	public long get_end_time() { return m_end_time; }
	public int get_thumb_gap() { return m_thumb_gap; }
	public int get_cache_level() { return m_cache_level; }
	public int get_trs_width() { return m_trs_width; }
	public int get_trs_height() { return m_trs_height; }
	public int get_prefer() { return m_prefer; }
	public int get_play_codec() { return m_play_codec; }
	public int get_edit_codec() { return m_edit_codec; }
	public int get_edit_mediatype() { return m_edit_mediatype; }
}
