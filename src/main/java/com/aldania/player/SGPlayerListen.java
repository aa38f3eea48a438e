package com.aldania.player;

import java.nio.ByteBuffer;

/** Events of a multi-segment player; each names the segment index it comes from. */
public interface SGPlayerListen {
	void onSegPrepared(int i_nIdx, int i_nWidth, int i_nHeight);

	void onSegInfo(int i_nIdx, int i_nInfo, int i_nVal);

	void onQuerySurface(int i_nIdx);

	void onSegComplete(int i_nIdx);

	void onSegTotalComplete();

	void onErr(int i_nIdx, int i_nWhat, int i_nExtra);

	void onRendVideoData(int i_nIdx, ByteBuffer buffer, int i_nWidth, int i_nHeight, int i_nPixFmt);

	void onSeekAnotherSeg(int i_nIdx);

	void onPlayerBuffering(int i_nPercent);
}
