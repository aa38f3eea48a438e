/*
 * Reference-counts one process-wide ConLoad context shared by all ContextCtrl instances: the first
 * init creates it, later ones only raise the count, and the uninit that brings the count to zero
 * ends it. Both public methods lock one static object, so the static fields change only under that
 * lock.
 */
package com.seldavel;

import com.ralrito.core.ConLoad;
import com.ralrito.utils.LogDebug;

public class ContextCtrl {
	private static final String TAG = "ContextCtrl";
	private static ConLoad m_ContextCore = null;
	private static int m_ref = 0;
	private static Object m_obj = new Object();

	private int SystemDone() {
		LogDebug.i(TAG, "SystemDone m_ref= " + m_ref);

		m_ref--;

		if (m_ref > 0) {
			LogDebug.i(TAG, "SystemDone ref>0 not done return directly m_ref " + m_ref);
			return 0;
		}

		// Ending the load also zeroes the count, so the next init creates a fresh context.
		if (m_ContextCore != null) {
			m_ContextCore.EndLoad();
			m_ContextCore = null;
			m_ref = 0;
		}
		LogDebug.i(TAG, "SystemDone end m_ref " + m_ref);

		return 0;
	}

	/**
	 * Every call counts itself first; creation happens only when no core exists. On failure the
	 * count is undone and the core dropped so a later init retries; on success the count is set to
	 * 1.
	 */
	private int SystemInit(String i_path, int i_nLogStyle, String i_strLogName,int logCache) {
		LogDebug.i(TAG, "SystemInit m_ref= " + m_ref + " path " + i_path
				+ " logstyle " + i_nLogStyle + " logpath "
				+ i_strLogName + " nLogCache " + logCache);

		m_ref++;

		if (m_ContextCore != null) {
			LogDebug.e(TAG, "m_SystemCore has been created return directly m_ref "
					+ m_ref);
			return 0;
		}

		m_ContextCore = new ConLoad();
		int nResult = m_ContextCore.BeginContext(i_path, i_nLogStyle, i_strLogName,logCache);
		if (nResult != 0) {
			m_ref--;
			m_ContextCore = null;
			LogDebug.e(TAG, "m_SystemCore ContextCreate fail m_ref " + m_ref);
		} else {
			m_ref = 1;
			LogDebug.i(TAG, "SystemInit end m_ref " + m_ref);
		}
		return nResult;
	}

	public int init(String i_path, int i_nLogStyle, String i_strLogName,int logCache) {
		synchronized (m_obj) {
			return SystemInit(i_path, i_nLogStyle, i_strLogName,logCache);
		}
	}

	public int uninit() {
		synchronized (m_obj) {
			return SystemDone();
		}
	}

}
