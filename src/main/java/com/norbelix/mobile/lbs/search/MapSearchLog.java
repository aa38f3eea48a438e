/*
 * Writes tagged log lines to a text file in a folder on external storage, but only while logging
 * is enabled. Logging turns on through setEnabled(true) or when a DEBUG.txt file exists in that
 * folder. The four level methods all funnel into one synchronized writer, which opens its file
 * lazily and shares a date and a string builder across calls. elapsedNanos is a separate monotonic
 * clock with a millisecond fallback.
 */
package com.norbelix.mobile.lbs.search;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class MapSearchLog {
	
	public static final String TAG = "map_search";
	private static boolean enabled = false;
	
	public static boolean writeToFile = true;
	public static long nanosPerMilli = (long)1e6;
	
	@SuppressLint("NewApi")
	public static long elapsedNanos(){
		try{
			return SystemClock.elapsedRealtimeNanos();
		}
		catch (Throwable e){
			e.printStackTrace();
			// The fallback keeps nanosecond units: 5 ms elapsed becomes 5,000,000.
			return SystemClock.elapsedRealtime()*nanosPerMilli;
		}
	}
	
	private static String logDir =
			Environment.getExternalStorageDirectory() +  "/" + TAG;
	public static final SimpleDateFormat fileNameFormat =
			new SimpleDateFormat("yyMMdd_HHmmss");
	
	private static Date date = new Date();
	private static StringBuilder builder = new StringBuilder();
	private static PrintStream writer = null;
	
	
	public static void setEnabled(boolean enabled){
		MapSearchLog.enabled = enabled;
		checkDebugFlag();
	}
	
	public static void checkDebugFlag()
	{
		try {
			// The file is checked only while the flag is off, so it can turn logging on but never
			// off. Even after setEnabled(false), an existing DEBUG.txt turns logging back on.
			if(enabled)
				return;
			File file = new File(logDir, "DEBUG.txt");
			if(file.exists())
			{
				enabled = true;
			}
		}
		catch (Throwable e){
			e.printStackTrace();
		}
	}
	
	public static boolean isEnabled(){
		return enabled;
	}
	
	public static void logDebug(String message){
		if(isEnabled())
			write("d", TAG, message);
	}
	
	public static void logInfo(String message){
		if(isEnabled())
			write("i", TAG, message);
	}
	
	public static void logWarn(String message){
		if(isEnabled())
			write("w", TAG, message);
	}
	
	public static void logError(String message){
		if(isEnabled())
			write("e", TAG, message);
	}

	
	private static synchronized void write(String level, String tag, String message){
		if(!isEnabled())
			return;
		if(!writeToFile)
			return;
		
		try {
			date.setTime(System.currentTimeMillis());
			String fileNamePrefix = fileNameFormat.format(date);
			
			// The file is opened once, named after the time of the first write, and reused for
			// later lines. mkdir creates only the last folder level.
			if(writer == null) {
				File dir = new File(logDir);
				if(!dir.exists()) {
					dir.mkdir();
				}
				
				File file = new File(dir, fileNamePrefix + ".txt");
				writer = new PrintStream(new FileOutputStream(file, true));
			}
			builder.setLength(0);
			// Each line is the timestamp, a space, the level letter, then the tag in brackets
			// followed directly by the message, as in 'd[map_search]hello'.
			builder.append(fileNamePrefix).append(" ")
					.append(level).append("[").append(tag).append("]")
					.append(message);
			String line = builder.toString();
			writer.println(line);
			writer.flush();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// On failure the stream is dropped, so the next write opens a fresh file named
				// after its own time.
				if (writer != null) {
					writer.close();
					writer = null;
				}
			} catch (Exception inner) {
			}
		}
	}

}
