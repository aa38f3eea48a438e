/*
 * Interface for the callbacks the link views use to reach rendering. They look up render item info
 * and the target screen, report render type changes and SEI metadata, and ask whether video or
 * audio mode is on.
 */
package com.bralefen.detail.refactor.livefeature.link;

import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;

public interface LinkViewControlListener {

    void onRenderTypeChanged(String liveId, String linkId, RenderItemInfo.RenderType renderType);
    RenderItemInfo getRenderItemInfo(String linkId, String linkTid, String linkType, boolean isAudioOnly, boolean isVideo);
    TargetScreenSurface getTargetScreen();
    boolean isVideoMode();
    boolean isAudioMode();
    void onSeiMeta(String linkId, int zoneId, long streamUid, byte[] metaData);
}
