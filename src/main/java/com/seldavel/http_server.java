package com.seldavel;

import android.os.Environment;

import com.ralrito.core.httpserver;

/**
 * Serves the external storage root through the native server on loopback, at the port of setting bralefen.httpserver.port (default 9000).
 */
public class http_server
{
	private static final String TAG = "http_server";

	private static String s_dir = Environment.getExternalStorageDirectory() + "/";
	private	httpserver m_server = null;
	private String     m_strIp = "127.0.0.1";
	private String     m_strPort = System.getProperty("bralefen.httpserver.port", "9000");
	private int        m_rate_limit = 15000000;
	
	/**
	 * Read only by start.
	 */
	public void set_rate_limit(int rate_limit) {
		m_rate_limit = rate_limit;
	}
	
	public int start() {
		
		m_server = new httpserver();
		
		return m_server.start(s_dir, m_strIp, m_strPort, m_rate_limit);
	}
	
	/**
	 * Valid only after start, which creates m_server.
	 */
	public int stop() { 
		return m_server.stop();
	}
	
}
