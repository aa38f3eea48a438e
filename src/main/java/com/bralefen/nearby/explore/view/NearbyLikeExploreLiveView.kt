/*
 * Displays one live feed as a card with cover, heat text and title, and plays its stream inside
 * the card through an auto-play controller. bindLiveFeed stores the feed, converts it to a
 * HotFeedGrid and resets the controller; startPlayback then builds play containers from that grid.
 * While the view is attached, a coroutine watches the controller's playing state and hides the
 * cover whenever playback is on. Clicks on the card or the action icon mark the feed as playing
 * and forward it to the listener.
 */
package com.bralefen.nearby.explore.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.util.Pools
import com.engine.glide.GlideImageLoader
import com.engine.glide.GlideImageLoader.ImageFitType
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.AutoPlayVh
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.autoplay.AutoPlayContainer
import com.bralefen.home.channels.hot.autoplay.MultiAutoPlayController
import com.bralefen.home.channels.hot.autoplay.isPlaying
import com.bralefen.home.channels.hot.toHotFeedGrid
import com.bralefen.nearby.live.R
import com.bralefen.play.BralefenPlayView
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NearbyLikeExploreLiveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr), View.OnClickListener, AutoPlayVh {

    private var cardView: CardView? = null
    private var coverView: ImageView? = null
    private var heatView: TextView? = null
    private var titleView: TextView? = null
    private var actionView: ImageView? = null
    private var liveFeed: LiveFeed? = null
    private var feedGrid: HotFeedGrid? = null
    /**
     * Created on attach and cancelled on detach; null while detached.
     */
    private var scope: CoroutineScope? = null
    private var liveViewListener: LiveViewListener? = null
    private val autoPlayController = MultiAutoPlayController(Int.MAX_VALUE)
    /**
     * Emits only when the playing flag flips, so cover visibility is set once per transition
     * rather than on every controller state update.
     */
    private val playingFlow = autoPlayController.stateFlow.map { it.isPlaying() }.distinctUntilChanged()

    override fun getLayoutId(): Int {
        return R.layout.nearby_like_live_card
    }

    override fun initView() {
        cardView = findViewById(R.id.O)
        cardView?.setOnClickListener(this)
        coverView = findViewById(R.id.t)
        heatView = findViewById(R.id.t0)
        titleView = findViewById(R.id.r0)
        actionView = findViewById(R.id.u)
        actionView?.setOnClickListener(this)
    }

    fun getLiveFeed(): LiveFeed? {
        return liveFeed
    }

    fun bindLiveFeed(liveFeed: LiveFeed?) {
        // An equal feed leaves the view untouched, so rebinding does not reload the cover or reset
        // playback.
        if (liveFeed == this.liveFeed) {
            return
        }

        this.liveFeed = liveFeed
        // The grid is recomputed before the null check, so binding null clears both feed and grid
        // and makes startPlayback a no-op, while the texts and cover keep their old values.
        this.feedGrid = liveFeed?.toHotFeedGrid()

        if (liveFeed == null) {
            return
        }

        val heat = NumberUtils.formatYi(liveFeed.current_heat)
        this.heatView?.text = StringUtilsLite.getString(R.string.nearby_like_heat, heat)
        this.titleView?.text = liveFeed.title
        val coverUrl = liveFeed.image
        this.coverView?.let { view ->
            GlideImageLoader.getInstance().loadImage(
                coverUrl,
                view,
                ImageFitType.CenterCrop,
                com.bralefen.baseui.R.drawable.k0,
                com.bralefen.baseui.R.drawable.k0
            )
        }
        // Resetting after each new bind drops the controller state left from the previous feed.
        this.autoPlayController.reset()
    }

    fun setLiveViewListener(listener: LiveViewListener?) {
        this.liveViewListener = listener
    }

    fun updateActionIcon(rightSide: Boolean) {
        // rightSide picks the right-hand icon; the left icon is the placeholder and error image in
        // both cases, and nothing loads while actionView is null.
        val iconRes = if (rightSide) R.drawable.nearby_like_action_right else R.drawable.nearby_like_action_left
        GlideImageLoader.getInstance().loadImageRes(
            iconRes,
            this.actionView ?: return,
            ImageFitType.FitCenter,
            R.drawable.nearby_like_action_left,
            R.drawable.nearby_like_action_left
        )
    }


    fun setCoverVisible(visible: Boolean) {
        coverView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setActionVisible(visible: Boolean) {
        actionView?.visibility = if (visible) View.VISIBLE else View.GONE
    }


    override fun attachPlayView(pool: Pools.Pool<BralefenPlayView>) {
        autoPlayController.stop(pool)
    }

    override fun startPlayback(
        pool: Pools.Pool<BralefenPlayView>,
        onPlayStop: () -> Unit
    ) {
        if (feedGrid == null) return //bindLiveFeed must call first
        autoPlayController.play(buildContainers(), pool, onPlayStop)
    }

    private fun buildContainers(): List<AutoPlayContainer> {
        if (cardView == null) return emptyList()
        // Only autoPlayType 1 or 4 yields a container, wrapping the card view with the grid's room
        // id, usign, pull url and video image, each defaulting to an empty string; any other type
        // or a null grid gives an empty list.
        return when (feedGrid?.autoPlayType) {
            1, 4 ->  listOf(
                AutoPlayContainer(
                    cardView!!,
                    feedGrid?.roomId ?: "",
                    feedGrid?.usign ?: "",
                    feedGrid?.livePullUrl ?: "",
                    feedGrid?.videoImage ?: ""
                )
            )
            else -> emptyList()
        }
    }

    //永远在播放
    override fun isPlaying(): Boolean {
        return true
    }

    override fun canAutoPlay(): Boolean {
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The main dispatcher keeps view updates on the UI thread, and a fresh scope is made on
        // each attach.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main).apply {
            launch {
                playingFlow.collect {
                    // The cover shows while not playing and hides while playing.
                    setCoverVisible(!it)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.O ->{
                // Both clicks set isPlaying on the feed before notifying the listener, so the
                // listener sees the flag already set.
                liveFeed?.isPlaying = true
                liveViewListener?.onCardClick(liveFeed)
            }

            R.id.u ->{
                liveFeed?.isPlaying = true
                liveViewListener?.onActionClick(liveFeed)
            }

            else ->{}
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the collector from touching this view after detach; clearing the field
        // lets the next attach start fresh.
        scope?.apply {
            if (isActive) {
                cancel()
            }
        }
        scope = null
    }

    interface LiveViewListener {
        fun onCardClick(liveFeed: LiveFeed?)
        fun onActionClick(liveFeed: LiveFeed?)
    }
}
