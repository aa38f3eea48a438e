/*
 * Adapts LiveBizFragment to the notice fragment's listener interface, delegating each call to the
 * fragment itself or to its profile group, proom manager or chat manager.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.MutableLiveData
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.watch.live.biz.notice.LiveBizNoticeFragment

class NoticeGroupListener(
    private val fragment: LiveBizFragment
) : LiveBizNoticeFragment.WatchNoticeGroupFragmentListener {
    /**
     * Returns false both when proomManager is null and when self is not on link.
     */
    override fun hasActiveProom(): Boolean {
        return fragment.proomManager?.isSelfOnLink() == true
    }

    /**
     * Seeded once with the landscape state at construction; nothing here updates it afterwards.
     */
    override val landscapeState: MutableLiveData<Boolean> = MutableLiveData(fragment.isScreenLandActive())

    override fun showUserCard(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        auchorBean: AuchorBean?
    ) {
        // The profile group takes auchorBean before livingJumpId, unlike this method's parameter
        // order.
        fragment.profileGroup.showUserCard(uid, displayuid, username, auchorBean, livingJumpId)
    }

    override fun onClickPlayNotice() {
        fragment.onClickPlayNotice()
    }

    override fun getLiveId(): String {
        return fragment.getLiveId().orEmpty()
    }

    override fun sendGift(gift: ChatGift?) {
        if (gift == null) {
            return
        }
        fragment.liveBizViewModel.chatManager.sendGift(gift)
    }
}
