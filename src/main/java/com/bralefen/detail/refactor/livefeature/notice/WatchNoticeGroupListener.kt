package com.bralefen.detail.refactor.livefeature.notice

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift

/**
 * What the room does when the viewer taps the announcement shown in the notice bar.
 */
interface WatchNoticeGroupListener {
    fun onClickPlayNotice()

    /** The viewer sits on a seat of the party room. */
    fun hasActiveProom(): Boolean = false

    fun showUserCard(uid: String?, displayuid: String?, username: String?, livingJumpId: String?, auchorBean: AuchorBean?) {}

    fun getLiveId(): String = ""

    fun sendGift(gift: ChatGift?) {}
    // Called by the legacy room (LiveBase) under these names.
    fun showProfile(uid: String?, displayUid: String?, nickName: String?, tag: String?, auchorBean: com.bralefen.bean.AuchorBean?) { }
    fun onGiftClick(chatGift: com.bralefen.bean.chat.ChatGift?) { }
    fun getInputText(): String? { return null }
}
