/*
 * Connects live-room data and event flows to the top-bar handlers of LiveBizTopFragment. Each flow
 * gets its own child coroutine in the fragment's lifecycleScope, so a collect that never completes
 * does not block the others. Every collector runs only while the fragment is resumed: it is
 * cancelled on pause and started again on resume. Null values are skipped before any handler is
 * called.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.watch.live.biz.top.event.LiveTopEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Call this once per fragment instance. Each call adds another full set of collectors, so every
 * value would then reach its handler more than once.
 */
fun LiveBizTopFragment.config(
    incomeState: Flow<Long>,
    updateTopLayoutFlow: SharedFlow<BaseChat?>,
    joinFlow: Flow<ChatJoinQuit?>,
    quitFlow: Flow<ChatJoinQuit?>,
    proomInfoFlow: StateFlow<PRoomBean?>,
    liveTopEventFlow: MutableSharedFlow<LiveTopEvent>,
    action: SharedFlow<LiveBizViewModel.ActionEvent?>
) {
    lifecycleScope.launch {
        launch {
            // Collection stops below RESUMED. Values emitted during that time reach the handlers
            // only if the flow keeps or replays them.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                incomeState.collect {
                    updateIncome(it)
                }
            }
        }

        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                updateTopLayoutFlow.collect {
                    it?.let {
                        onChatMessage(it)
                    }
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                joinFlow.collect {
                    it?.let {
                        onUserJoin(it)
                    }
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                quitFlow.collect {
                    it?.let {
                        onUserQuit(it)
                    }
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                action.collect {
                    it ?: return@collect
                    // Any other action type is ignored here.
                    if (it is LiveBizViewModel.ActionEvent.QuitClubEvent) {
                        clearHostFocus()
                    } else if (it is LiveBizViewModel.ActionEvent.UnFollowedEvent) {
                        refreshHostFocus()
                    }
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // A StateFlow gives its current value to each new collector, so the room info is
                // applied again on every resume.
                proomInfoFlow.collect {
                    it ?: return@collect
                    updateProomInfo(it)
                }
            }
        }
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                liveTopEventFlow.collect {
                    // FetchUserListEvent is matched by equality as an object value. The other two
                    // cases are matched by type.
                    when (it) {
                        is LiveTopEvent.LiveAudienceClickEvent -> clickPopularity()
                        is LiveTopEvent.LiveUpdateProomNameEvent -> updateProomName(it.prname)
                        LiveTopEvent.FetchUserListEvent -> sendAudienceList()
                    }
                }
            }
        }
    }
}
