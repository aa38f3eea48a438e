package com.aldania.player;

/** Render time of the main reference player, on the caller's timeline. */
public interface SGTimeCb {
	int VidRenderTime(long i_nRendTime);
}
