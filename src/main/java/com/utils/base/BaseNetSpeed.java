/*
 * Returns KiB received since the previous call, from TrafficStats totals; the first call only
 * records a baseline and returns -1.
 */
package com.utils.base;

import android.net.TrafficStats;

public class BaseNetSpeed {

	private static long 	 m_preRate = -1;
	private static boolean   m_flag = false;
	
	public static long getNetSpeed() {
		
		//先计算两次的上一次
		if(!m_flag) {
			m_preRate = TrafficStats.getTotalRxBytes();
			m_flag = true;
		} else {
			if(m_preRate > 0) {
				long curRate = TrafficStats.getTotalRxBytes();
				long speed = (curRate - m_preRate)/1024;
				m_preRate = curRate;
				return speed;
			}
		}
		
		return -1;
	}
	
}
