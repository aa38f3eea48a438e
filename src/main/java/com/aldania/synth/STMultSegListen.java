package com.aldania.synth;

import java.nio.ByteBuffer;

/** Events of a multi-segment synthesis; each names the segment it comes from. */
public interface STMultSegListen {
	void onSegPrepared(int i_nIdx, int i_nWidth, int i_nHeight);

	void onSegInfo(int i_nIdx, int i_nWhat, int i_nExtra);

	void onSegComplete(int i_nIdx);

	void onSegTotalComplete();

	void onErr(int i_nIdx, int i_nWhat, int i_nExtra);

	void onQuerySurface(int i_nIdx);

	void onRendVideoData(int i_nIdx, ByteBuffer buffer, int i_nWidth, int i_nHeight, int i_nPixFmt);
}
