package com.aldania.utils;

/** Playback tempo at a time: numerator and denominator (100/100 is normal speed). */
public interface SUSpeedCb {
	int GetSpeedTempo(long i_time);

	int GetSpeedTempoRatio(long i_time);
}
