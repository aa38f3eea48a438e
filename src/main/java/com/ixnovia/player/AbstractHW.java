package com.ixnovia.player;

import android.view.Surface;

/**
 * A hardware codec engine that the native player drives: the surface decoder (com.ralrito.core.EngineEx)
 * and the transcoder (com.hw.ctrl.HwTrasCtrl) fill it. Each call answers 0 on success.
 */
public abstract class AbstractHW {

	public abstract int init();

	public abstract int release();

	public abstract int setSurface(Surface surface);

	/** Hands the engine's callbacks to the native player. */
	public abstract int SethwListener();
}
