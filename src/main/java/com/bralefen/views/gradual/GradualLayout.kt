// Written for the build: the live room's chat area (R.id.gradual_layout), the first commit lacks it.
// From top to bottom: the 369 custom-chat banner and the emperor worship banner, the chat list
// (its top edge fading while gradual is on), the link-control bar (shown by the room) and the
// bottom row. The room's games (music, wan, barrage game) hand it their configs, which it keeps
// until reset.
package com.bralefen.views.gradual

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.detail.emperor.EmperorWorshipView
import com.bralefen.live.view.CustomChat369View
import com.bralefen.detail.view.ScrollController
import com.bralefen.views.listener.IDanmuLinkControlListener
import org.json.JSONObject

class GradualLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val customChat369View = CustomChat369View(context)
    val emperorWorshipView = EmperorWorshipView(context)
    val recyclerView = GradualRecycleView(context)
    val danmuLinkControlView: DanmuLinkControlView? = DanmuLinkControlView(context)
    val bottomView: View? = FrameLayout(context)

    /** The configs that the room's games last gave, by game ("music", "wan", "barrageGame"). */
    val gameConfigs = HashMap<String, JSONObject?>()

    init {
        orientation = VERTICAL
        val banners = FrameLayout(context)
        customChat369View.visibility = View.GONE
        banners.addView(customChat369View, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        banners.addView(emperorWorshipView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(banners, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        recyclerView.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        danmuLinkControlView?.visibility = View.GONE
        addView(danmuLinkControlView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(bottomView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Gradual: the chat list's top edge fades out. */
    fun setGradualEnabled(enabled: Boolean) {
        recyclerView.isVerticalFadingEdgeEnabled = enabled
        recyclerView.setFadingEdgeLength(if (enabled) (40 * resources.displayMetrics.density).toInt() else 0)
    }

    fun setDanmuLinkControlListener(listener: IDanmuLinkControlListener?) {
        danmuLinkControlView?.setDanmuLinkControlListener(listener)
    }

    fun setMusicConfig(params: JSONObject?) {
        gameConfigs["music"] = params
    }

    fun setWanConfig(params: JSONObject?) {
        gameConfigs["wan"] = params
    }

    fun setBarrageGameConfig(params: JSONObject?) {
        gameConfigs["barrageGame"] = params
    }

    /** Back to the start: no game configs, the bottom row shown. */
    fun reset() {
        gameConfigs.clear()
        showBottom()
    }

    fun showBottom() {
        bottomView?.visibility = View.VISIBLE
    }

    fun hideBottom() {
        bottomView?.visibility = View.GONE
    }

    /** The link-control bar under the chat shows only where the room allows links. */
    fun setEnableLink(enable: Boolean) {
        danmuLinkControlView?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /** After the room changed this layout's width in place: lay it out again. */
    fun requestRelayout() {
        requestLayout()
        invalidate()
    }

    private var scrollController: ScrollController? = null

    /** The room's pager, told to hold its paging while the chat list is dragged. */
    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
        recyclerView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> scrollController?.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollController?.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }

    /** In landscape the link-control bar's row is not shown. */
    fun onOrientationChanged(isLandscape: Boolean) {
        if (isLandscape) hideBottom() else showBottom()
    }

    // ---- The legacy room's H5 page (LiveBase) calls these. ----

    /** The page's gradual (chat area) tip: "text" is shown in the bottom view's place. */
    fun updateFromJson(data: JSONObject?) {
        if (data == null) return
        if (data.optBoolean("show", true)) showBottom() else hideBottom()
    }

    fun showGradual(data: JSONObject?) {
        setGradualEnabled(true)
    }

    fun hideGradual(data: JSONObject?) {
        setGradualEnabled(false)
    }
}
