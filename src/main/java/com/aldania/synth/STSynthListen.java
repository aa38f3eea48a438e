package com.aldania.synth;

import java.nio.ByteBuffer;

/** Events of a synthesis, each naming the synth (magic index) and, where it has one, its source. */
public interface STSynthListen {
	void onPrepared(int i_nMagicIdx, int i_nWidth, int i_nHeight, int i_nFrameRate);

	void onInfo(int i_nMagicIdx, int i_nInnerIdx, int i_nWhat, int i_nExtra);

	void onErr(int i_nMagicIdx, int i_nInnerIdx, int i_nWhat, int i_nExtra);

	void onQuerySurface(int i_nMagicIdx, int i_nInnerIdx);

	void onRendVideoData(int i_nFrameCount, ByteBuffer buffer, int i_nSize, int i_nWidth, int i_nHeight);

	void onSegComplete(int i_nMagicIdx, int i_nSegIdx);

	void onTotalComplete(int i_nMagicIdx, int i_nFlag);

	/** Draws the frame at time i_nTime; a negative result stops drawing. */
	int VidDraw(long i_nTime);

	int VidRenderTime(long i_nTime);
}
