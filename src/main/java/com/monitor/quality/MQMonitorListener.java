/*
 * Callback interface that receives a monitor type, a what code and a message.
 */
package com.monitor.quality;

public interface MQMonitorListener {
    void onMonitorNotify(int monitorType, int what, String message);
}
