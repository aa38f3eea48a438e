/*
 * Contract through which the gift panel reaches its host. It lets the panel ask whether the panel
 * is enabled or showing, send gifts, and dismiss, reset or refresh the panel. It also covers
 * showing or hiding gift views, selecting authors and opening user cards. The host may return null
 * for shared collaborators such as the gift event subject, multi-PK group, multi callback and live
 * room event data.
 */
package com.bralefen.giftnew

import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.pk.MultiPkGroup

interface GiftPanelListener {
    fun isGiftPanelEnabled(): Boolean

    fun isPanelShowing(): Boolean

    fun sendGift(giftModel: GiftModel)

    fun dismissPanel()

    fun showUserCard(uid: String?)

    fun selectAuthor(authorUid: String, select: Boolean)

    fun onGiftEvent(giftEvent: GiftEvent)

    fun onGiftViewAdded(giftView: LiveGiftView)

    fun showGiftView(giftView: LiveGiftView)

    fun hideGiftView(giftView: LiveGiftView)

    fun resetPanel()

    fun refreshPanel()

    fun multiPkGiftHelper(): GiftPanelFragment.MultiPkGiftHelper?

    fun getLiveRoomEventData(): LiveRoomCommonEventData?

    fun setShowNewTips(isShowNewTips: Boolean)

    fun getGiftEventSubject(): GiftEventSubject?
    fun getMultiCallBack(): MultiCallBack?

    fun getMultiPkGroup(): MultiPkGroup?
}
