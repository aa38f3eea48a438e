package com.qihoo.livecloud.tools;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Named log files of the live-cloud code, kept in one folder (setLogDir). createLogger gives an id
 * for a name; write appends a line to "NAME.log" in the folder. Nothing is written while no folder
 * is set.
 */
public class LogEntry {

    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};
    private static final List<String> NAMES = new ArrayList<>();
    private static volatile String logDir;

    /**
     * Sets the folder; a path without a trailing separator gets one.
     */
    public static void setLogDir(String dir) {
        if (!TextUtils.isEmpty(dir) && !dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        logDir = dir;
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * The id of the log with this name, created on first use.
     */
    public static synchronized int createLogger(String name) {
        int index = NAMES.indexOf(name);
        if (index >= 0) {
            return index;
        }
        NAMES.add(name);
        return NAMES.size() - 1;
    }

    /**
     * Appends "time level/tag: msg" to the log with this id. Unknown ids are ignored.
     */
    public static synchronized void write(int loggerId, int level, String tag, String msg) {
        File file = fileOf(loggerId);
        if (file == null) {
            return;
        }
        String levelName = level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(time + " " + levelName + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A log line that cannot be written is dropped.
        }
    }

    /**
     * Every log file in the folder, or null when no folder is set.
     */
    public static File[] getLogFiles() {
        String dir = logDir;
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return new File(dir).listFiles((d, name) -> name.endsWith(".log"));
    }

    /**
     * The path of the log with this id as a one-element array when the file exists, otherwise an
     * empty array (null when no folder is set).
     */
    public static String[] getLogFiles(int loggerId) {
        if (TextUtils.isEmpty(logDir)) {
            return null;
        }
        File file = fileOf(loggerId);
        if (file == null || !file.isFile()) {
            return new String[0];
        }
        return new String[]{file.getAbsolutePath()};
    }

    private static synchronized File fileOf(int loggerId) {
        String dir = logDir;
        if (TextUtils.isEmpty(dir) || loggerId < 0 || loggerId >= NAMES.size()) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, NAMES.get(loggerId) + ".log");
    }
}
