package com.aldania.player;

import android.view.Surface;

import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;

/** One segment's player: a BasePlayer that keeps its surface for the begin that follows. */
public class SGPlayerObj extends BasePlayer {
	private Surface m_surface = null;

	public SGPlayerObj() {
		init();
	}

	@Override
	public void setSurface(Surface sh) {
		m_surface = sh;
		super.setSurface(sh);
	}

	public int begin(int i_nCodecStyle, UrlAttr i_attr) {
		return begin(i_nCodecStyle, m_surface, i_attr);
	}

	public int setSilencet(boolean i_bSilence) {
		return setSilence(i_bSilence);
	}

	public void setMediaListen(BasePlayer.player_listen i_listen) {
		set_listen(i_listen);
	}
}
