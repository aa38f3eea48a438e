/*
 * Renders a hot-feed grid item as Compose content inside a rounded CardView and supplies the views
 * an auto-play controller plays video into. bind first calls rebind on the preview cycle
 * controller, then pushes the item into a StateFlow. The Compose content collects that flow
 * together with the controller's state and the big-feed public state. startPlayback checks that
 * the bound item is playable and hands the controller lazy providers. Those providers pick
 * containers by autoPlayType: the whole card for 1, a separate FrameLayout for 2, and up to two
 * slots of an inflated PK layout for 4.
 */
package com.bralefen.home.channels.hot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.util.Pools
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.main.list.LiveGridBottomShowConfig
import com.bralefen.home.channels.hot.autoplay.AutoPlayContainer
import com.bralefen.home.channels.hot.autoplay.HotPreviewCycleController
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.play.BralefenPlayView
import com.bralefen.resources.utils.Resource
import com.bralefen.staggeredfeed.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class HotFeedComposeViewHolder(
    private val cardView: CardView,
    val listener: Listener,
    private val showConfig: LiveGridBottomShowConfig
) : HotViewHolder(cardView, null), AutoPlayVh {

    /**
     * Added to the card at construction, filling it, so the card's only other child can be the PK
     * layout.
     */
    private val composeView = ComposeView(cardView.context).also {
        cardView.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Stays null until a HotFeedGrid is bound, and while null the Compose content returns early
     * and draws nothing.
     */
    private val gridState = MutableStateFlow<HotFeedGrid?>(null)
    private val previewCycleController = HotPreviewCycleController()

    private val previewLayout = FrameLayout(cardView.context)
    /**
     * Cached so the PK layout is inflated at most once per holder and reused across binds.
     */
    private var pkView: View? = null

    /**
     * Plain copy of the bound grid for the playback logic outside Compose; it is only replaced
     * when the bound item is a HotFeedGrid.
     */
    private var feedGrid: HotFeedGrid? = null

    init {
        cardView.radius = Resource.dpToPx(10f).toFloat()
        cardView.cardElevation = 0f

        composeView.setContent {
            val gridValue = gridState.collectAsState().value ?: return@setContent
            val previewCycleState = previewCycleController.state.collectAsState().value
            val bigFeedState = LahuoBigFeedManager.getPublicState().collectAsState().value

            // Read on every recomposition, falling back to 5 when the preference is unset.
            val duration = PreferenceManagerLite.getIntPref("big_feed_auto_join_duration", 5)

            "HotLiveFeedCompose() bigFeedState = $bigFeedState autoGoDuration = $duration"

            hjTheme {
                HotFeedGridContent(
                    entity = gridValue,
                    itemCallback = this@HotFeedComposeViewHolder,
                    autoGoDuration = duration,
                    previewCycleState = previewCycleState,
                    bigFeedState = bigFeedState
                )
            }
        }
    }

    /**
     * Uses the preview flag when the item shows a preview and the live flag otherwise; with
     * nothing bound it is not playable.
     */
    private fun isPlayable(): Boolean {
        val item = this.feedGrid ?: return false
        return if (item.showPreview) {
            item.previewPlayable
        } else {
            item.livePlayable
        }
    }

    private fun buildAutoPlayContainer(): List<AutoPlayContainer> {
        val item = this.feedGrid
        val type = item?.autoPlayType
        // Dispatches on autoPlayType: 1 plays in the card, 2 in the preview layout, 4 in the PK
        // layout, and any other value or null yields no containers.
        if (type == null || type != 1) {
            return if (type == null || type != 2) {
                if (type == null || type != 4) {
                    emptyList()
                } else {
                    val pkView = this.pkView ?: LayoutInflater.from(cardView.context).inflate(R.layout.h, cardView, false)
                    // Re-adds the PK layout only when it is not already a child, at index 0 so it
                    // sits beneath the ComposeView.
                    if (pkView.parent != cardView) {
                        cardView.addView(pkView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    }
                    this.pkView = pkView

                    // Example: with three PK entries only the first two are used, going to slots B
                    // and C; a null pkInfo gives an empty list.
                    feedGrid?.pkInfo?.take(2)?.mapIndexed { index, liveGridEntity ->
                        val playContainer = if (index == 0) {
                            pkView.findViewById<FrameLayout>(R.id.B)
                        } else {
                            pkView.findViewById<FrameLayout>(R.id.C)
                        }
                        AutoPlayContainer(
                            container = playContainer,
                            sn = liveGridEntity.sn.orEmpty(),
                            usign = liveGridEntity.usign.orEmpty(),
                            pullUrl = liveGridEntity.pullUrl.orEmpty(),
                            encode = liveGridEntity.encode.orEmpty()
                        )
                    } ?: emptyList()
                }
            } else {
                listOf(
                    AutoPlayContainer(
                        container = previewLayout,
                        sn = feedGrid?.roomId.orEmpty(),
                        usign = feedGrid?.usign.orEmpty(),
                        pullUrl = feedGrid?.previewPullUrl.orEmpty(),
                        encode = feedGrid?.videoImage.orEmpty()
                    )
                )
            }
        } else {
            // Type 1 plays straight into the card, so the PK layout from an earlier type-4 item is
            // taken off first.
            cardView.removeView(pkView)
            return listOf(
                AutoPlayContainer(
                    container = cardView,
                    sn = feedGrid?.roomId.orEmpty(),
                    usign = feedGrid?.usign.orEmpty(),
                    pullUrl = feedGrid?.livePullUrl.orEmpty(),
                    encode = feedGrid?.videoImage.orEmpty()
                )
            )
        }
    }

    /**
     * Handed to the controller as videoContainerProvider, so the card is always returned with the PK
     * layout removed.
     */
    private fun removePkView(): ViewGroup {
        cardView.removeView(pkView)
        return cardView
    }

    override fun attachPlayView(pool: Pools.Pool<BralefenPlayView>) {
        previewCycleController.release(pool)
    }

    override fun startPlayback(pool: Pools.Pool<BralefenPlayView>, onPlayStop: () -> Unit) {
        // Returns without starting anything when no grid is bound or the bound grid is not
        // playable.
        val value = feedGrid ?: return
        if (!isPlayable()) {
            return
        }
        previewCycleController.start(
            feed = value,
            videoContainerProvider = { removePkView() },
            liveContainersProvider = { buildAutoPlayContainer() },
            pool = pool,
            onPlayStop = onPlayStop
        )
    }

    override fun bind(position: Int, item: HotItem) {
        "bind() called with: position = $position"

        // Called before the new item is published, so controller state is reset ahead of the
        // recomposition.
        previewCycleController.rebind()

        // Items of other types leave the previous grid in place, but setupItemView still runs.
        val value = item as? HotFeedGrid
        if (value != null) {
            gridState.update { value }
            feedGrid = value
        }

        setupItemView(this@HotFeedComposeViewHolder.getView())
    }

    /**
     * Reports the bound item's playability rather than asking the controller.
     */
    override fun isPlaying(): Boolean = isPlayable()

    /**
     * False when nothing is bound or the item's flag is null.
     */
    override fun canAutoPlay(): Boolean = feedGrid?.canAutoPlay == true

    interface PreviewClickListener : Listener {
        fun onPreviewClick(hotFeedGrid: HotFeedGrid, position: Int, clickSnapshot: ShortVideoPreviewClickSnapshot)
    }

    interface Listener {
        fun onItemExposed(position: Int)

        fun onPlayStateChanged(hotFeedGrid: HotFeedGrid, position: Int, isPlaying: Boolean)
    }

    companion object
}
