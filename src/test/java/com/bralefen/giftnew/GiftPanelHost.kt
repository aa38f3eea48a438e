package com.bralefen.giftnew

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.pk.MultiPkGroup
import com.bralefen.user.UserUtilsLite

/**
 * Test host of the room's gift panel (in the room, LiveBizFragment.showGiftPanel opens it): it opens
 * DialogGiftPanelFragment for the author of extra "author" on platform "platform" (int, default 1)
 * and feed "feed". The start command runs it with --activity; extras "uid" and "token" sign that
 * viewer in first, as the app's login leaves them.
 */
class GiftPanelHost : FragmentActivity(), GiftPanelListener, DialogGiftPanelFragment.Listener {
    val subject = GiftEventCenter()
    var dismissed = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = intent.getStringExtra("uid")
        if (uid != null) {
            getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, uid)
                .putString(UserUtilsLite.KEY_TOKEN, intent.getStringExtra("token") ?: "t").commit()
        }
        if (savedInstanceState != null) return
        val author = AuchorBean().apply { this.uid = intent.getStringExtra("author") ?: "a1" }
        val feed = SimpleFeed(intent.getStringExtra("feed") ?: "r1", false, false, "")
        DialogGiftPanelFragment.show(GiftPanelWithData(intent.getIntExtra("platform", 1), 0, author, feed, null, null, null, false),
            false, false, supportFragmentManager, "GiftPanelDialog")
    }

    override fun onDismissed() {
        dismissed++
    }

    override fun isGiftPanelEnabled() = true
    override fun isPanelShowing() = true
    override fun sendGift(giftModel: GiftModel) {}
    override fun dismissPanel() {}
    override fun showUserCard(uid: String?) {}
    override fun selectAuthor(authorUid: String, select: Boolean) {}
    override fun onGiftEvent(giftEvent: GiftEvent) {}
    override fun onGiftViewAdded(giftView: LiveGiftView) {}
    override fun showGiftView(giftView: LiveGiftView) {}
    override fun hideGiftView(giftView: LiveGiftView) {}
    override fun resetPanel() {}
    override fun refreshPanel() {}
    override fun multiPkGiftHelper(): GiftPanelFragment.MultiPkGiftHelper? = null
    override fun getLiveRoomEventData(): LiveRoomCommonEventData? = null
    override fun setShowNewTips(isShowNewTips: Boolean) {}
    override fun getGiftEventSubject(): GiftEventSubject = subject
    override fun getMultiCallBack(): MultiCallBack? = null
    override fun getMultiPkGroup(): MultiPkGroup? = null
}
