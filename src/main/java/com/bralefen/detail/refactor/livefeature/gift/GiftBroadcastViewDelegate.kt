package com.bralefen.detail.refactor.livefeature.gift

import android.text.SpannableString
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.GiftBean
import com.bralefen.gift.view.GiftBroadAnimAware
import com.bralefen.gift.view.GiftBroadcastListener

/**
 * The big gift's broadcast banner as the big-gift queue drives it (written for the build from
 * BigGiftWrapper's calls; GiftBroadcastView is one).
 */
interface GiftBroadcastViewDelegate {
    fun setGift(title: String?, titleSpan: SpannableString?, sender: AuchorBean?, gift: GiftBean?,
                stopped: Boolean, hasPkPlayer: Boolean, isLinkRoom: Boolean)
    fun setReceiver(uid: String?, hidePkEffect: Boolean)
    fun clearGift()
    fun startAnim()
    /** How long the banner shows, in ms. */
    fun getAnimDuration(): Long
    fun setBroadAnimAware(aware: GiftBroadAnimAware?)
    fun setBroadcastListener(listener: GiftBroadcastListener?)
    fun setEnabled(enabled: Boolean)
    fun getVisibility(): Int
    fun setVisibility(visibility: Int)
    fun onDestroy()
}
