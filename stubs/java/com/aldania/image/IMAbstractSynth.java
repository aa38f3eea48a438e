package com.aldania.image;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the image synthesis core's image source (the native core is not available): it
 * decodes nothing, so a source that begins is at its end at once.
 */
public abstract class IMAbstractSynth {
	public int begin(String i_url) {
		return 0;
	}

	public boolean isEOF() {
		return true;
	}

	public int procFrame() {
		return 1;
	}

	public long getPreRendTime() {
		return 0;
	}

	public void setSurfaceTexture(SurfaceTexture i_texture) {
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
		return 0;
	}
}
