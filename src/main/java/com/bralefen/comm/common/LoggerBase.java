package com.bralefen.comm.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A logger that collects lines (time, tag, text) in memory and appends them to a file when
 * flushed with {@link #log(String)}.
 */
public class LoggerBase {

	private final String name;
	private final List<String> lines = new ArrayList<>();

	public LoggerBase(String name) {
		this.name = name;
	}

	public synchronized void write(String tag, String line) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		lines.add(time + " [" + name + "] " + tag + " " + line);
	}

	/** Appends the collected lines to the file at path and forgets them. */
	public synchronized void log(String path) {
		if (path == null || lines.isEmpty()) return;
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) dir.mkdirs();
		try (FileWriter out = new FileWriter(file, true)) {
			for (String line : lines) {
				out.write(line);
				out.write('\n');
			}
			lines.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
