package com.aldania.utils;

import java.util.ArrayList;

/**
 * Speed ranges of a timeline. A time inside a range plays at the range's tempo
 * numerator/denominator, elsewhere at 100/100; getSpeedMapTime gives the output time of a source
 * time, where a range at tempo n/d lasts its length times d/n.
 */
public class SUSpeedManager {
	private static final int DEFAULT_TEMPO = 100;
	private final ArrayList<SUSpeedInfo> m_ui_list = new ArrayList<>();
	private final ArrayList<SUSpeedInfo> m_speed_list = new ArrayList<>();

	public void addUiSpeedInfo(SUSpeedInfo i_info) {
		if (i_info != null) {
			m_ui_list.add(i_info);
		}
	}

	/** Takes the added ranges that have a length and a tempo; returns how many there are. */
	public int createSpeed() {
		m_speed_list.clear();
		for (SUSpeedInfo info : m_ui_list) {
			if (info.getEndTime() > info.getStartTime() && info.getNumerator() > 0 && info.getDenominator() > 0) {
				m_speed_list.add(info);
			}
		}
		return m_speed_list.size();
	}

	private SUSpeedInfo getInfo(long i_time) {
		for (SUSpeedInfo info : m_speed_list) {
			if (i_time >= info.getStartTime() && i_time < info.getEndTime()) {
				return info;
			}
		}
		return null;
	}

	public int getNumerator(long i_time) {
		SUSpeedInfo info = getInfo(i_time);
		return info == null ? DEFAULT_TEMPO : info.getNumerator();
	}

	public int getDenominator(long i_time) {
		SUSpeedInfo info = getInfo(i_time);
		return info == null ? DEFAULT_TEMPO : info.getDenominator();
	}

	public long getSpeedMapTime(long i_time) {
		long mapped = i_time;
		for (SUSpeedInfo info : m_speed_list) {
			long start = info.getStartTime();
			long end = Math.min(info.getEndTime(), i_time);
			if (end > start) {
				long len = end - start;
				mapped += len * info.getDenominator() / info.getNumerator() - len;
			}
		}
		return mapped;
	}

	public void clear() {
		m_ui_list.clear();
		m_speed_list.clear();
	}

	public void release() {
		clear();
	}
}
