package com.bralefen.pk;

import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.rtc.info.RtcCdnStream;
import com.bralefen.rtc.info.RtcJoinBean;

/**
 * One multi-link message (253 = link starts, 254 = link stops) and the progress of the link it
 * starts: the link model keeps the current event and at most one queued next event.
 */
public class LinkEvent {
    /** Message sequence; a lower seq than the current event's is stale. */
    public long seq;
    /** 253 (start) or 254 (stop). */
    public int eventType;
    /** link_room_id of the message. */
    public String linkRoomId;
    /** RTC room (channel) to join. */
    public String roomName;
    public String sn;
    public String snH265;
    public FpsInfo fpsInfo;
    public LinkAudio linkAudio;
    public String mode;
    /** live_id of the message: set when this account is itself live. */
    public String liveId;
    public RtcJoinBean mRtcJoinBean;
    /** Stream to publish after the link ends (stop message), with its sn and push URL. */
    public RtcCdnStream streamAfterLink;
    public LinkState state;
    public boolean joinSuccess;
    public int retryCount;
    public String failReason;
    public String failDetail;

    @Override
    public String toString() {
        return "LinkEvent{seq=" + seq + ", eventType=" + eventType + ", linkRoomId=" + linkRoomId
                + ", roomName=" + roomName + ", sn=" + sn + ", mode=" + mode + ", liveId=" + liveId
                + ", state=" + state + ", joinSuccess=" + joinSuccess + ", retryCount=" + retryCount + "}";
    }
}
