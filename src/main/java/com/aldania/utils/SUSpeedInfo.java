/*
 * Plain holder for a time range and a speed ratio kept as a numerator over a denominator, with no
 * checks on either value.
 */
package com.aldania.utils;

public class SUSpeedInfo {
	private static final 	String TAG = "SUSpeedInfo";
	private long			m_start_time 	= 0;
	private long			m_end_time 	    = 0;
	/**
	 * Both parts default to 100, so a default instance describes a ratio of 100/100, i.e. one.
	 */
	private int 			m_nNumerator 	= 100;
	private int 			m_nDenominator 	= 100;
	
	public SUSpeedInfo() {}
	
	public SUSpeedInfo(long i_startTime, long i_endTime, int i_nNumerator, int i_nDenominator) {
		m_start_time = i_startTime;
		m_end_time = i_endTime;
		m_nNumerator = i_nNumerator;
		m_nDenominator = i_nDenominator;
	}
	
	public int getDenominator() {
		return m_nDenominator;
	}
	public long getEndTime() {
		return m_end_time;
	}
	public int getNumerator() {
		return m_nNumerator;
	}
	
	public long getStartTime() {
		return m_start_time;
	}
	
	public void setDenominator(int nDenominator) {
		m_nDenominator = nDenominator;
	}
	public void setEndTime(long i_lEndTime) {
		m_end_time = i_lEndTime;
	}
	
	public void setNumerator(int nNumerator) {
		m_nNumerator = nNumerator;
	}
	public void setStartTime(long i_lStartTime) {
		m_start_time = i_lStartTime;
	}

}
