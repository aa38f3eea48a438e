/*
 * Holds monitor settings (deadline, send interval, logging switches and path, NTP time sync) and
 * converts them to and from JSON through MTJSONUtils. Every getter and setter reads or writes one
 * field with no checks. New instances therefore start with zero, false or null, except NTP sync,
 * which starts on. serialInfo and deserialInfo catch all conversion exceptions, log them and
 * return null, so callers must check for null.
 */
package com.monitor.quality;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTMonitorOptions {
    private final static String TAG = "MTMonitorOptions";
    private int deadline;
    private int send_interval;
    private boolean log;
    private int logMode;
    private String logPath;
    /**
     * Defaults to true, so time sync stays on unless a caller turns it off.
     */
    private boolean enable_ntp_time_sync = true;

    /**
     * 获取超时时间
     *
     * @return int 超时时间
     */
    public int getDeadline() {
        return deadline;
    }

    /**
     * 设置超时时间
     *
     * @param deadline  超时时间
     */
    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    /**
     * 获取发送统计数据的间隔时间
     *
     * @return int 发送统计数据的间隔时间
     */
    public int getSend_interval() {
        return send_interval;
    }

    /**
     * 设置发送统计数据的间隔时间间隔
     *
     * @param send_interval 间隔时间间隔
     */
    public void setSend_interval(int send_interval) {
        this.send_interval = send_interval;
    }

    public boolean isEnableNtpTimeSync() {
        return enable_ntp_time_sync;
    }

    public void setEnableNtpTimeSync(boolean enable_ntp_time_sync) {
        this.enable_ntp_time_sync = enable_ntp_time_sync;
    }

    /**
     * 设置日志模式
     *
     * @param mode
     */
    public void setLogMode(int mode) {
        this.logMode = mode;
    }

    /**
     * 获取当前的日志模式
     *
     * @return
     */
    public int getLogMode() {
        return logMode;
    }

    /**
     * 设置是否打印日志
     *
     * @param log
     */
    public void setLog(boolean log) {
        this.log = log;
    }

    /**
     * 查询是否打印日志
     *
     * @return
     */
    public boolean isLog() {
        return log;
    }

    /**
     * 设置日志存储路径
     *
     * @param sLogPath
     */
    public void setLogPath(String sLogPath) {
        logPath = sLogPath;
    }

    /**
     * 获取日志存储路径
     *
     * @return
     */
    public String getLogPath() {
        return logPath;
    }

    /**
     * 序列化MTMonitorOptions
     *
     * @param monitorOptions
     * @return String 序列化后的字符串
     */
    public static String serialInfo(MTMonitorOptions monitorOptions) {
        // Returns null for null input and also when toJson throws; the exception is printed and
        // logged, not rethrown.
        String data = null;
        if (monitorOptions == null) {
            return null;
        }

        try {
            data = MTJSONUtils.toJson(monitorOptions);
        } catch (Exception notused) {
            notused.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }

        return data;
    }

    /**
     * 解序列化MTMonitorOptions
     *
     * @param data
     * @return MTMonitorOptions 解序列化后的MTMonitorOptions
     */
    public static MTMonitorOptions deserialInfo(String data) {
        // Text that MTUtils.isValidString rejects yields null without any parse attempt.
        if (!MTUtils.isValidString(data)) {
            return null;
        }
        MTMonitorOptions monitorOptions = null;

        try {
            // A parse failure leaves monitorOptions null, and that null is returned after logging.
            monitorOptions = MTJSONUtils.fromJson(data, MTMonitorOptions.class);
        } catch (Exception notused) {
            notused.printStackTrace();
            MTLog.e(TAG, "de failed");
        }
        return monitorOptions;
    }

}
