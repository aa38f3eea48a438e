/*
 * Extension functions on LiveBizFragment for red packets. bindRedPacketPanel picks the titles and
 * a ts id from whichever packet applies, shows the share group, and then hands it both packets
 * along with a new menu listener. showWorldRedPacket reapplies the current landscape state, resets
 * the rotate helper and publishes a full-screen world red packet effect through the view model.
 * After six seconds it applies videoLand, unless the red packet child fragment reports that it has
 * a packet.
 */
package com.bralefen.detail.watch.live.biz.redpacket

import android.text.TextUtils
import com.bralefen.R
import com.bralefen.base.WeakHandler
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.detail.ActivityRotateHelper
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.utils.StringUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update

/**
 * 绑定红包分享面板
 */
fun LiveBizFragment.bindRedPacketPanel(
    hiddenOther: Boolean,
    titleStr: String,
    itemBean: WorldRedPacketItemBean?,
    redPacketInfo: RenqiRedPacketInfo?,
    isRenqi: Boolean,
    isGame: Boolean
) {
    var tsId = ""
    var specialTitle: String
    val shareTitle: String
    // A world packet is used when one is present and this is not the renqi version; otherwise a
    // renqi packet is used; with neither, both titles are empty and tsId stays empty.
    if (itemBean != null && !isRenqi) {
        specialTitle = StringUtils.getString(R.string.world_red_packet_title)
        if (!TextUtils.isEmpty(titleStr)) {
            specialTitle = titleStr
        }
        shareTitle = StringUtils.getString(R.string.world_red_packet_share_title)
        tsId = itemBean.ts_id ?: ""
    } else if (redPacketInfo != null) {
        specialTitle = StringUtils.getString(R.string.renqi_red_packet_title, "" + redPacketInfo.amount)
        shareTitle = StringUtils.getString(R.string.renqi_red_packet_share_title, "" + redPacketInfo.amount)
        tsId = redPacketInfo.tsId
    } else {
        specialTitle = ""
        shareTitle = ""
    }
    // Because of the safe calls, nothing is bound or shown if shareGroup is still null after
    // showShareGroup.
    showShareGroup(activity, isGame)
    shareGroup?.bindTitle(tsId, specialTitle, shareTitle)
    shareGroup?.showRedPacket(
        hiddenOther = hiddenOther,
        title = titleStr,
        worldRedPacketItemBean = itemBean,
        renqiRedPackedInfo = redPacketInfo,
        isRenqiVersion = isRenqi,
        listener = SharePopupMenuListener(),
    )
}

// 显示世界红包的定制处理
fun LiveBizFragment.showWorldRedPacket(
    itemBean: WorldRedPacketItemBean,
    rotateHelper: ActivityRotateHelper,
    videoLand: Boolean,
    handler: WeakHandler,
) {
    onLandVideoChanged(isLandscapeVideo())
    rotateHelper.resetOrientation()
    // update sets the flow to a new effect built from itemBean; the previous value is not used.
    liveBizViewModel.wordRedPacketEffect.update {
        val chat = GiftUtil.generateFullScreenPackageAnimChatBean(itemBean)
        BigGiftEffectBase.WordRedPackedEffect(chat)
    }
    // 6秒后, 若没有显示红包页面, 则按 videoLand 回调
    // hasRedPacket is read when the task runs after 6000 ms, not now.
    handler.postDelayed({
        // If the fragment is detached by then, this stays null and childFragmentManager is never
        // touched.
        val hasRedPacket = if (isAdded) childFragmentManager.findFragmentByTag("LiveBizRedPacketFragment").let {
            (it as? LiveBizRedPacketFragment)?.hasRedPacket()
        } else null
        showIfNotVisible(hasRedPacket, this, videoLand)
    }, 6000)
}

private fun showIfNotVisible(
    hasRedPacket: Boolean?,
    bizFragment: LiveBizFragment,
    isVideoLand: Boolean
) {
    // Only an explicit true skips the change; both false and null go on to apply isVideoLand.
    if (hasRedPacket == true) return

    bizFragment.onLandVideoChanged(isVideoLand)
}
