package com.bralefen.detail.watch.live.biz.upvote.bean

import android.view.View
import com.bralefen.detail.gift.model.backpack.BackpackItem

/**
 * A praise event with a nullable backpack item and anchor; showBackpackPraise ignores a null item.
 */
data class LivePraiseBackpackEvent(val backpack: BackpackItem?, val anchor: View?) :
    LivePraiseEvent()
