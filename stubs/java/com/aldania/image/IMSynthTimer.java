package com.aldania.image;

/**
 * Stand-in for the image synthesis core's timed image source (the native core is not available):
 * it produces no frames; its first frame call reports the end (1).
 */
public class IMSynthTimer {
	private IMImgListen m_listen = null;

	public void setImgListen(IMImgListen i_listen) {
		m_listen = i_listen;
	}

	public int begin() {
		return 0;
	}

	public int procFrame() {
		return 1;
	}

	public long getPreRendTime() {
		return 0;
	}

	public long getCurTime() {
		return 0;
	}

	public int getFrameIdx() {
		return 0;
	}

	public int getCurrentPosition() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public int reset() {
		return 0;
	}

	public int release() {
		m_listen = null;
		return 0;
	}
}
