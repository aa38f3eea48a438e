/*
 * Builds the argument bundle for opening the gift panel from room and anchor state, or returns
 * null when the anchor uid or relate id is missing. Inputs are grouped into a SimpleFeed and a
 * LiveState with nested MultiPkData. These are passed, together with the chosen recipient uid,
 * into GiftPanelWithData.
 */
@file:JvmName("GiftPanelShowHelperKt")

package com.bralefen.detail.watch.live.biz.bottom

import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.GiftPanelWithData
import com.bralefen.giftnew.LiveState
import com.bralefen.giftnew.MultiPkData
import com.bralefen.giftnew.ProomData
import com.bralefen.giftnew.SelectGiftData
import com.bralefen.giftnew.SimpleFeed
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager
import org.json.JSONObject

fun buildGiftPanelWithData(
        platform: Int,
        source: Int,
        mAuthorBean: AuchorBean,
        mRelateid: String,
        selectUid: String = "",
        pkObj: JSONObject? = null,
        support3DGift: Boolean = false,
        supportVirtualGift: Boolean = false,
        tjdot: String = "",
        linkRoomGiftOpen: Boolean = false,
        isPK: Boolean = false,
        rewardExtra: String = "",
        extAuthorArray: List<MultipkGiftAuthorViewManager.PKMember> = emptyList(),
        proomData: ProomData? = null,
        selectGiftData: SelectGiftData? = null,
        isProom: Boolean = false,
        isPersonalRoom: Boolean = false
): GiftPanelWithData? {
    // Argument summary; the string is built but not written anywhere
    "buildGiftPanelWithData() called with: platform = $platform, mAuthorBean = ${mAuthorBean.uid}, mRelateid = $mRelateid, selectUid = $selectUid, pkObj = $pkObj, support3DGift = $support3DGift, supportVirtualGift = $supportVirtualGift, tjdot = $tjdot, linkRoomGiftOpen = $linkRoomGiftOpen, isPK = $isPK, rewardExtra = $rewardExtra, extAuthorArray = $extAuthorArray, proomData = $proomData, selectGiftData = $selectGiftData, isProom = $isProom"
    return when {
        // A null or empty anchor uid, then an empty relate id, yield null before any object is
        // built, so callers must handle a null panel.
        mAuthorBean.uid.isNullOrEmpty() -> null
        mRelateid.isEmpty() -> null
        else -> {
            val simpleFeed = SimpleFeed(mRelateid, support3DGift, supportVirtualGift, tjdot)
            val multiPkData = MultiPkData(extAuthorArray)
            // PK JSON is passed as a string only when it holds a pkInfo key; when pkObj is null or
            // lacks that key, null is passed.
            val liveState = LiveState(linkRoomGiftOpen, isPK, rewardExtra, multiPkData, pkObj?.takeIf { it.has("pkInfo") }?.toString(), proomData)
            // Recipient uid is empty in a personal room, else selectUid when non-empty, else the
            // anchor uid; e.g. selectUid "" with anchor uid "42" gives "42".
            val uid =
                    if (isPersonalRoom) {
                        ""
                    } else {
                        (selectUid.takeIf{it.isNotEmpty()} ?: mAuthorBean.uid)
                    }
            GiftPanelWithData(platform, source, mAuthorBean, simpleFeed, liveState, uid, selectGiftData, isProom)
        }
    }
}
