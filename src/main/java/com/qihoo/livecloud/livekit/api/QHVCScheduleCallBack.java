/*
 * Callback that receives one scheduling result, with its ports passed as strings.
 */
package com.qihoo.livecloud.livekit.api;

public interface QHVCScheduleCallBack {

    void scheduleCallback(int errno, int version, String udp_ip, String udp_port, String tcp_port, String channelid);
}
