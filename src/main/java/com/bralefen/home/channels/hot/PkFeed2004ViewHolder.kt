/*
 * Shows one card with two sides, left and right, built from a HotPkFeed2024 item. bind pushes the
 * left grid, the right grid and the title into state flows, and the ComposeView content collects
 * them to redraw through pkFeed2024Grid. For auto-play, startPlayback turns the current grids into
 * two AutoPlayContainers and hands them to MultiAutoPlayController. Each container is placed over
 * a FrameLayout found in the item view. Taps from the Compose content and from those FrameLayouts
 * all reach Listener with a ClickPosition and the current bindingAdapterPosition.
 */
package com.bralefen.home.channels.hot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.util.Pools
import com.bralefen.home.channels.hot.autoplay.AutoPlayContainer
import com.bralefen.home.channels.hot.autoplay.MultiAutoPlayController
import com.bralefen.home.channels.hot.autoplay.isPlaying
import com.bralefen.play.BralefenPlayView
import com.bralefen.staggeredfeed.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PkFeed2004ViewHolder(
    v: View,
    val listener: Listener
) : HotViewHolder(v), AutoPlayVh {

    private val composeView: ComposeView = v.findViewById(R.id.n)

    private val autoPlayController = MultiAutoPlayController()

    private val leftGridFlow = MutableStateFlow<HotFeedGrid?>(null)

    private val rightGridFlow = MutableStateFlow<HotFeedGrid?>(null)

    private val titleFlow = MutableStateFlow("")
    /**
     * Maps the controller state to a single flag, and distinctUntilChanged lets the Compose
     * content recompose only when that flag actually flips.
     */
    private val playingFlow: Flow<Boolean> =
        autoPlayController.stateFlow.map { it.isPlaying() }.distinctUntilChanged()

    /**
     * These are found lazily and get their click listeners only once, the first time
     * buildContainers runs, so the FrameLayouts have no click handling until playback has been
     * started at least once.
     */
    private val leftClickArea by lazy { createLeftArea() }
    private val rightClickArea by lazy { createRightArea() }

    enum class ClickPosition {
        LEFT,
        RIGHT
    }

    interface Listener {
        fun onItemClick2(clickPosition: ClickPosition, adapterPosition: Int)
    }

    init {
        composeView.setContent {
            val leftGridValue by leftGridFlow.collectAsState()
            val rightGridValue by rightGridFlow.collectAsState()
            val title: String by titleFlow.collectAsState()
            // Counts as playing until the controller emits its first state.
            val isPlaying: Boolean by playingFlow.collectAsState(initial = true)
            // Nothing is drawn until both sides of the PK have data
            val leftGrid: HotFeedGrid = leftGridValue ?: return@setContent
            val rightGrid: HotFeedGrid = rightGridValue ?: return@setContent

            pkFeed2024Grid(
                leftGrid,
                rightGrid,
                isPlaying = isPlaying,
                title = title,
                onLeftClick = {
                    listener.onItemClick2(ClickPosition.LEFT, adapterPosition = bindingAdapterPosition)
                },
                onRightClick = {
                    listener.onItemClick2(ClickPosition.RIGHT, adapterPosition = bindingAdapterPosition)
                }
            )
        }
    }

    private fun buildContainers(): List<AutoPlayContainer> {
        // If either side is missing, play receives an empty list and no container is built for the
        // other side.
        val leftGridValue = leftGridFlow.value ?: return emptyList()
        val rightGridValue = rightGridFlow.value ?: return emptyList()
        return listOf(
            AutoPlayContainer(
                container = leftClickArea,
                sn = leftGridValue.roomId ?: "",
                usign = leftGridValue.usign ?: "",
                pullUrl = leftGridValue.livePullUrl ?: "",
                encode = leftGridValue.videoImage ?: ""
            ),
            AutoPlayContainer(
                container = rightClickArea,
                sn = rightGridValue.roomId ?: "",
                usign = rightGridValue.usign ?: "",
                pullUrl = rightGridValue.livePullUrl ?: "",
                encode = rightGridValue.videoImage ?: ""
            )
        )
    }

    override fun attachPlayView(pool: Pools.Pool<BralefenPlayView>) {
        autoPlayController.stop(pool)
    }

    /**
     * The containers are built from the grids held at call time, so bind must run first or nothing
     * gets played.
     */
    override fun startPlayback(pool: Pools.Pool<BralefenPlayView>, onPlayStop: () -> Unit) {
        autoPlayController.play(
            playWrappers = buildContainers(),
            pool = pool,
            onPlayStop = onPlayStop
        )
    }

    override fun bind(
        position: Int,
        item: HotItem
    ) {
        // Any other item type leaves the previous grids and title in the flows.
        if (item is HotPkFeed2024) {
            leftGridFlow.value = item.left
            rightGridFlow.value = item.right
            titleFlow.value = item.bgGround
        }
        // Runs on every bind, whatever the item type.
        autoPlayController.reset()
    }

    override fun isPlaying(): Boolean {
        return leftGridFlow.value?.autoPlayEnabled == true &&
            rightGridFlow.value?.autoPlayEnabled == true
    }

    override fun canAutoPlay(): Boolean =
        leftGridFlow.value?.autoPlayEnabled == true && rightGridFlow.value?.autoPlayEnabled == true

    private fun createLeftArea(): FrameLayout {
        return view.findViewById<FrameLayout>(R.id.u).apply {
            setOnClickListener {
                listener.onItemClick2(ClickPosition.LEFT, adapterPosition = bindingAdapterPosition)
            }
        }
    }

    private fun createRightArea(): FrameLayout {
        return view.findViewById<FrameLayout>(R.id.G).apply {
            setOnClickListener {
                listener.onItemClick2(ClickPosition.RIGHT, adapterPosition = bindingAdapterPosition)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, listener: Listener): PkFeed2004ViewHolder {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.i, parent, false)
            return PkFeed2004ViewHolder(view, listener)
        }
    }
}
