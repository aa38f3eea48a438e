/*
 * Carries emperor buff state on top of BaseGiftData: whether the buff has started and which author
 * holds it. The views also write a staged visibility value into the inherited visibility field.
 */
package com.bralefen.imgift.manager.top.emperor

import com.bralefen.imgift.data.BaseGiftData

open class GiftEmperorBuffData(
    private val authorId: String? = null,
    private val liveId: String? = null,
    private var emperorBuffStart: Boolean? = false,
    private var emperorAuthor: EmperorAuthor? = null,
) : BaseGiftData() {
    /**
     * Nullable Boolean: callers compare it with == true, so null counts as not started.
     */
    fun getEmperorBuffStart() = emperorBuffStart

    fun getEmperorAuthor() = emperorAuthor

    fun setEmperorAuthor(emperorAuthor: EmperorAuthor?) {
        this.emperorAuthor = emperorAuthor
    }

    fun setEmperorBuffStart(emperorBuffStart: Boolean?) {
        this.emperorBuffStart = emperorBuffStart
    }
}
