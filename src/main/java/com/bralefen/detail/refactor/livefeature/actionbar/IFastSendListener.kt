package com.bralefen.detail.refactor.livefeature.actionbar

import android.content.Context
import com.bralefen.bean.AuchorBean

/**
 * The room that FastGiftSendHelper sends its fast gifts in: the context of its dialogs, the
 * receiver and the live, the gift's extra, and what to do once a gift went out.
 */
interface IFastSendListener {
    fun getContext(): Context?

    fun getAuthor(): AuchorBean?

    fun getFromId(): String?

    val extra: String?

    fun onGiftSent(icon: String?, size: Int)
}
