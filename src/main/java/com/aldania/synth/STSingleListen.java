package com.aldania.synth;

import java.nio.ByteBuffer;

/** Events of one synthesis source. */
public interface STSingleListen {
	void onPrepared(int i_nWidth, int i_nHeight);

	void onComplete();

	void onErr(int i_nWhat, int i_nExtra);

	void onInfo(int i_nWhat, int i_nExtra);

	void onQuerySurface();

	void onRendVideoData(ByteBuffer buffer, int i_nWidth, int i_nHeight, int i_nPixFmt);
}
