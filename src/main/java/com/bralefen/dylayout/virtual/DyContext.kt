package com.bralefen.dylayout.virtual

import com.bralefen.detail.view.ScrollController
import com.bralefen.dylayout.render.DyContainerRenderView
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.proom.ProomLayoutListener
import java.util.concurrent.ConcurrentHashMap

/**
 * What one dynamic layout shares across its views: its data, its views by id, the follow states
 * it knows, and the listeners its views report clicks to.
 */
class DyContext {
    val dataManager = DyDataManager()
    private val views = ConcurrentHashMap<String, DyBaseView>()
    private val followCache = DyFollowCache()
    var viewListener: DyViewListener? = null
    var proomLayoutListener: ProomLayoutListener? = null
    /** The room's page switcher that the layout's scrolling views hold while touched. */
    var pageScrollController: ScrollController? = null

    /** What the layout's views hold: it passes each call on to [pageScrollController], if any. */
    val scrollController: ScrollController = object : ScrollController {
        override fun setScrollEnabled(enabled: Boolean) {
            pageScrollController?.setScrollEnabled(enabled)
        }

        override fun requestDisallowInterceptTouchEvent(disallow: Boolean) {
            pageScrollController?.requestDisallowInterceptTouchEvent(disallow)
        }

        override fun setTouchReleased(released: Boolean) {
            pageScrollController?.setTouchReleased(released)
        }
    }

    fun registerView(id: String, view: DyBaseView) {
        views[id] = view
    }

    fun findView(id: String): DyBaseView? = views[id]

    fun getFollowCache(): DyFollowCache = followCache

    private var containerRender: DyContainerRenderView? = null

    /** The render view of the layout's game container, once it has built its native view. */
    fun getContainerRenderView(): DyContainerRenderView? = containerRender

    fun setContainerRenderView(renderView: DyContainerRenderView) {
        containerRender = renderView
    }

    /** A view that dispatches its clicks was clicked. */
    fun onClickView(id: String) {
        viewListener?.onClickView(id)
    }

    /** The follow button of [uid] was clicked. */
    fun onFollowClick(uid: String, userIconUrl: String?) {
        proomLayoutListener?.int2user(uid, userIconUrl)
    }

    /** An empty seat was clicked: the room decides whether to take it as host or as guest. */
    fun onEmptySeatClick(seat: String, asHost: Boolean, asGuest: Boolean) {
        proomLayoutListener?.onSeatRole(seat, asHost, asGuest)
    }
}
