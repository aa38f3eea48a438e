package com.bralefen.live.hard

import com.bralefen.push.PushLiveForbiddenBean

/**
 * 主播被封禁监听器
 */
interface LiveForbiddenListener {
    /**
     * 直播被封禁回调
     */
    fun onLiveForbidden(liveForbidden: PushLiveForbiddenBean?)
}
