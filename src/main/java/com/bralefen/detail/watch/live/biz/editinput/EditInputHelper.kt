/*
 * Connects an edit-input fragment to a stream of input events and routes each event to the
 * fragment's own methods. config waits until the fragment is resumed and applies the first event
 * straight away. It then collects the flow, but only while the lifecycle stays resumed.
 * handleEvent maps every event type to one fragment call, and this work runs on the fragment's
 * lifecycle coroutine.
 */
package com.bralefen.detail.watch.live.biz.editinput

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.detail.watch.live.biz.editinput.event.EditInputRefreshStatusEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveClickToSayEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveEditInputEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshGuessDataEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshHotWordSettingsShowStatusEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshHotWordsEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRequestShowCommentEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSendGreetEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSendHotWordEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSetSelectFlyIdEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveShowToSayEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveStartCommentEvent
import com.bralefen.giftnew.event.DismissGiftPanelEvent
import com.bralefen.manager.EventBusManager
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal fun EditInputFragment.config(firstEditInput: LiveEditInputEvent, editInputFlow: Flow<LiveEditInputEvent>) {
    lifecycleScope.launch {
        // The block runs only once the lifecycle reaches RESUMED, so firstEditInput is applied
        // before any item from the flow is handled.
        lifecycle.withResumed {
            handleEvent(firstEditInput)
            // This launch uses the outer lifecycleScope coroutine, because the withResumed block
            // itself cannot suspend.
            launch {
                // Collection is cancelled whenever the lifecycle drops below RESUMED and starts
                // again on the next resume. Events are therefore never handled while the fragment
                // is paused.
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    editInputFlow.collect {
                        handleEvent(it)
                    }
                }
            }

        }
    }
}

fun EditInputFragment.handleEvent(event: LiveEditInputEvent) {
    when (event) {
        is LiveClickToSayEvent -> {
            // With no inputView the whole event is ignored, so the gift panel is not dismissed
            // either.
            val inputView = inputView ?: return
            val atUserName = event.atUserNameStr
            val isEnabled = event.b
            val isLandscape = event.isLandscape
            // The gift panel is dismissed before the input view is set up, so the two are not
            // shown at once.
            EventBusManager.getInstance().getEventBus().post(
                DismissGiftPanelEvent("PlayView--onClickToSay", false)
            )
            // In landscape, full-screen mode is switched off before the input appears.
            if (isLandscape) {
                DisplayUtils.setFullScreen(requireActivity(), false)
            }
            // The at-text, chat flag and orientation come straight from the event and are applied
            // to the input view in this order.
            inputView.setAtText(atUserName)
            inputView.setChatEnabled(isEnabled)
            inputView.setLandscape(isLandscape)
        }
        is LiveRefreshHotWordsEvent -> {
            inputView?.setHotWords(event.hotWords)
            return
        }
        is LiveRefreshGuessDataEvent -> showRiddle(event.riddle)
        is EditInputRefreshStatusEvent -> notifyInputState()
        is LiveSendGreetEvent -> showGreeting(event.anchor, event.greetText)
        is LiveRequestShowCommentEvent -> showInputPanel(event.showEmoji)
        is LiveSendHotWordEvent -> sendQuickWord(event.word)
        is LiveSetSelectFlyIdEvent -> setFlyCommentId(event.flyId)
        is LiveShowToSayEvent -> showInput(event.text, event.isLandscape)
        is LiveStartCommentEvent -> sendTrimmedComment(event.relateid, event.uid, event.text, event.mode, event.songid, event.isHotword)
        is LiveRefreshHotWordSettingsShowStatusEvent -> collapseEmojiPanel()
    }
}
