/*
 * Contract for tracking which users the viewer follows: followMap holds known states keyed by user
 * id, followChanges broadcasts single changes, and the methods query, request or refresh those
 * states.
 */
package com.bralefen.detail.watch.live.biz.follow

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

interface FollowManager {

    val followMap: StateFlow<Map<String, Boolean>>

    /**
     * 用于标识某个 user 的关注状态发生变化
     */
    val followChanges: MutableSharedFlow<FollowChangeEvent>

    fun isFollowing(uid: String?): Boolean

    fun follow(uid: String, liveId: String = "", from: String = "")

    fun getFollowStateByUid(uid: String?): StateFlow<Boolean?>?

    /**
     * 检查关注状态
     * @param uids 用户 id
     * @param onFinish 回调
     */
    fun checkFollow(uids: List<String>, onFinish: () -> Unit = {})
}
