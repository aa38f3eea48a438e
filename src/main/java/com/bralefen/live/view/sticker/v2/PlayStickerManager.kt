package com.bralefen.live.view.sticker.v2

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.RelativeLayout
import com.bralefen.detail.view.ScrollController
import com.bralefen.live.pannel.program.ProgramSyncData
import com.bralefen.utils.Utils

/**
 * Keeps sticker views and one program watcher inside container. The container is shown only when
 * it is not linked, not programActive and not suppressed.
 */
class PlayStickerManager(private val container: RelativeLayout,
                         private val stickerListener: PlayStickerListener) {
    private var stickerData: StickerSyncData? = null

    private var scrollController: ScrollController? = null
    private var programWatcher: ProgramStickerViewWatcher? = null

    private var programActive: Boolean = false
    private var suppressed: Boolean = false
    private var linked: Boolean = false

    /**
     * 移除无效的贴纸View
     *
     * 生命周期与之对应的数据一致，需要对比数据和View，如果对应的数据不存在，就需要
     * 将对应的View移除
     */
    private fun removeStaleViews(data: ArrayList<StickerSyncData.StickerSyncItemData>?) {
        // Views are collected first, because removing children while walking by index would shift
        // later indexes and skip some. Null data removes nothing.
        val removeList = mutableListOf<View>()
        container.let {
            val childCount = it.childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val child = it.getChildAt(i)
                    if (child is PlayStickerItemView) {
                        if (data != null && !data.contains(child.itemData)) {
                            removeList.add(child)
                        }
                    }
                }
            }
        }
        removeList.forEach {
            container.removeView(it)
        }
    }

    /**
     * Only sticker item views are returned, so the program watcher is never reused or removed as a
     * sticker.
     */
    private fun getStickerViews(): ArrayList<PlayStickerItemView> {
        val views = ArrayList<PlayStickerItemView>()
        container.let {
            val childCount = it.childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val child = it.getChildAt(i)
                    if (child is PlayStickerItemView) {
                        views.add(child)
                    }
                }
            }
        }
        return views
    }


    private fun findViewFor(views: ArrayList<PlayStickerItemView>, item: StickerSyncData.StickerSyncItemData): PlayStickerItemView? {
        if (views.size > 0) {
            for (i in 0 until views.size) {
                val vv = views[i]
                if (vv.itemData != null && vv.itemData == item) {
                    return vv
                }
            }
        }
        return null
    }

    /**
     * Returns a scaled copy, or null when there is no item or no display rect. Only the fields
     * copied below reach the view.
     */
    private fun scaledItem(item: StickerSyncData.StickerSyncItemData?): StickerSyncData.StickerSyncItemData? {
        if (item == null) {
            return null
        }
        getDisplayRect()?.let { rect ->
            val top = rect.top

            val newItem = StickerSyncData.StickerSyncItemData()
            newItem.let {
                it.unique_id = item.unique_id
                it.texiao_id = item.texiao_id
                it.fenlei_id = item.fenlei_id
                it.image = item.image
                it.text = item.text

                val playerRectWidth = rect.width()
                val playerRectHeight = rect.height()

                // Positions are fractions of a 16:9 or 9:16 video frame, centred in the player
                // rect. With a player of 1080x720, newRatio is 1.5, which is below 1.777. The
                // video is then 1280 wide with extra 100, so a left of 0.5 lands at 540.
                val newRatio = 1f * playerRectWidth / playerRectHeight

                // 这里只处理16:9和9:16的宽高比
                val oldRatio = if (playerRectWidth > playerRectHeight) {
                    16f / 9f
                } else {
                    9f / 16f
                }

                var newLeft = 0f
                var newTop = 0f
                var newRight = 0f
                var newBottom = 0f
                val position = item.position
                if (oldRatio > newRatio) {
                    // 视频比例原始为9:16或16:9，扩展为上下黑边，则超出左右方向；缩小后的坐标点在左右两边超出范围
                    val videoRectWidth = playerRectHeight * oldRatio
                    val extra = (videoRectWidth - playerRectWidth) / 2
                    // A missing position sends every edge to 0 before the shift.
                    newLeft = videoRectWidth * (position?.left ?: 0f) - extra
                    newTop = playerRectHeight * (position?.top ?: 0f) + top
                    newRight = videoRectWidth * (position?.right ?: 0f) - extra
                    newBottom = playerRectHeight * (position?.bottom ?: 0f) + top
                } else {
                    // With a player of 720x1080, the video is 1280 tall with extra 100. A top of
                    // 0.5 maps to 540 plus rect.top.
                    val videoRectHeight = playerRectWidth / oldRatio
                    val extra = (videoRectHeight - playerRectHeight) / 2
                    newLeft = playerRectWidth * (position?.left ?: 0f)
                    newTop = videoRectHeight * (position?.top ?: 0f) - extra + top
                    newRight = playerRectWidth * (position?.right ?: 0f)
                    newBottom = videoRectHeight * (position?.bottom ?: 0f) - extra + top
                }

                val pos = RectF()
                pos.left = newLeft
                pos.top = newTop
                pos.right = newRight
                pos.bottom = newBottom
                it.position = pos
            }
            return newItem
        }
        return null
    }


    private fun syncStickers(syncList: ArrayList<StickerSyncData.StickerSyncItemData>?) {
        val childViews = getStickerViews()

        // Each bringToFront moves the view above everything, including the program watcher. The
        // last listed sticker therefore ends up topmost. Items that cannot be scaled are skipped
        // without adding a view.
        syncList?.forEach { item ->
            // 优先复用来更新，没有就新增显示
            var view = findViewFor(childViews, item)
            val newData = scaledItem(item)
            if (newData != null) {
                if (view != null) {
                    view.update(newData, getStickerScale())
                } else {
                    view = PlayStickerItemView(getContext())
                    view.bind(newData, getStickerScale())
                    container.addView(view)
                }
                view.bringToFront()
            }
        }
    }

    fun clear() {
        // This also removes the watcher, so it is released and nulled to let updateProgram build a
        // new one.
        container.removeAllViews()
        stickerData = null
        programWatcher?.release()
        programWatcher = null
    }

    fun getContext(): Context {
        return container.context
    }

    fun getDisplayRect(): Rect? {
        return stickerListener.displayRect
    }

    /**
     * The base scale is 12. In a portrait activity with a landscape rect it shrinks by
     * height/width, so 1080x608 gives about 6.76. The container context must be an Activity for
     * the cast.
     */
    fun getStickerScale(): Float {
        var scale = 12.0f
        getDisplayRect()?.let {
            if (!Utils.isLandscape(getContext() as Activity) && it.width() > it.height()) {
                scale *= (it.height() * 1.0f) / it.width()
            }
        }
        return scale
    }

    fun setLinkActive(active: Boolean) {
        linked = active
        if (linked) {
            setContainerVisible(false)
        } else {
            // Unlinking shows the container only when neither program nor suppression holds it
            // hidden.
            if (!programActive && !suppressed) {
                setContainerVisible(true)
            }
        }
    }

    fun setContainerVisible(visible: Boolean) {
        // INVISIBLE keeps the container in layout, so its size is kept while hidden.
        container.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun reset() {
        clear()
        linked = false
        // Visibility here depends only on programActive. suppressed is not consulted.
        if (programActive) {
            setContainerVisible(false)
        } else {
            setContainerVisible(true)
        }
    }

    /** The room's scroll controller, which the program watcher holds while a sticker is dragged. */
    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
        programWatcher?.setScrollController(controller)
    }

    /**
     * A paused room hides its stickers; on resume they show again unless a link or a program
     * holds them hidden.
     */
    fun setPaused(paused: Boolean) {
        suppressed = paused
        if (paused) {
            setContainerVisible(false)
        } else if (!linked && !programActive) {
            setContainerVisible(true)
        }
    }

    /** Lays the stickers out again from the last sync data, for the display rect of now. */
    fun refresh() {
        updateStickers(stickerData)
    }

    fun release() {
        clear()
    }

    fun updateProgram(program: ProgramSyncData?, relateId: String?) {
        if (program == null) {
            return
        }
        // Reapplies the current link state to visibility before the program changes.
        setLinkActive(linked)
        if (!program.list.isNullOrEmpty()) {
            // The watcher is created once and reused until clear or an empty list removes it.
            if (programWatcher == null) {
                programWatcher = ProgramStickerViewWatcher(getContext())
                programWatcher?.let {
                    it.initView()
                    it.setScrollController(scrollController)
                    it.setStickerListener(stickerListener)
                    container.addView(it)
                    it.bringToFront()
                }
            }
            programWatcher?.setProgramData(program, relateId)
        } else {
            programWatcher?.let {
                container.removeView(it)
                programWatcher = null
            }
        }
    }

    fun updateStickers(data: StickerSyncData?) {
        // Null data is still stored, but the views are left as they are. Stale views are removed
        // before syncing so they cannot be matched and reused.
        stickerData = data
        val rect = getDisplayRect()
        "sticker-----------------stickerSyncData:" + data + "   displayRect:" + rect + " "
        if (data != null && data.sticker_info != null) {
            setLinkActive(linked)
            removeStaleViews(data.sticker_info.list)
            syncStickers(data.sticker_info.list)
        }
    }

    interface PlayStickerListener {
        fun onMovingChanged(moving: Boolean)

        /**
         * May return null. Scaling then skips stickers, and the scale stays at its base.
         */
        val displayRect: Rect?
    }

    companion object
}
