package com.bralefen.detail.watch.live.biz.upvote.bean

import android.view.View
import com.bralefen.detail.gift.model.GiftModel

/**
 * A praise event with a nullable gift and anchor, matching showGiftPraise's parameters.
 */
data class LivePraiseGiftEvent(val gift: GiftModel?, val anchor: View?) : LivePraiseEvent()
