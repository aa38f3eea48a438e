/*
 * Measures how much disk the app's internal and external data directories use and writes the
 * totals to LogManagerLite. cleanupTask, when run by a Timer, submits that work to JobWorker's IO
 * queue instead of walking files on the timer thread. getDirSize recurses through the tree and
 * logs each nested directory of 200 MiB or more. Directories of 500 MiB or more under a
 * huajiaoliving folder are also sent to ReportManager.
 */
package com.bralefen.manager;

import com.engine.logfile.LogManagerLite;
import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.JobWorker;

import java.io.File;
import java.util.HashMap;
import java.util.TimerTask;

public class StorageManager {
    public TimerTask cleanupTask = new TimerTask() {
        @Override
        public void run() {
            JobWorker.submit_IO(() -> logStorageUsageOnIo());
        }

        private void logStorageUsageOnIo() {
            logStorageUsage();
        }
    };

    /**
     * Divides by 1024 while the value is strictly above 1024, stopping at TB. For example, 1536
     * gives 1.50 KB, while exactly 1024 stays 1024.00 B. String.format uses the default locale, so
     * the decimal mark can vary.
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unitIndex = 0;
        double displaySize = size;

        while (displaySize > 1024 && unitIndex < units.length - 1) {
            displaySize /= 1024;
            unitIndex++;
        }

        return String.format("%.2f %s", displaySize, units[unitIndex]);
    }

    // Large directories are logged and reported only when simulate is false.
    public static long getDirSize(String path, boolean simulate) {
        // simulate affects only this call's own checks, and recursion always passes false. The
        // root passed from logStorageUsage is therefore never logged, but each directory below it
        // is. Because sizes add up the tree, one 600 MiB folder also pushes each ancestor below
        // the root past both size limits.
        long total = 0;
        File file = new File(path);
        // path should name a readable directory. listFiles() returns null otherwise, and the
        // directory then counts as 0 bytes.
        File[] files = file.listFiles();
        if (files == null) {
            return total;
        }
        for (File f : files) {
            if (f.isFile()) {
                total += f.length();
            } else if (f.isDirectory()) {
                total += getDirSize(f.getAbsolutePath(), false);
            }
        }
        if(!simulate) {
            if (total >= 200 * 1024 * 1024) {
                LogManagerLite.getInstance().log("StorageManager", "size:" + formatSize(total) + ",path:" + file.getAbsolutePath());
            }
            if (total >= 500 * 1024 * 1024) {
                // Reports subfolders of a huajiaoliving directory but not that directory itself.
                if (path.contains("huajiaoliving") && !path.endsWith("huajiaoliving")) {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("size", formatSize(total));
                        map.put("path", file.getAbsolutePath());
                        ReportManager.report("storage", map);
                    } catch (Exception ignore) {
                    }
                    new StringBuilder("子文件夹过大 size:")
                            .append(formatSize(total))
                            .append(",path:").append(file.getAbsolutePath());
                }
            }
        }

        return total;
    }

    /**
     * Each data root is its cache directory path with "/cache" removed, so a path ending in /cache
     * becomes its parent. replace removes every occurrence of "/cache", and a cache path without
     * it leaves that root uncounted at 0.
     */
    public void logStorageUsage() {
        long externalStorage = 0;
        long internalStorage = 0;
        StringBuilder message = new StringBuilder();
        if (AppEnvLite.getContext().getExternalCacheDir() != null) {
            message.append("getExternalCacheDir");
            message.append(AppEnvLite.getContext().getExternalCacheDir().getAbsolutePath());
            message.append("\n");
        }
        if (AppEnvLite.getContext().getCacheDir() != null) {
            message.append("getCacheDir");
            message.append(AppEnvLite.getContext().getCacheDir().getAbsolutePath());
            message.append("\n");
        }
        if (AppEnvLite.getContext().getExternalCacheDir() != null && AppEnvLite.getContext().getExternalCacheDir().getAbsolutePath() != null && AppEnvLite.getContext().getExternalCacheDir().getAbsolutePath().contains("/cache")) {
            String externalPath = AppEnvLite.getContext().getExternalCacheDir().getAbsolutePath().replace("/cache", "");
            externalStorage = getDirSize(externalPath, true);
            String externalStorageSize = formatSize(externalStorage);
            message.append("外部存储");
            message.append(externalPath);
            message.append("占用：");
            message.append(externalStorageSize);
            message.append("\n");
        }
        if (AppEnvLite.getContext().getCacheDir() != null && AppEnvLite.getContext().getCacheDir().getAbsolutePath() != null && AppEnvLite.getContext().getCacheDir().getAbsolutePath().contains("/cache")) {
            String internalPath = AppEnvLite.getContext().getCacheDir().getAbsolutePath().replace("/cache", "");
            internalStorage = getDirSize(internalPath, true);
            String internalStorageSize = formatSize(internalStorage);
            message.append("内部存储");
            message.append(internalPath);
            message.append("占用：");
            message.append(internalStorageSize);
            message.append("\n");
        }
        // The total adds both roots, so a side that was skipped contributes 0.
        message.append("数据占用：").append(formatSize(externalStorage + internalStorage));
        LogManagerLite.getInstance().log("StorageManager", "存储信息：\n" + message);
    }
}
