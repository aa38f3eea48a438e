/*
 * Shows a LivePrizeFragment for each prize chat that canShowChat accepts for the current
 * orientation and room type. It makes fragmentContainer2 visible, sets the extra flag on the
 * position manager, adds the fragment and then sets the processing flag that the intro handler
 * checks.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.R
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.detail.watch.live.biz.prize.LivePrizeFragment
import com.bralefen.kotlin.extension.visible
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理 [ChatZhongJiangChat]
 */
internal class LiveBizFragmentHandelZhongjiangCollector(
    private val bizFragment: LiveBizFragment
) : FlowCollector<ChatZhongJiangChat> {

    override suspend fun emit(value: ChatZhongJiangChat) {
        handleZhongJiangChat(value)
    }

    private suspend fun handleZhongJiangChat(chat: ChatZhongJiangChat) {
        // A null landscape state counts as vertical.
        val isHorizontal =
            if (bizFragment.getScreenLandListener().getScreenLandState().value == true) "horizontal" else "vertical"
        val position =
            if (bizFragment.isProom()) "public_room" else "live_room"
        // A rejected chat changes no view, flag or fragment.
        if (!chat.canShowChat(isHorizontal, position)) {
            return
        }

        bizFragment.fragmentContainer2?.visible()
        bizFragment.liveBizViewModel.positionManager.setExtraVisible(true)

        val fragment = LivePrizeFragment.newInstance(chat)
        bizFragment.childFragmentManager.beginTransaction()
            .add(R.id.live_prize_container, fragment, "LivePrizeFragment")
            .commitNowAllowingStateLoss()
        // processing is set only after the prize fragment is added, then the layout is updated
        // for the visible container.
        bizFragment.getProcessing().set(true)
        bizFragment.view?.requestLayout()
    }
}
