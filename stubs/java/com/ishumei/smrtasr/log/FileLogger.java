// Stand-in for the speech recognition SDK's logger (com.ishumei.smrtasr, not served by any
// registry): lines at or above the level go to logcat and, while SmRtAsrClient.setDebugLevel has
// opened a log file and an executor, are appended to that file on the executor's thread.
package com.ishumei.smrtasr.log;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class FileLogger {
    public static final int DEBUG = 3;
    public static final int ERROR = 6;

    public static SimpleDateFormat dateFormat;
    public static Writer writer;

    public volatile int level = 4;
    public volatile ExecutorService executor;

    private final String tag;

    public FileLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        log(DEBUG, message);
    }

    public void error(String message) {
        log(ERROR, message);
    }

    private void log(int priority, String message) {
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, message);
        ExecutorService ex = executor;
        final Writer w = writer;
        final SimpleDateFormat format = dateFormat;
        if (ex == null || w == null) {
            return;
        }
        final String line = (format != null ? format.format(new Date()) : String.valueOf(System.currentTimeMillis()))
                + (priority >= ERROR ? " E " : " D ") + message + "\n";
        ex.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    w.write(line);
                    w.flush();
                } catch (IOException ignored) {
                    // a log line that cannot be written is dropped
                }
            }
        });
    }

    public String getTag() {
        return tag;
    }
}
