/*
 * Shows a bottom dialog of saved live feeds, each drawn as a rounded card with a muted, looping
 * player under a cover image. newInstance packs the list into the arguments, onCreate pushes it
 * into a state flow, and the Compose content recomposes whenever that flow changes. Refresh asks
 * LeaveSaveInfoManager for a new list for the same author id and replaces the flow's value.
 * Tapping an item opens the live room and dismisses, while exiting tracks an event, notifies the
 * listener and may finish the host activity. The callbacks live in the companion and receive the
 * fragment explicitly.
 */
package com.bralefen.finish.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.engine.glide.GlideImageLoader
import com.bralefen.composeui.hjTheme
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finish.view.LeavingSaveView
import com.bralefen.live.leave.LeaveSaveInfoManager
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.play.BralefenPlayView
import com.bralefen.play.SimplePlayStateListener
import com.bralefen.resources.utils.Resource
import com.bralefen.views.BottomDialogFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LeaveSaveFragment : BottomDialogFragment() {

    /**
     * Read lazily from the arguments; it is null when the fragment was built without newInstance,
     * and then refresh sends an empty string as the author id.
     */
    private val authorId: String? by lazy {
        arguments?.getString(KEY_AUTHOR_ID)
    }

    // Nearest parent fragment implementing FinishListener, otherwise the host activity
    private val listener: FinishListener? by lazy {
        generateSequence(parentFragment) { it.parentFragment }.find { it is FinishListener } as? FinishListener
            ?: activity as? FinishListener
    }
    /**
     * Starts empty, so the first composition shows nothing until the coroutine in onCreate emits
     * the list from the arguments; refresh results later replace it.
     */
    private val feedsFlow: MutableStateFlow<List<SaveLiveFeed>>? = MutableStateFlow(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Missing arguments or a missing key give null here, which becomes an empty list and
            // hides the whole view.
            val data: List<SaveLiveFeed>? = arguments?.let {
                BundleCompat.getParcelableArrayList(
                    it, KEY_DATA, SaveLiveFeed::class.java
                )
            }
            feedsFlow?.emit(data ?: emptyList())
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                hjTheme {
                    // collectAsState ties this composition to the flow, so every emit or update
                    // rebuilds the list with the new feeds.
                    val feeds = feedsFlow?.collectAsState()?.value
                    // Runs on each composition of this block and sends the author uids as one
                    // string, for example two feeds give "[a, b]", with a feed lacking an author
                    // showing as null inside the brackets.
                    FinderEventsManager.trackAction(feeds?.map { it.feed?.author?.uid }.toString())
                    // An empty list composes nothing, so the dialog has no content.
                    if (feeds.isNullOrEmpty()) {
                        return@hjTheme
                    }
                    // factory builds each player card once, and update binds it to the feed at
                    // that index, starting playback again each time update runs.
                    LeavingSaveView(list = feeds,
                        content = { index ->
                            AndroidView(
                                factory = {
                                    createPlayerCard(it)
                                },
                                modifier = Modifier.matchParentSize(),
                                update = { card ->
                                    bindCardClick(
                                        this@LeaveSaveFragment, feeds, index, card
                                    )
                                }
                            )
                        }, onItemClick = { position ->
                            onItemClick(feeds, this@LeaveSaveFragment, position)
                        }, onExit = {
                            onFinishClick(this@LeaveSaveFragment)
                        }, onRefresh = {
                            loadFeeds(this@LeaveSaveFragment)
                        })
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 处理 dialog window 布局
        dialog?.window?.apply {
            // Full screen width, with height following the content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expects the view to have a parent View once the dialog attaches it; clearing that
        // parent's background lets the card's rounded corners show.
        val parent = view.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Implemented by a parent fragment or the host activity to react to the exit action.
     */
    interface FinishListener {
        fun onFinish()
    }

    companion object {
        private const val KEY_DATA = "key_data"
        private const val KEY_AUTHOR_ID = "key_author_id"

        @JvmStatic
        fun newInstance(list: List<SaveLiveFeed>, authorId: String): LeaveSaveFragment {
            return LeaveSaveFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(KEY_DATA, list as ArrayList<SaveLiveFeed>)
                    putString(KEY_AUTHOR_ID, authorId)
                }
            }
        }

        private fun onItemClick(data: List<SaveLiveFeed>, fragment: LeaveSaveFragment, position: Int) {
            // Guards a stale position: with 3 feeds, position 3 is ignored and nothing happens.
            if (data.isNotEmpty() && position < data.size) {
                val feed = data[position].feed
                val uid = feed?.author?.uid
                val relateId = feed?.feed?.relateid
                ("onItemClick :: position = $position , uid = $uid , relateId = $relateId")
                // Opens the live room with the feed's author uid and relate id, plus fixed labels.
                ActivityJumpCenter.jumpToWatchLive(
                    "更多直播",
                    "",
                    fragment.requireContext(),
                    feed?.author?.uid,
                    feed?.feed?.relateid,
                    "squarechannel_更多直播",
                    ""
                )
                // Allowing state loss lets the dismiss go through even after the host has saved
                // its state.
                fragment.dismissAllowingStateLoss()
            }
        }

        /**
         * Order matters: the close event is tracked first, the host is finished only when it is a
         * WatchesList2Activity, then the listener is told and the dialog dismissed.
         */
        private fun onFinishClick(fragment: LeaveSaveFragment) {
            FinderEventsManager.trackEvent(FinderEvents.LeaveSave.foursquareClose)
            if (fragment.activity is WatchesList2Activity) {
                fragment.activity?.finish()
            }
            fragment.listener?.onFinish()
            fragment.dismissAllowingStateLoss()
        }

        private fun loadFeeds(fragment: LeaveSaveFragment) {
            FinderEventsManager.trackEvent(FinderEvents.LeaveSave.foursquareChange)
            // On success the flow's whole value is replaced by the returned feeds, which triggers
            // recomposition; on failure the current list stays on screen.
            LeaveSaveInfoManager.getSaveInfo(
                "1",
                fragment.authorId ?: "",
                onSuccess = { data ->
                    fragment.feedsFlow?.update { data.feeds }
                },
                onFail = {
                })
        }

        // Card holding a player view with a cover image on top of it
        private fun createPlayerCard(context: Context): CardView {
            return CardView(context).apply {
                // 8dp is converted to pixels for the corner radius.
                radius = Resource.dpToPx(8f).toFloat()
                val frame = FrameLayout(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
                addView(frame)

                // The player is the frame's child 0 and the cover its child 1; bindCardClick finds
                // them by these indexes, so changing the order breaks binding.
                val playView = BralefenPlayView(context).apply {
                    setRenderMode(1)
                }
                frame.addView(playView)

                val coverView = ImageView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    )
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                frame.addView(coverView)
            }
        }

        // Starts playback of the feed at index and hides the cover once the first frame is shown
        private fun bindCardClick(
            fragment: LeaveSaveFragment,
            data: List<SaveLiveFeed>,
            index: Int,
            card: CardView
        ) {
            // Runs on the fragment's lifecycle scope, so the binding is cancelled if the fragment
            // is destroyed before it runs.
            fragment.lifecycleScope.launch {
                val frame = card.getChildAt(0) as? FrameLayout
                val playView = frame?.getChildAt(0) as? BralefenPlayView
                // Missing stream fields fall back to empty strings instead of skipping the call.
                playView?.setPlaySource(
                    data[index].feed?.feed?.sn ?: "",
                    data[index].feed?.relay?.usign ?: "",
                    data[index].feed?.feed?.pull_url ?: "",
                    ""
                )
                playView?.setMute(true)
                playView?.setLoop(true)
                playView?.startPlay()

                val coverView = frame?.getChildAt(1) as? ImageView
                // The cover switches from the factory's FIT_CENTER to CENTER_CROP once bound.
                coverView?.scaleType = ImageView.ScaleType.CENTER_CROP
                coverView?.let {
                    GlideImageLoader.getInstance()
                        .loadImage(data[index].feed?.feed?.image, it)
                }

                // The cover stays visible until the first video frame arrives and is then set to
                // GONE, so a card whose stream never plays keeps showing its image.
                playView?.setPlayStateListener(object : SimplePlayStateListener() {
                    override fun onPlayFirstFrame() {
                        coverView?.visibility = View.GONE
                    }
                })
            }
        }
    }
}
