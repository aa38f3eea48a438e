/*
 * Stores long values in a fixed-size circular array whose write and read indices advance and wrap
 * separately, with no check that reads trail writes; init must come before write and read, and
 * release drops the array.
 */
package com.norratro;

class audTimeCtrl {
	private static final int m_time_cnt = 100;
	private static final String TAG = "audTimeCtrl"; 

	private long[] m_buffer = null;
	private int m_nWriteIdx = 0;
	private int m_nReadIdx = 0;

	private int m_nMax = 0;

	private long m_TestWrite = 0;
	private long m_TestRead = 0;

	public int init(int nMax) {
		// Zero or negative sizes fall back to the 100-slot default.
		if (nMax <= 0) {
			nMax = m_time_cnt;
		}
		m_nMax = nMax;
		m_buffer = new long[m_nMax];
		m_nWriteIdx = 0;
		m_nReadIdx = 0;
		
		m_TestWrite = 0;
		m_TestRead = 0;
		return 0;
	}

	public long read() {
		long ret = m_buffer[m_nReadIdx];

		m_nReadIdx++;
		if (m_nReadIdx >= m_nMax) {
			m_nReadIdx = 0;
		}

		m_TestRead++;

		return ret;
	}

	public int release() {
		m_nWriteIdx = 0;
		m_nReadIdx = 0;

		m_TestWrite = 0;
		m_TestRead = 0;

		m_buffer = null;
		return 0;
	}

	public int write(final long audtime) {
		m_buffer[m_nWriteIdx] = audtime;

		m_nWriteIdx++;
		if (m_nWriteIdx >= m_nMax) {
			m_nWriteIdx = 0;
		}

		m_TestWrite++;

		return 0;
	}

}
