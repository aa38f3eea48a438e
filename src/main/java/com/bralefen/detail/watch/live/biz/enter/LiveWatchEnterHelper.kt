/*
 * Wires a LiveWatchEnterFragment to room-entry data: the first join record, a stream of later
 * join/quit records, clear events and a small-mode flag. The first record is handled once the
 * lifecycle is resumed, right after the mount render view is bound. Later records from
 * roomChatFlow go through the same dispatchEnterState. For each record, dispatchEnterState picks a
 * single display path: an enter animation, or else an invite refresh, a new-noble entry or a
 * newbie entry.
 */
package com.bralefen.detail.watch.live.biz.enter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.detail.watch.live.biz.enter.event.LiveWatchEnterEvent
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.video_render.views.RenderTextureView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * @Description:用于处理LiveWatchEnterFragment中Enter相关的方法
 */


fun LiveWatchEnterFragment.configEnter(
    roomChatFlow: Flow<ChatJoinQuit>,
    firstEnter: ChatJoinQuit,
    myId: String,
    mountRender: RenderTextureView,
    watchEnterFlow: MutableSharedFlow<LiveWatchEnterEvent>,
    enterSmallState: StateFlow<Boolean>
) {
    //处理首次进入数据
    lifecycleScope.launch {
        lifecycle.withResumed {
            // The render view is bound before the first record is dispatched, so that record is
            // handled with the view already bound.
            bindRenderTextureView(mountRender)
            dispatchEnterState(firstEnter, myId)
        }
    }
    repeatOnResumed(Lifecycle.State.CREATED) {
        roomChatFlow.collect {
            dispatchEnterState(it, myId)
        }
    }
    repeatOnResumed(Lifecycle.State.CREATED) {
        watchEnterFlow.collect {
            when (it) {
                is LiveWatchEnterEvent.LiveWatchEnterCLearEvent -> clearEnterView()
            }
        }
    }
    lifecycleScope.launch {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            enterSmallState.collect {
                setEnterScale(it)
            }
        }
    }
}


private fun LiveWatchEnterFragment.dispatchEnterState(chatJoin: ChatJoinQuit, myId: String) {
    // Records without a bean are ignored.
    val auchorBean = chatJoin.auchorBean ?: return
    val isMe = auchorBean.getUid() == myId

    // The newbie flag is kept only for the current user, e.g. newbiew true for another user's uid
    // becomes false.
    auchorBean.newbiew = auchorBean.newbiew && isMe

    //是否展示进房动画、公屏提示
    if (auchorBean.shouldShowEnter()) {
        // The new-noble flag is cleared on this same bean object once the animation path is
        // chosen.
        auchorBean.isNewNoble = false
        addEnter(auchorBean)
    } else {
        // Invite takes precedence over new noble, and new noble over newbie.
        if (auchorBean.isInvite) {
            refreshChatEntry(auchorBean, auchorBean.getUid() == myId)
        } else if (auchorBean.isNewNoble) {
            showChatEntry(auchorBean, auchorBean.getUid() == myId)
        } else if (auchorBean.newbiew && TextUtils.equals(auchorBean.getUid(), myId)) {
            pushChatEntry(auchorBean, true)
        }
    }
}
