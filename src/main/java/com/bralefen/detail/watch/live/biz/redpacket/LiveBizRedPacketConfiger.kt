/*
 * Connects a red-packet fragment to four sources: view-model actions, chat red-packet messages,
 * the world red-packet state and red-packet UI events. Each source is collected in its own child
 * coroutine of lifecycleScope, so a suspended collector never blocks the others. Three of them
 * collect only while the fragment is RESUMED. The world state instead goes through the
 * repeatOnResumed helper with CREATED. Every event is passed on to a fragment method.
 */
package com.bralefen.detail.watch.live.biz.redpacket

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean
import com.bralefen.detail.watch.live.biz.LiveBizViewModel
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketClickEvent
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketEvent
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketFollowEvent
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveShouldShowRedPacketShareEvent
import com.bralefen.lifecycle.repeatOnResumed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun LiveBizRedPacketFragment.config(
    action: SharedFlow<LiveBizViewModel.ActionEvent>,
    redPacketChatFlow: Flow<BaseChat>,
    worldRedPkBean: StateFlow<GetPocketWorldRedPKGBean?>,
    redPacketFlow: SharedFlow<LiveRedPacketEvent>
) {
    // 在 Fragment 的生命周期内分别收集各个红包相关的流
    lifecycleScope.launch {
        launch {
            // repeatOnLifecycle cancels collection when the fragment leaves RESUMED and restarts
            // it on resume, so action events emitted while paused are not handled here unless the
            // SharedFlow replays them.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                action.collect { event ->
                    when (event) {
                        is LiveBizViewModel.ActionEvent.RedPacketClickEvent -> {
                            expandRedPacket()
                        }
                        is LiveBizViewModel.ActionEvent.LoginEvent -> {
                            resetRedPacket()
                        }
                        is LiveBizViewModel.ActionEvent.WorldRedPacketClickEvent -> {
                            // Passes on the event carried inside the action, not the action
                            // itself.
                            showRedPacketFrom(event.event)
                        }
                        else -> Unit
                    }
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                redPacketChatFlow.collect {
                    onChatRedPacket(it)
                }
            }
        }
        launch {
            // The this@config qualifier calls the helper on the fragment rather than on the
            // enclosing CoroutineScope.
            this@config.repeatOnResumed(Lifecycle.State.CREATED) {
                // A StateFlow hands its current value to each new collection, so the world packet
                // is rebound after every restart. bindAuthorUid runs on every emission, null
                // included.
                worldRedPkBean.collect { worldBean ->
                    bindAuthorUid()
                    worldBean?.let {
                        showWorldRedPacket(worldBean)
                    }
                    // A null bean gives status 0L, so a cleared state still updates the status.
                    updateRedPacketStatus(worldBean?.has_redpacket
                        ?: 0L)
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                redPacketFlow.collect {
                    // Any other LiveRedPacketEvent type is ignored.
                    when (it) {
                        is LiveRedPacketClickEvent -> {
                            showRenqiRedPacket(it.redPacketInfo)
                        }
                        is LiveShouldShowRedPacketShareEvent -> {
                            notifyRelateAuthor()
                        }
                        is LiveRedPacketFollowEvent -> {
                            dismissRedPacket()
                        }
                    }
                }
            }
        }
    }
}
