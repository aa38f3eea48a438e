/*
 * Requests the live introduction screen by emitting an action event that carries the prepared live
 * info.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.live.prepare.bean.PrepareLiveInfo

private class ShowIntroTipAction(
    private val model: LiveBizViewModel,
    private val info: PrepareLiveInfo
) {

    suspend fun run() {
        model.actionEvents.emit(LiveBizViewModel.ActionEvent.ShowLiveIntroduceFragment(info))
    }
}
