/*
 * Handles private-room user list updates. It requests named gift info for the listed users and
 * closes the music dialog when the current user is not in the list.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.giftnew.NamedGiftManager
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.flow.FlowCollector

internal class PRoomMultiSyncCollector(
    private val fragment: LiveBizFragment
): FlowCollector<ProomUsers?> {
    override suspend fun emit(value: ProomUsers?) {
        onProomUsers(value)
    }

    private fun onProomUsers(users: ProomUsers?) {
        val userList = users?.users
        StringBuilder().append("initPRoomMultiSyncFlow() users = ").append(userList)
        // Null user ids are dropped, and a null list passes null to the request. The callback
        // hands the result to the gift panel view model.
        NamedGiftManager.requestNamedGiftList(userList?.mapNotNull {
            it.getUserId()
        }) {
            fragment.giftPanelViewModel.updateNamedGiftInfo(it)
        }

        val user = userList?.find { it.getUserId() == UserUtilsLite.getUserId() }
        val isPk = fragment.liveBizViewModel.getGiftStateFlow().value
        // The dialog stays open if the current user is in the list or the gift state flow is true.
        if (user != null || isPk) {
            return
        }

        fragment.musicRnDialog?.dismiss()
        fragment.musicRnDialog = null
    }

}
