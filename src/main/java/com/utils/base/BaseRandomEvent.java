/*
 * Runs a callback again and again on a Handler at random intervals until released. init posts the
 * first run at once, on the main looper when none is given. Each run invokes the callback and
 * reposts itself after a random delay. release sets the stop flag under m_sync and removes pending
 * posts, so a run already underway finishes without reposting.
 */
package com.utils.base;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class BaseRandomEvent {
	private boolean m_bStop = false;
	private Handler m_handler = null;
	private int m_cnt = 0;
	private Object m_sync = new Object();
	
	public BaseRandomEvent()
	{
		
	}
	
	public int init(final Runnable i_cb,Looper i_looper,final int i_minTime,final int i_maxTime)
	{
		int nRet = 0;
		
		Looper looper = i_looper;
		if (looper == null)
		{
			looper = Looper.getMainLooper();
		}
		
		m_handler = new Handler(looper);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				synchronized (m_sync) {
					if (!m_bStop)
					{
						i_cb.run();
						m_cnt++;
						// nextInt needs a positive bound, so i_maxTime must be at least i_minTime;
						// 100 and 300 give nextInt(201)+100, a delay of 100 to 300 ms.
						int randomTime = new Random().nextInt(i_maxTime - i_minTime + 1) +  i_minTime;
						StringBuilder sb = new StringBuilder();
						sb.append("current time:");
						sb.append(System.currentTimeMillis());
						sb.append(" randomTime ");
						sb.append(randomTime);
						sb.append(" cnt ");
						sb.append(m_cnt);
						m_handler.postDelayed(this,randomTime);
					}else
					{
						return;
					}
				}
				
			}
		};
		
		m_handler.post(runnable);
		
		return nRet;
	}
	
	public void release()
	{
		if (m_handler != null)
		{
			synchronized (m_sync) {
				m_bStop = true;
			}
			m_handler.removeCallbacksAndMessages(null);
		}
	}
	
}
