/*
 * Plays a gift's PAG effect in the given container, tracking one PAGView: each new effect stops
 * and detaches the previous one first. Size and orientation come from the supplied lambdas on
 * every call, so they follow the current layout.
 */
package com.bralefen.detail.watch.live.biz.gift.big

import android.util.Size
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.bean.chat.ChatGift
import com.bralefen.pag.PagManager
import org.libpag.PAGView

class PAGGiftManager(
    private val container: RelativeLayout,
    private val viewSize: () -> Size,
    private val isLandScape: () -> Boolean,
) {
    /**
     * Set through PagManager's pAGViewFetcher callback; removePagView detaches it but keeps the
     * reference.
     */
    private var pagView: PAGView? = null

    /**
     * 移除礼物特效
     */
    fun removePagView() = pagView?.let { pagview ->
        pagview.stop()
        (pagview.parent as? ViewGroup)?.let {
            it.removeView(pagview)
        }
    }

    /**
     * 移除旧的特效后播放礼物的 PAG 特效
     */
    fun showPagEffect(chatGift: ChatGift?) {
        if (chatGift == null || !chatGift.hasPagEffect()) return

        val size = viewSize()

        removePagView()
        PagManager.showPag(
            pag = chatGift.pag,
            container = container, pAGViewFetcher = { pagView = it },
            width = size.width,
            height = size.height,
            isLandScape = isLandScape()
        )
    }
}
