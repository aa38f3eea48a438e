package com.bralefen.detail.refactor.livefeature.gift

import android.text.SpannableString
import com.bralefen.bean.chat.ChatGift

/**
 * The left-side gift row as the big-gift queue drives it (written for the build from
 * BigGiftWrapper's calls; LeftGiftAnimView is one).
 */
interface LeftAnimDelegate {
    fun setSoundOpen(open: Boolean)
    fun setReceiver(uid: String?, hidePkEffect: Boolean)
    fun setTitle(title: String?, titleSpan: SpannableString?)
    fun showGift(gift: ChatGift, effect: Boolean, fromBigGift: Boolean)
    fun startAnim()
    fun stopAnim()
    fun finishAnim()
    fun clear()
    fun onDestroy()
    fun setVisibility(visibility: Int)
}
