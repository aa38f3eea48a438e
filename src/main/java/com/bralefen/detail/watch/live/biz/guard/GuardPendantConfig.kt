/*
 * Feeds a shared flow of view-model action events into a GuardPendantFragment and routes each one
 * to the matching fragment handler. config starts collecting only after the fragment first reaches
 * RESUMED. After that it keeps collecting while the lifecycle is at least CREATED and passes every
 * item to dispatchEvent. dispatchEvent picks a handler by event type.
 */
package com.bralefen.detail.watch.live.biz.guard

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed

import com.bralefen.detail.watch.live.biz.LiveBizViewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

private val TAG = "GuardPendantConfig"

fun GuardPendantFragment.config(flow: SharedFlow<LiveBizViewModel.ActionEvent>) {
    lifecycleScope.launch {
        // The block runs once, at the first RESUMED state; the inner launch lets collection
        // outlive the block inside lifecycleScope.
        lifecycle.withResumed {
            launch {
                // Collection is cancelled below CREATED and restarted on return, so events emitted
                // meanwhile arrive only if the flow replays them.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    flow.collect {
                        Log.d(TAG, "config :: ${it}")
                        dispatchEvent(it)
                    }
                }
            }
        }
    }
}

fun GuardPendantFragment.dispatchEvent(
    action: LiveBizViewModel.ActionEvent
) {
    // Any event type not listed falls to the empty branch and is ignored.
    when (action) {
        is LiveBizViewModel.ActionEvent.BattleGiftEvent -> {
            handleGiftSent(action.gift, action.platform)
        }
        is LiveBizViewModel.ActionEvent.GuardGiftReceiveEvent -> {
            onGuardSync(action.bean, action.time)
        }
        is LiveBizViewModel.ActionEvent.GuardH5SetFightEvent -> {
            setFightStatus(action.bean)
        }
        is LiveBizViewModel.ActionEvent.GuardH5ShowFightDialogEvent -> {
            showFightDialog(action.bean)
        }
        is LiveBizViewModel.ActionEvent.VirtualPKAnimEvent -> {
            handleVirtualFight(action.chatGift, action.type, action.success)
        }
        is LiveBizViewModel.ActionEvent.UpdateHaemal -> {
            updatePkProgress(action.beidaProgress)
        }
        is LiveBizViewModel.ActionEvent.UpdateGuardUserMessageEvent -> {
            updateContent(action.uid, action.text)
        }
        is LiveBizViewModel.ActionEvent.OnReceiveBuffGiftEvent -> {
            stopGuard()
        }
        else -> {}
    }
}
