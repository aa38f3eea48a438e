/*
 * Interface for the callbacks of a link session. It reports PK info updates, each step of a chat
 * link (request, accept, reject, end) and lianmai start and end pushes, and it gives access to the
 * host-in engine.
 */
package com.bralefen.detail.refactor.livefeature.link;

import com.bralefen.bean.chat.ChatLink;
import com.bralefen.push.bean.PushLianmaiBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

public interface LinkFlowListener {
    QHLiveCloudHostInEngine getHostInEngine();

    void onPkInfoUpdate(LinkPkGetPkInfoBean info);

    void onChatLinkRequest(ChatLink link);

    void onLinkStart();
    void onLianmaiStart(PushLianmaiBean push);

    void onChatLinkAccept(ChatLink link);

    void onChatLinkReject(ChatLink link);

    void onChatLinkEnd(ChatLink link);

    void onLianmaiEnd(PushLianmaiBean push);
}
