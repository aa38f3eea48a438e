package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.utils.base.UrlAttr;

/**
 * Stand-in for the media synthesis core's base source (the native synthesizer is not available):
 * the members its sources override, each doing nothing until a source overrides it. A source that
 * overrides none of them synthesizes nothing.
 */
public abstract class STAbstractSynth {
	public int begin(int i_nCodecStyle, UrlAttr i_attr, STSynthInfo i_info) {
		return -1;
	}

	public int SynthRunProc() {
		return -1;
	}

	public int reset() {
		return 0;
	}

	public int release() {
		return 0;
	}

	public int getCurrentPosition() {
		return -1;
	}

	public int getDuration() {
		return 0;
	}

	public void setSurface(Surface i_surface) {
	}

	public void setSurfaceTexture(SurfaceTexture i_texture) {
	}

	public void setCacheVRendInfo(boolean i_bCache, int i_nWidth, int i_nHeight, int i_nPixFmt) {
	}

	public void set_timesync_listen(STTimeSyncCb i_listen) {
	}

	public void set_synth_listen(STSingleListen i_listen) {
	}

	public void set_pcm_listen(pcm_cap_interf i_listen) {
	}

	public void set_audmix(boolean i_bAudMix) {
	}

	public void set_mainref(boolean i_bMainRef) {
	}

	public boolean is_main_ref() {
		return false;
	}

	public void SetRendSyncValid() {
	}

	public void changeToMain() {
	}
}
