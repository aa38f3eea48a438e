package com.bralefen.detail.refactor.livefeature.arredpacket;

import com.bralefen.bean.chat.ChatARRedPacket;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.ARRedPacket;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.ScheduleBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * The AR red packet's requests: the host's schedule (where the packets are hidden, how the game
 * is played, the packet running now and the wait before the next scan) and the claim of a caught
 * packet. Answers go to the room's {@link OnARRedPacketListener}.
 */
public class ARRedpacketManager {

    public interface OnARRedPacketListener {
        void onScheduleResult(ScheduleBean result, ChatARRedPacket redPacketChat, long scanIntervalSeconds);

        /** errno below 0: the network failed; else the server's answer (0 with the packet). */
        void onRedPacketResult(ARRedPacket arRedPacket, int errno, String error);
    }

    /** The schedule's answer: the schedule, the packet running now and the scan interval (s). */
    public static class ScheduleResult {
        public ScheduleBean schedule;
        public ChatARRedPacket red_packet;
        public long duration;
    }

    static final long DEFAULT_SCAN_INTERVAL = 10;

    private OnARRedPacketListener listener;

    public void setListener(OnARRedPacketListener listener) {
        this.listener = listener;
    }

    public void fetchSchedule(String authorUid, String liveId) {
        ModelRequest<ScheduleResult> request = new ModelRequest<>(1, HttpConstant.LIVE.AR_RED_PACKET_SCHEDULE,
                new ModelRequestListener<ScheduleResult>() {
                    @Override
                    public void onAsyncResponse(ScheduleResult bean) {
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, ScheduleResult bean) {
                        if (listener != null) {
                            listener.onScheduleResult(null, null, DEFAULT_SCAN_INTERVAL);
                        }
                    }

                    @Override
                    public void onResponse(ScheduleResult bean) {
                        if (listener == null) {
                            return;
                        }
                        if (bean == null) {
                            listener.onScheduleResult(null, null, DEFAULT_SCAN_INTERVAL);
                        } else {
                            listener.onScheduleResult(bean.schedule, bean.red_packet,
                                    bean.duration > 0 ? bean.duration : DEFAULT_SCAN_INTERVAL);
                        }
                    }
                });
        request.setModelClass(ScheduleResult.class);
        request.addPostParameter("author_uid", authorUid);
        request.addPostParameter("liveid", liveId);
        HttpClient.executeAsync(request);
    }

    /** The schedule is asked again (the room was refreshed). */
    public void refreshSchedule(String authorUid, String liveId) {
        fetchSchedule(authorUid, liveId);
    }

    /** Claims the caught packet, with where the user stands and when (s) it was found and tapped. */
    public void requestRedPacket(String scheduleId, String redPacketId, String authorUid, String liveId,
                                 String lat, String lng, long detectTime, long clickTime) {
        ModelRequest<ARRedPacket> request = new ModelRequest<>(1, HttpConstant.LIVE.AR_RED_PACKET_REQUEST,
                new ModelRequestListener<ARRedPacket>() {
                    @Override
                    public void onAsyncResponse(ARRedPacket bean) {
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, ARRedPacket bean) {
                        if (listener != null) {
                            listener.onRedPacketResult(bean, errno, msg);
                        }
                    }

                    @Override
                    public void onResponse(ARRedPacket bean) {
                        if (listener != null) {
                            listener.onRedPacketResult(bean, 0, null);
                        }
                    }
                });
        request.setModelClass(ARRedPacket.class);
        request.addPostParameter("schedule_id", scheduleId);
        request.addPostParameter("red_packet_id", redPacketId);
        request.addPostParameter("author_uid", authorUid);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("lat", lat);
        request.addPostParameter("lng", lng);
        request.addPostParameter("detect_time", String.valueOf(detectTime));
        request.addPostParameter("click_time", String.valueOf(clickTime));
        HttpClient.executeAsync(request);
    }
}
