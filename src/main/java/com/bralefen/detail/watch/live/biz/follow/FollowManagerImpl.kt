/*
 * Keeps follow states in a MutableStateFlow map and launches network work on the supplied scope.
 * follow and checkFollow write server results into the map, updateFollowState writes a local
 * change and also announces it on followChanges, and getFollowStateByUid derives a per-user view
 * from the map. isFollowing reads the current snapshot synchronously, so it reflects only what has
 * been loaded or set so far.
 */
package com.bralefen.detail.watch.live.biz.follow

import com.bralefen.user.net.UserNetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FollowManagerImpl(private val scope: CoroutineScope, initFollowMap: Map<String, Boolean> = emptyMap()): FollowManager {

    override val followMap = MutableStateFlow(initFollowMap)

    /**
     * No replay and a 100-slot buffer that drops the oldest event, so tryEmit does not suspend and
     * subscribers arriving later miss earlier changes.
     */
    override val followChanges = MutableSharedFlow<FollowChangeEvent>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    override fun isFollowing(uid: String?): Boolean {
        if (uid.isNullOrEmpty()) {
            return false
        }
        return followMap.value[uid] == true
    }

    override fun follow(uid: String, liveId: String, from: String) {
        scope.launch {
            // The map is marked true only after a successful request; a failure leaves it
            // unchanged, and nothing is emitted on followChanges.
            requestFollow(uid, liveId, from).let { success ->
                if (!success) return@let
                followMap.update {
                    it.plus(uid to true)
                }
            }
        }
    }

    override fun getFollowStateByUid(uid: String?): StateFlow<Boolean?>? {
        if (uid.isNullOrEmpty()) return null
        // Each call builds a new StateFlow that starts at null and tracks the map only while
        // subscribed.
        return followMap
            .distinctUntilChangedBy { it[uid] }
            .map { it[uid] }
            .stateIn(
                scope = scope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = null,
            )
    }

    override fun checkFollow(uids: List<String>, onFinish: () -> Unit) {
        scope.launch {
            UserNetHelper.fetchFollowStates(
                uids.joinToString(","),
            )?.let { result ->
                followMap.update {
                    it.plus(result)
                }
                // onFinish runs only when the fetch returns a non-null result.
                onFinish.invoke()
            }
        }
    }

    /**
     * 修改指定用户的关注状态
     * @param uid 用户id
     * @param isFollowed 是否已经关注
     */
    fun updateFollowState(uid: String, isFollowed: Boolean) {
        // The event goes out before the map changes, so a collector reading followMap on receipt
        // may still see the old value.
        followChanges.tryEmit(FollowChangeEvent(uid, isFollowed))
        followMap.update { it.plus(uid to isFollowed) }
    }


}
