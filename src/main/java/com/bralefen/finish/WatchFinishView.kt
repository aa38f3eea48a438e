package com.bralefen.finish

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * The screen a viewer sees when the room ends: the author, the time watched and the heat at once,
 * then the room's summary as the finish request answers it (NewFinishBean), with its moments and
 * live rooms listed below (WatchFinishAdapter; opening one closes this screen's host) under a banner
 * of followed lives (FollowBannerAdapter).
 */
class WatchFinishView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface Listener {
        fun onClose()
    }

    /** Told when the finish request brings no answer, so the host can take its room down. */
    fun interface OnTimeoutListener {
        fun onTimeout()
    }

    private var onTimeoutListener: OnTimeoutListener? = null
    private var lastShow: (() -> Unit)? = null

    private var listener: Listener? = null
    private var compact = false

    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val backButton = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        setOnClickListener { listener?.onClose() }
    }
    val nicknameView = text(18f)
    val watchTimeView = text(14f)
    val heatView = text(14f)
    val titleView = text(16f)
    val defeatView = text(14f)
    val summaryView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val bannerAdapter = FollowBannerAdapter()
    val bannerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = bannerAdapter
    }
    val adapter = WatchFinishAdapter(OnClickListener { listener?.onClose() })
    val listView = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, 4)
        addItemDecoration(WatchFinishAdapter.GridItemDecoration())
        adapter = this@WatchFinishView.adapter
    }

    /** The answer of the last finish request, null until it arrives. */
    var finishBean: NewFinishBean? = null
        private set

    private var task: HttpTask? = null
    private var resumeOnAttach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            refresh()
        }
    }

    override fun onDetachedFromWindow() {
        if (task != null && finishBean == null) resumeOnAttach = true
        task?.cancel()
        task = null
        super.onDetachedFromWindow()
    }

    init {
        setBackgroundColor(Color.BLACK)
        listOf(nicknameView, watchTimeView, heatView, titleView, defeatView, summaryView, bannerView, listView)
            .forEach { content.addView(it) }
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(backButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        applyCompact()
    }

    private fun text(size: Float) = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = size
        gravity = Gravity.CENTER
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** A compact screen (small window) leaves out the summary lines below the headline. */
    fun setCompact(compact: Boolean) {
        this.compact = compact
        applyCompact()
    }

    private fun applyCompact() {
        summaryView.visibility = if (compact) View.GONE else View.VISIBLE
        defeatView.visibility = if (compact) View.GONE else View.VISIBLE
        listView.visibility = if (compact) View.GONE else View.VISIBLE
        bannerView.visibility = if (compact) View.GONE else View.VISIBLE
    }

    fun setOnTimeoutListener(listener: OnTimeoutListener?) {
        onTimeoutListener = listener
    }

    /** Asks again for the room last shown. */
    fun refresh() {
        lastShow?.invoke()
    }

    fun hideBackButton() {
        backButton.visibility = View.GONE
    }

    /**
     * Shows what is known at once and asks the backend for the room's summary; watchTime is in
     * milliseconds. isPlaying tells the backend whether the viewer was still playing the room.
     */
    fun showFinish(
        relateId: String,
        liveFeed: BaseFocusFeed?,
        author: AuchorBean,
        watchTime: Long,
        heat: String,
        isPlaying: Boolean
    ) {
        lastShow = { showFinish(relateId, liveFeed, author, watchTime, heat, isPlaying) }
        nicknameView.text = author.nickname ?: ""
        watchTimeView.text = DateUtils.formatElapsedTime(watchTime / 1000)
        heatView.text = heat
        titleView.text = ""
        defeatView.text = ""
        summaryView.removeAllViews()
        adapter.clear()
        bannerAdapter.setData(null)
        adapter.setRelateId(relateId)
        finishBean = null

        task?.cancel()
        val params = HashMap<String, String>()
        params["relateid"] = relateId
        params["uid"] = author.uid ?: ""
        params["playing"] = if (isPlaying) "1" else "0"
        val listener = object : ModelRequestListener<NewFinishBean> {
            override fun onAsyncResponse(bean: NewFinishBean?) {}

            override fun onResponse(bean: NewFinishBean?) {
                if (bean != null) show(bean)
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, bean: NewFinishBean?) {
                onTimeoutListener?.onTimeout()
            }
        }
        val url = HttpUtils.buildUrl(HttpConstant.LIVE.FINISH, params)
        task = HttpClient.executeAsync(ModelRequest(0, url, listener))
    }

    private fun show(bean: NewFinishBean) {
        finishBean = bean
        bannerAdapter.setData(bean.liveFeeds("follow_feeds"))
        adapter.setItems(ArrayList<Any>().apply {
            bean.moments?.let { addAll(it) }
            addAll(bean.liveFeeds("lives"))
        })
        val base = bean.base ?: return
        titleView.text = base.title ?: ""
        defeatView.text = base.defeat ?: ""
        summaryView.removeAllViews()
        base.list?.forEach { item ->
            summaryView.addView(text(14f).apply { text = "${item.desc ?: ""} ${item.value ?: ""}".trim() })
        }
    }
}
