/*
 * Defines a closed set of layout event types under one sealed class. Most are data classes holding
 * the values a handler needs, such as a user, a uid or a Rect.
 */
package com.bralefen.detail.watch.live.biz.dy.event

import android.graphics.Rect
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.bean.ProomUser

/**
 * Being sealed, all subtypes are declared here, so a when over an event can be exhaustive without
 * an else branch; AudienceClickEvent is a single object because it carries no values.
 */
sealed class DyProomLayoutEvent {
    // 空麦位点击
    data class SeatEmptyClickEvent(val seat: String, val asHost: Boolean, val asGuest: Boolean) : DyProomLayoutEvent()

    // 用户麦位点击
    data class SeatUserClickEvent(val puser: ProomUser?, val type: Int) : DyProomLayoutEvent();

    // 关注
    data class FollowClickEvent(val uid: String, val userIcon: String?) : DyProomLayoutEvent();

    // 贡献榜
    data class ContributeClickEvent(val uid: String) : DyProomLayoutEvent();

    // 观众
    object AudienceClickEvent : DyProomLayoutEvent();

    // 播放视频
    data class PlayVideoEvent(val puser: ProomUser?, val rect: Rect) : DyProomLayoutEvent()

    // 切换视频信息
    data class ChangeVideoInfoEvent(val uid: String?, val streamBean: FpsInfo?) : DyProomLayoutEvent()

    // 麦位上的用户播放视频
    data class PlayMediaViewEvent(val uid: String?, val sn: String?, val pullUrl: String?, val encode: String?, val usign: String?, val rect: Rect, val viewPos: Int, val muteAudio: Boolean) : DyProomLayoutEvent()

    /**
     * As a data class, its equality compares linkControl through LinkControlBean's own equals.
     */
    data class SeatMuteControlClickEvent(val linkControl: LinkControlBean) : DyProomLayoutEvent()

}
