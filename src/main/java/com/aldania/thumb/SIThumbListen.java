package com.aldania.thumb;

/** Events of a multi-segment thumbnail run; each names its segment, a thumbnail its global time. */
public interface SIThumbListen {
	void onSegPrepared(int i_nIdx, int i_nStatus, int i_nExtra);

	void onSegComplete(int i_nIdx);

	void onSegTotalComplete();

	void onErr(int i_nIdx, int i_nWhat, int i_nExtra);

	void onThumbReady(int i_nIdx, int i_nNameIdx, long i_nTime);
}
