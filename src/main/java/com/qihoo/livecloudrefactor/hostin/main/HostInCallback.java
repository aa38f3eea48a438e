/*
 * Relays RTC engine events to a list of HostInCallBackEvent listeners through one process-wide
 * instance. It also logs, reports selected events and keeps HostInConstant.linkUidSet in step with
 * who is in the channel. Each relay loop reaches every listener registered when that loop starts,
 * most of them on the thread that delivered the event. The shared uid set gains the local uid on
 * join and remote uids on onUserJoined, loses a uid on onUserOffline, and is emptied on
 * onLeaveChannel. Engine events with no matching listener method are only logged or ignored.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.engine.logfile.LogManagerLite;
import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.rtc.IMineRtcListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.livecloud.tools.Logger;

import io.agora.rtc2.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostInCallback implements IMineRtcListener {

    /**
     * A copy-on-write list: each dispatch loop walks the listeners registered when it starts, so a
     * listener added or removed during dispatch changes only who receives the next event.
     */
    private List<HostInCallBackEvent> allCallBack = new CopyOnWriteArrayList<>();

    /**
     * The JVM creates instance only when getInstance first touches this holder class. Class
     * initialization runs once, so concurrent first calls still share a single object.
     */
    private static class HostInCallbackHolder {
        private static HostInCallback instance = new HostInCallback();

        static HostInCallback getInstance3() {
            return instance;
        }
    }

    public static HostInCallback getInstance() {
        return HostInCallbackHolder.getInstance3();
    }

    /**
     * Null is ignored, and a listener already present (by equals) is not added again. Registering
     * the same object repeatedly therefore still yields one delivery per event.
     */
    public void addCallBack(HostInCallBackEvent event) {
        LogManagerLite.getInstance().log("link_sdk", "addCallBack():" + event);
        if (event != null && !allCallBack.contains(event)) {
            allCallBack.add(event);
        }
    }

    /**
     * Removing a null or unregistered listener does nothing beyond the log line.
     */
    public void removeCallBack(HostInCallBackEvent event) {
        LogManagerLite.getInstance().log("link_sdk", "removeCallBack():" + event);
        if (event != null) {
            allCallBack.remove(event);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        LogManagerLite.getInstance().log("link_sdk", "onJoinChannelSuccess():" + channel + "," + uid + "," + elapsed + "," + elapsed);
        // Listeners run before the uid is added to linkUidSet below, so during this dispatch the
        // set does not yet hold that uid.
        for (HostInCallBackEvent event : allCallBack) {
            event.onJoinChannelSuccess(channel, uid, elapsed);
        }
        ReportManager.reportJoinChannel(channel);
        LogManagerLite.getInstance().log("link_sdk","onJoinChannelSuccess() = " + uid);
        HostInConstant.linkUidSet.add(uid);
    }


    /**
     * Token events are only logged, because the listener interface has no methods for them.
     */
    @Override
    public void onRequestToken() {
        LogManagerLite.getInstance().log("link_sdk", "onRequestToken()");

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        LogManagerLite.getInstance().log("link_sdk", "onTokenPrivilegeWillExpire() token = " + token);
    }

    @Override
    public void onError(int err, int code) {
        LogManagerLite.getInstance().log("link_sdk","onError(), err: " + err + " code="+code);
        // Dispatch is synchronous. An exception from one listener propagates back to the engine,
        // and the listeners after it are skipped.
        for (HostInCallBackEvent event : allCallBack) {
            event.onError(err, code);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
        LogManagerLite.getInstance().log("link_sdk", "onFirstRemoteVideoDecoded(), uid: " + uid + "," + width + "," + height + "," + elapsed);
    }

    @Override
    public void onFirstRemoteVideoFrame(final String uid, final int width, final int height, final int elapsed) {
        LogManagerLite.getInstance().log("link_sdk", "onFirstRemoteVideoFrame(), uid: " + uid + "," + width + "," + height + "," + elapsed);
        // Unlike the other relays, this one is deferred through ThreadUtils.post. The loop reads
        // allCallBack when the runnable runs, so a listener removed in between is not called. The
        // parameters are final so the anonymous Runnable can capture them.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                for (HostInCallBackEvent event : allCallBack) {
                    event.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                }
            }
        });
    }

    @Override
    public void onUserOffline(String uid, int reason) {
        Logger.d("link_sdk", "onUserOffline(), uid: " + uid + ",reason: " + reason);
        // The try covers the whole loop, so a throwing listener stops delivery to the listeners
        // after it. The catch still lets the uid be removed from linkUidSet below.
        try {
            for (HostInCallBackEvent event : allCallBack) {
                event.onUserOffline(uid, reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogManagerLite.getInstance().log("link_sdk", "onUserOffline() uid=" + uid + ",reason=" + reason);
        HostInConstant.linkUidSet.remove(uid);
    }

    @Override
    public void onConnectionLost(int errCode) {
        LogManagerLite.getInstance().log("link_sdk", "onConnectionLost(): errCode: " + errCode);
        for (HostInCallBackEvent event : allCallBack) {
            event.onConnectionLost(errCode);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        // stats.toString() runs before any listener is called, so a null stats throws here and
        // neither the dispatch nor the set clearing happens.
        LogManagerLite.getInstance().log("link_sdk", "onLeaveChannel() RtcStats: " + stats.toString());
        for (HostInCallBackEvent event : allCallBack) {
            event.onLeaveChannel(stats);
        }
        // Clearing only after dispatch lets listeners still read the uids that were in the
        // channel.
        HostInConstant.linkUidSet.clear();
    }

    @Override
    public void onWarning(int warn) {
        LogManagerLite.getInstance().log("link_sdk", "onWarning() warn: " + warn);
    }

    /**
     * This event is relayed without logging, as are onLocalVideoStats, onNetworkQuality,
     * onRtcStats and onRemoteVideoStats.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (HostInCallBackEvent event : allCallBack) {
            event.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        LogManagerLite.getInstance().log("link_sdk", "onNetworkTypeChanged() type = " + type);
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        for (HostInCallBackEvent event : allCallBack) {
            event.onLocalVideoStats(stats);
        }
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        LogManagerLite.getInstance().log("link_sdk", "onClientRoleChanged() oldRole:" + oldRole + " - newRole:" + newRole);
        for (HostInCallBackEvent event : allCallBack) {
            event.onClientRoleChanged(oldRole, newRole);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        new StringBuilder().append("onRtcStats() :").append(stats.toString());
        for (HostInCallBackEvent event : allCallBack) {
            event.onRtcStats(stats);
        }
    }

    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        for (HostInCallBackEvent event : allCallBack) {
            event.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onActiveSpeaker(int uid) {
        LogManagerLite.getInstance().log("link_sdk", "onActiveSpeaker() uid = " + uid);
    }

    @Override
    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {
        LogManagerLite.getInstance().log("link_sdk", "onVideoSizeChanged() uid:" + uid + ",width:" + width + ",height:" + height + ",rotation:" + rotation);
        for (HostInCallBackEvent event : allCallBack) {
            event.onVideoSizeChanged(uid, width, height, rotation);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        LogManagerLite.getInstance().log("link_sdk", "onRemoteVideoStateChanged() uid = " + uid + ",state = " + state + ",reason = " + reason + ",elapsed = " + elapsed);
    }

    @Override
    public void onLocalUserRegistered(int uid, String userAccount) {
        LogManagerLite.getInstance().log("link_sdk", "onLocalUserRegistered() uid = " + uid + ",userAccount =" + userAccount);
    }

    @Override
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
        if (userInfo != null) {
            LogManagerLite.getInstance().log("link_sdk", "onUserInfoUpdated() uid = " + uid + ",userAccount = " + userInfo.userAccount);
        } else {
            LogManagerLite.getInstance().log("link_sdk", "onUserInfoUpdated() uid = " + uid);
        }
    }

    /**
     * Remote joins are not relayed to listeners. They only add to linkUidSet, which onUserOffline
     * later trims.
     */
    @Override
    public void onUserJoined(String uid, int elapsed) {
        LogManagerLite.getInstance().log("link_sdk","onUserJoined() uid="+uid + ",elapsed=" + elapsed );
        HostInConstant.linkUidSet.add(uid);
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        LogManagerLite.getInstance().log("link_sdk", "onChannelMediaRelayEvent() code = " + code);
    }

    @Override
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
        LogManagerLite.getInstance().log("link_sdk","onRtmpStreamingStateChanged() state:" + state + " errCode:" + errCode + "url:"+url);
        // Only state 4 is reported, carrying the current user id, the stream url as sn, the state
        // and errCode; other states are just logged. Any exception while building or sending the
        // report is printed and swallowed.
        if (state == 4) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("uid", UserUtilsLite.getUserId());
                param.put("sn", url);
                param.put("state", String.valueOf(state));
                param.put("errorCode", String.valueOf(errCode));
                ReportManager.reportEvent("link_turn_publish_error", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRtmpStreamingEvent(String url, int error) {
        LogManagerLite.getInstance().log("link_sdk", "onRtmpStreamingEvent() url = " + url + ",error = " + error);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        LogManagerLite.getInstance().log("link_sdk", "onConnectionStateChanged() state = " + state + ",reason =" + reason);

        // Every connection state change is reported, not only failures. A failing report is
        // printed and not rethrown, so the engine callback returns normally.
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("uid", UserUtilsLite.getUserId());
            param.put("state", String.valueOf(state));
            param.put("reason", String.valueOf(reason));
            ReportManager.reportEvent("onConnectionStateChanged", param);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionInterrupted() {
        LogManagerLite.getInstance().log("link_sdk", "onConnectionInterrupted()");
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        LogManagerLite.getInstance().log("link_sdk", "onChannelMediaRelayStateChanged() state = " + state + ",code =" + code);
    }


    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        LogManagerLite.getInstance().log("link_sdk", "onRemoteAudioStateChanged() uid = " + uid + ",state = " + state + ",reason = " + reason + ",elapsed = " + elapsed);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        new StringBuilder().append("onRemoteVideoStats() :").append(stats.toString());
        for (HostInCallBackEvent event : allCallBack) {
            event.onRemoteVideoStats(stats);
        }
    }

    /**
     * Remote audio stats and stream messages are neither logged nor relayed.
     */
    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {

    }


    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }

}
