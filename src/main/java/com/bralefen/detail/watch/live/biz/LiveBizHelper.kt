/*
 * Extension functions on LiveBizFragment for the live room: opening the H5 task page with entry
 * parameters, forwarding guard sync data to the view model, and turning multi-sync "p_like"
 * updates into upvote handling. openLiveTask hides the bottom task tip first, then either starts
 * the task or asks for login. The sync helpers read values from a MultiSyncData pull or from a
 * StateFlow of sync entries.
 */
package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.engine.utils.JSONUtils
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActivityIcon
import com.bralefen.bean.chat.ChatLeaveSave
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.ChatPlayPag
import com.bralefen.bean.chat.ChatRecordVideoState
import com.bralefen.bean.chat.ChatShareVideo
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.detail.watch.live.biz.bottom.event.LiveHideTaskTipEvent
import com.bralefen.detail.watch.live.biz.upvote.handleUpvote
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.task.H5TaskManager
import com.bralefen.user.UserUtilsLite
import com.prinono.zego.MultiSyncData
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

fun LiveBizFragment.openLiveTask() {
    (activity ?: return).let {
        // The tip is hidden on both branches, so the login-required path also dismisses it.
        bottomManager.post(LiveHideTaskTipEvent)
        if (UserUtilsLite.isLogin()) {
            val map = HashMap<String, String>()
            map["taskfrom"] = H5TaskManager.getTaskFrom()
            map["task_enterance"] = "live_anchor_bottom_task_button"
            // authorId and liveId are added only when non-empty, so the task page never receives
            // blank values for these keys.
            if (getLiveFeed() != null) {
                val authorId = getLiveFeed()?.authorId.orEmpty()
                if (!TextUtils.isEmpty(authorId)) {
                    map["authorId"] = authorId
                }
            }
            val uid = this.getLiveId().orEmpty()
            if (!TextUtils.isEmpty(uid)) {
                map["liveId"] = uid
            }
            H5TaskManager.getInstance().startTask(it, map)
        } else {
            onLoginRequired()
        }
    }
}

fun LiveBizFragment.handleSyncGuard(syncPullBean: MultiSyncData) {
    // Only the "imageOccupy" value is forwarded, together with the pull's time; when it is missing
    // nothing is sent.
    syncPullBean.getSyncValue("imageOccupy")?.let {
        liveBizViewModel.sendGuardGiftReceive(it, syncPullBean.time)
    }
}


// Picks the "p_like" sync value for the given relate id, parses it as ProomUpvote and hands it to the fragment.
fun LiveBizFragment.configSyncPull(
    syncDataFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
    relateId: String,
    scope: CoroutineScope
) {
    val key = SyncKey.KeyOfSyncKey("p_like", relateId)
    val flow = syncDataFlow.mapNotNull {
        it[key]
    }.mapNotNull {
        // Falls back to parsing the raw data string when getBean yields null; if both are null the
        // update is dropped.
        it.getBean(ProomUpvote::class.java) ?: JSONUtils.fromJson(ProomUpvote::class.java, it.data.toString())
    }.stateIn(scope, SharingStarted.Eagerly, null)
    this@configSyncPull.repeatOnResumed(Lifecycle.State.CREATED) {
        flow.collect {
            // Null values, including the initial one, end this collection step without calling
            // handleUpvote.
            this@configSyncPull.handleUpvote(it ?: return@collect)
        }
    }
}
