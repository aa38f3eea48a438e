package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.utils.base.BaseMediaSynth;
import com.utils.base.UrlAttr;

/**
 * One segment of a multi-segment synthesis: a picture source when the synth style has bit 0x10
 * (as STSynthImage reads it), else a media file; begin opens the segment's url.
 */
public class STSingleMedia {
	private final STAbstractSynth m_synth;
	private STSynthInfo m_info = null;
	private int m_nSegIdx = 0;

	public STSingleMedia(int i_nSynthStyle) {
		if ((i_nSynthStyle & 0x10) != 0) {
			m_synth = new STSynthImage(i_nSynthStyle);
		} else {
			m_synth = new BaseMediaSynth(i_nSynthStyle);
		}
	}

	public void setSegIdx(int i_nIdx) {
		m_nSegIdx = i_nIdx;
	}

	public void setSynthInfo(STSynthInfo i_info) {
		m_info = i_info;
	}

	public int begin(int i_nCodecStyle) {
		UrlAttr attr = new UrlAttr();
		UrlAttr.Url_Attr_Info info = attr.query_info();
		info.m_pUrl = m_info.getUrl();
		info.m_nCodecStyle = i_nCodecStyle;
		return m_synth.begin(i_nCodecStyle, attr, m_info);
	}

	public void set_audmix(boolean b) { m_synth.set_audmix(b); }
	public void set_mainref(boolean b) { m_synth.set_mainref(b); }
	public void set_pcm_listen(pcm_cap_interf l) { m_synth.set_pcm_listen(l); }
	public void set_synth_listen(STSingleListen l) { m_synth.set_synth_listen(l); }
	public void set_timesync_listen(STTimeSyncCb l) { m_synth.set_timesync_listen(l); }
	public void setSurface(Surface s) { m_synth.setSurface(s); }
	public void setSurfaceTexture(SurfaceTexture t) { m_synth.setSurfaceTexture(t); }
	public void setCacheVRendInfo(boolean c, int w, int h, int f) { m_synth.setCacheVRendInfo(c, w, h, f); }
	public void changeToMain() { m_synth.changeToMain(); }
	public void SetRendSyncValid() { m_synth.SetRendSyncValid(); }
	public int SynthRunProc() { return m_synth.SynthRunProc(); }
	public int getDuration() { return m_synth.getDuration(); }
	public int getCurrentPosition() { return m_synth.getCurrentPosition(); }
	public int reset() { return m_synth.reset(); }
	public int release() { return m_synth.release(); }
}
