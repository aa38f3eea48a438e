/*
 * Plays small-gift animations on the left side of a live room using two LeftGiftAnimView channels.
 * Each incoming ChatGift goes to a channel already showing the same key, or else to an idle
 * channel. If neither exists, it waits in a pending list that, together with its key map, is
 * handed by reference to both views in onViewCreated. keepRepeatCounts keeps a running repeat
 * total per key until clearGifts resets all of this state. Outside callers drive scaling, margins
 * and vertical shifts, and the fragment's width and left margin follow the room render area.
 */
package com.bralefen.detail.watch.live.biz.leftgift

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.gift.view.LeftGiftAnimView
import com.bralefen.gift.view.LeftGiftAnimView.SimpleGiftInfo
import com.bralefen.kotlin.extension.setViewMargins
import com.bralefen.kotlin.extension.setViewWidth
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.main.keybroaddialog.InterJ
import com.bralefen.utils.DisplayUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description: 左侧礼物动画的容器，包含两个礼物队列
 */
class LeftGiftAnimFragment : Fragment() {

    private var firstGiftView: LeftGiftAnimView? = null

    private var secondGiftView: LeftGiftAnimView? = null

    private var baseLineView: View? = null

    private val listener: Listener? by lazy { findListener() }

    //显示在房间视图
    private var visibleSmall = AtomicBoolean(true)

    private val proom: Boolean by lazy { listener?.isProom() ?: false }

    /**
     * Running repeat total per gift key, kept across arrivals until clearGifts.
     */
    private var keepRepeatCounts: MutableMap<String, Int> = HashMap(100)

    /**
     * Lets a repeated arrival of a queued key update its existing pending entry instead of queuing
     * it a second time.
     */
    private val giftInfoByKey = hashMapOf<String, SimpleGiftInfo>()

    /**
     * The same list instance is given to both views, so it is changed in place by clear() and
     * add().
     */
    private var pendingGifts: MutableList<SimpleGiftInfo> = ArrayList()

    /**
     * While false, chooseGiftView never returns the first view.
     */
    private var firstGiftEnabled = true

    private val renderAreaHolder: RenderAreaHolder? by lazy {
        findRenderAreaHolder()
    }

    /**
     * Removes the counts as well, so the next arrival of any key starts its count again from its
     * base increment.
     */
    fun clearGifts() {
        pendingGifts.clear()
        firstGiftView?.clear()
        secondGiftView?.clear()
        keepRepeatCounts.clear()
        giftInfoByKey.clear()
    }

    /**
     * Synchronized on the fragment instance. Must run after onViewCreated, because chooseGiftView
     * dereferences both views with !!.
     */
    @Synchronized
    fun addSmallGift2(chatBean: ChatGift?) {
        logMessage(
            "LeftGiftAnim",
            "addSmallGift giftId:${chatBean?.mGiftBean?.giftid} giftName:${chatBean?.mGiftBean?.giftname} visibleSmallAtomic:${visibleSmall.get()}"
        )
        if (!visibleSmall.get())
            return
        val gift = chatBean?.mGiftBean ?: return

        //是否为定制连送数量的礼物
        val customRepeat = gift.relativeInfo.customRepeat
        // A gift uses custom repeat only when its customRepeat number is positive.
        val isCustomRepeat = customRepeat != null && customRepeat.number > 0

        val info = SimpleGiftInfo(chatBean, proom)
        val key = info.getKey()
        val repeatCountFromMap = keepRepeatCounts[key]
        val keepRepeatNum = gift.relativeInfo.keepRepeatNum
        // Base increment: keepRepeatNum when it is positive, otherwise 1.
        var repeat_num = if (keepRepeatNum > 0) {
            keepRepeatNum
        } else {
            1
        }

        // Example: the first arrival with keepRepeatNum 0 stores 1 and the next stores 2; with
        // keepRepeatNum 5, the stored totals are 5, then 10.
        if (repeatCountFromMap != null) {
            repeat_num = repeat_num + repeatCountFromMap
            // A custom-repeat key is handled only on its first arrival. Later arrivals return
            // before the total is stored, so the map keeps its first value.
            if (isCustomRepeat) {
                logMessage(
                    "LeftGiftAnim",
                    "addSmallGift giftId:${gift.giftid} giftName:${gift.giftname} CustomRepeat}"
                )
                return
            }
        }
        // Gifts with subtype 1 keep their own repeatNum, but the total is still written to the map
        // below.
        if (gift.subtype != 1) {
            gift.relativeInfo.repeatNum = repeat_num
        }

        keepRepeatCounts[key] = repeat_num

        val giftAnimView = chooseGiftView(info)
        logMessage("LeftGiftAnim", "addSmallGift chooseGiftChannel:giftAnimView:$giftAnimView")

        // A chosen channel plays the gift at once; otherwise the gift is parked in the pending
        // queue.
        if (giftAnimView != null) {
            giftAnimView.showGift(chatBean, proom)
            giftAnimView.startAnim()
        } else {
            var simpleGiftInfo = giftInfoByKey[key]

            // Only the first queued arrival of a key is added; later arrivals reuse and update
            // that entry.
            if (simpleGiftInfo == null) {
                simpleGiftInfo = SimpleGiftInfo(chatBean, proom)
                pendingGifts.add(simpleGiftInfo)
                giftInfoByKey[simpleGiftInfo.getKey()] = simpleGiftInfo
            }

            //放到缓存队列中，后续播放时候显示
            if (isCustomRepeat) {
                // Custom-repeat entries are marked rather than given the accumulated total.
                simpleGiftInfo.markCustomRepeat()
            } else {
                simpleGiftInfo.setRepeatNum(repeat_num)
            }
        }
    }


    /**
     * Supplies the proom flag, read once through the lazy property and false when no listener is
     * found.
     */
    interface Listener {
        fun isProom(): Boolean
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_left_gift_anim, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstGiftView = view.findViewById(R.id.left_gift_view_first)
        secondGiftView = view.findViewById(R.id.left_gift_view_second)
        // Both views get the same list and map instances; setIndex gives the first view 0 and the
        // second 1.
        firstGiftView?.setGiftQueue(
            pendingGifts,
            giftInfoByKey,
        )
        secondGiftView?.setGiftQueue(
            pendingGifts,
            giftInfoByKey,
        )
        firstGiftView?.setIndex(0)
        secondGiftView?.setIndex(1)
        baseLineView = view.findViewById(R.id.base_line)

        // Started after the views exist, because updateLayout resizes the fragment's own view.
        startCollectingRenderArea()
    }

    /**
     * Does nothing if the base line is missing or lacks margin layout params.
     */
    fun setBaseLineTopMargin(topMargin: Int) {
        val lp = baseLineView?.layoutParams as? ViewGroup.MarginLayoutParams
        if (lp != null) {
            lp.topMargin = topMargin
            baseLineView?.requestLayout()
        }
    }

    /**
     * Moves both channels up by 70% of the height over 300 ms; for example, a height of 200 gives
     * translationY -140.
     */
    fun shiftViewsUp(height: Int) {
        firstGiftView?.animate()
            ?.translationY((-height * 0.7).toFloat())
            ?.setInterpolator(InterJ())
            ?.setDuration(300)
            ?.start()
        secondGiftView?.animate()
            ?.translationY((-height * 0.7).toFloat())
            ?.setInterpolator(InterJ())
            ?.setDuration(300)
            ?.start()
    }

    /**
     * Pivot (0,0) makes the scale shrink toward the top-left corner. The top margins change with
     * it: -29.5 and 8.72 dp in small mode, -39 and 10 dp otherwise.
     */
    fun applySmallMode(small: Boolean) {
        val scale = if (small) 0.78f else 1.0f
        listOfNotNull(firstGiftView, secondGiftView).forEach { view ->
            view.scaleX = scale
            view.scaleY = scale
            view.pivotX = 0f
            view.pivotY = 0f
        }
        val marginTop1 = if (small) -29.5f else -39f
        firstGiftView?.let { view ->
            val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.let {
                it.topMargin = DisplayUtils.dip2px(marginTop1.toFloat())
                view.layoutParams = it
            }
        }
        val marginTop2 = if (small) 8.72f else 10f
        secondGiftView?.let { view ->
            val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.let {
                it.topMargin = DisplayUtils.dip2px(marginTop2.toFloat())
                view.layoutParams = it
            }
        }
    }

    /**
     * Disabling clears and hides the first view only if it is visible. Enabling only sets the flag
     * and leaves visibility as it is.
     */
    fun toggleFirstGift(disable: Boolean) {
        firstGiftEnabled = !disable
        val view = firstGiftView ?: return
        if (disable && view.visibility == View.VISIBLE) {
            view.stopAnim()
            view.clear()
            view.visibility = View.GONE
        }
    }

    /**
     * Walks up the parent-fragment chain to the nearest Listener, then falls back to the activity.
     */
    private fun findListener(): Listener? {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        return parent as? Listener ?: (activity as? Listener)
    }

    /**
     * Uses the same parent-then-activity lookup as findListener, but for GetRenderAreaHolder, and
     * returns the holder it supplies.
     */
    private fun findRenderAreaHolder(): RenderAreaHolder? {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is GetRenderAreaHolder) {
            parent = parent.parentFragment
        }
        val holder = parent as? GetRenderAreaHolder ?: (activity as? GetRenderAreaHolder)
        return holder?.getRenderAreaHolder()
    }

    /**
     * Returns without collecting when there is no holder or flow. Render areas that are not
     * RoomRenderArea are ignored.
     */
    private fun startCollectingRenderArea() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            val holder = renderAreaHolder ?: return@repeatOnResumed
            val flow = holder.renderAreaState ?: return@repeatOnResumed
            flow.collect { renderArea ->
                val roomArea = renderArea as? RoomRenderArea ?: return@collect
                updateLayout(roomArea.adjustedRect)
            }
        }
    }

    /**
     * The fragment's root view takes the width and left offset of the room's adjusted rect.
     */
    private fun updateLayout(rect: Rect) {
        view?.setViewWidth(rect.width())
        view?.setViewMargins(left = rect.left)
    }

    /**
     * A view already showing the same gift wins, so that repeats stay on one channel; an idle view
     * comes next. The first view counts only while enabled. Null means the gift must be queued.
     */
    private fun chooseGiftView(arrivedGiftInfo: SimpleGiftInfo): LeftGiftAnimView? {
        return when {
            firstGiftView!!.isShowingGift(arrivedGiftInfo) && firstGiftEnabled -> firstGiftView
            secondGiftView!!.isShowingGift(arrivedGiftInfo) -> secondGiftView
            firstGiftView!!.isIdle() && firstGiftEnabled -> firstGiftView
            secondGiftView!!.isIdle() -> secondGiftView
            else -> null
        }
    }
    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(): LeftGiftAnimFragment {
            return LeftGiftAnimFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
