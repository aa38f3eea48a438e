/*
 * Appends byte arrays to a file on a single background thread, keeping one FileOutputStream open
 * across calls that target the same path. writeToFile queues each write on the executor, so writes
 * run one at a time in call order. Under mLock, writeVideoToFile reuses the stream while the path
 * matches mPath, and otherwise closes it and opens the new path, which truncates that file.
 */
package com.qihoo.livecloud.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteInfoToFile {

    private static WriteInfoToFile mSelf;
    private FileOutputStream fileOStream;
    private static String mPath;
    private static Object mLock = new Object();
    private ExecutorService sThread = Executors.newSingleThreadExecutor();

    /**
     * Null-safe comparison: two nulls are equal, and one null is not.
     */
    private static boolean equal(String a, String b) {
        return a != null && b != null ? a.equals(b) : a == null && b == null;
    }

    private void executeCommand(Runnable command) {
        sThread.execute(command);
    }

    private static boolean externalStorageExist() {
        return Environment.getExternalStorageState().equalsIgnoreCase("mounted");
    }

    /**
     * Lazily creates one shared instance; the method is synchronized so concurrent first calls get
     * the same object.
     */
    public static synchronized WriteInfoToFile getInstance() {
        if (mSelf == null) {
            mSelf = new WriteInfoToFile();
        }
        return mSelf;
    }

    private void writeVideoToFile(final String fileName, final byte[] videodata) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        synchronized (mLock) {
            // reopen the stream when the target path changes
            boolean isRecreate = false;
            // Example: writes to A, A, then B open A once, append the second array to it, then
            // close A and open B fresh.
            if (mPath == null) {
                isRecreate = true;
                mPath = file.getAbsolutePath();
            } else if (!equal(mPath, file.getAbsolutePath())) {
                isRecreate = true;
                if (null != fileOStream) {
                    fileOStream.close();
                }
                fileOStream = null;
                mPath = null;
            }
            if (isRecreate || null == fileOStream) {
                mPath = file.getAbsolutePath();
                fileOStream = new FileOutputStream(file);
            }
            fileOStream.write(videodata);
        }
    }

    /**
     * Closes the stream under mLock. mPath is kept, so the next write reopens the file
     * and truncates it.
     */
    public void destroy() {
        synchronized (mLock) {
            if (fileOStream != null) {
                try {
                    fileOStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileOStream = null;
            }
        }
    }

    public void writeToFile(final String fileName, final byte[] videodata) {
        executeCommand(new Runnable() {

            public void run() {
                // When external storage is not mounted, the write is dropped silently. The array
                // is read only when this task runs, so changes made to it before then appear in
                // the file.
                if (externalStorageExist()) {
                    try {
                        writeVideoToFile(fileName, videodata);
                    } catch (Throwable e) {
                        // write failures are ignored
                    }
                }
            }
        });
    }
}
