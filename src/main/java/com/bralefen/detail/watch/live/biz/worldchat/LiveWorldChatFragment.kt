/*
 * Shows world chat messages one at a time in a two-panel ViewFlipper. The activity-scoped view
 * model supplies the message queue, the play times and an items flow, and each emission of that
 * flow calls startScrolling. The timer coroutine takes the head of the queue, writes it into a
 * panel, flips, and repeats until the queue is empty; then clearDisplay stops the timer. The
 * listener, found among ancestor fragments or the activity, supplies room ids and receives start,
 * clear and click callbacks.
 */
package com.bralefen.detail.watch.live.biz.worldchat

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.worldchat.viewmdoel.LiveWorldChatViewModel
import com.bralefen.event.ChangeDanmuFadeLength
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.manager.EventBusManager
import com.bralefen.utils.StringUtils
import com.bralefen.views.worldchat.bean.WorldChatListItemBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveWorldChatFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): LiveWorldChatFragment {
            val args = Bundle()
            val fragment = LiveWorldChatFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The getters feed room identifiers into the view model in onViewCreated; the callbacks report
     * scrolling start, an emptied display and the tapped item.
     */
    interface WorldChatFragmentListener {
        fun getRelatedId(): String?
        fun getHostUid(): String?
        fun getRoomId(): String?

        fun onMessagesStart()
        fun onMessagesCleared()
        fun onMessageClick(item: WorldChatListItemBean?)
    }

    private var rootLayout: ViewGroup? = null
    private var flipper: ViewFlipper? = null

    private var firstPanel: ViewGroup? = null
    private var secondaryNameView: TextView? = null
    private var secondaryContentView: TextView? = null

    private var footerPanel: ViewGroup? = null
    private var primaryNameView: TextView? = null
    private var primaryContentView: TextView? = null

    private var timerJob: Job? = null
    private val viewModel: LiveWorldChatViewModel by activityViewModels()

    /**
     * Replaced by the view model's items in onViewCreated; showNextMessage consumes it from the
     * front.
     */
    private var messageQueue: MutableList<WorldChatListItemBean> = mutableListOf()

    private var listener: WorldChatFragmentListener? = null

    /**
     * Runs when the queue is empty at a flip; since it cancels timerJob, calling it inside the
     * timer coroutine ends that loop, and the next startScrolling starts a fresh one.
     */
    private fun clearDisplay() {
        cancelTimer()
        secondaryContentView?.text = ""
        primaryContentView?.text = ""
        listener?.onMessagesCleared()
    }

    private fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    private fun isTimerRunning(): Boolean = timerJob?.isActive == true

    /**
     * Returns false without touching the views when the queue is empty. Each call sets a new click
     * listener on both views, so a tap reports the item now shown.
     */
    private fun showNextMessage(): Boolean {
        if (messageQueue.isEmpty()) return false

        //请注意，这个current view的调用必须在showNext之前
        val v = flipper?.currentView
        val contentView: TextView?
        val nameView: TextView?

        if (v == firstPanel) {
            contentView = primaryContentView
            nameView = primaryNameView
        } else {
            contentView = secondaryContentView
            nameView = secondaryNameView
        }

        val item = messageQueue.removeAt(0)
        val name = "${StringUtils.truncate(item.sender?.verifiedName, 3, true)}："
        val content = item.content

        nameView?.text = name
        contentView?.text = EmojiHelper.getInstance().buildEmojiText(content)

        val clickListener = View.OnClickListener { listener?.onMessageClick(item) }
        contentView?.setOnClickListener(clickListener)
        nameView?.setOnClickListener(clickListener)

        return true
    }

    private fun applyEllipsize(ellipsize: TextUtils.TruncateAt?) {
        secondaryContentView?.ellipsize = ellipsize
        primaryContentView?.ellipsize = ellipsize
    }

    /**
     * Starts the timer only if none is active, so items arriving mid-loop just wait in the queue.
     */
    private fun startScrolling(playTime: Long) {
        if (messageQueue.isEmpty()) return

        listener?.onMessagesStart()
        if (!isTimerRunning()) startTimer()
    }

    private fun startTimer() {
        if (timerJob != null) cancelTimer()

        // Launched in the view lifecycle scope, so the loop stops when the view is destroyed.
        timerJob = viewLifecycleOwner.lifecycleScope.launch {
            val first = showNextMessage()
            applyEllipsize(TextUtils.TruncateAt.END)

            if (first)
                flipper?.showNext()
            else
                clearDisplay()

            delay(500)

            // Each cycle waits the play time minus 200 ms, flips, then pauses 500 ms, so a
            // playTimeQueuing of 3000 gives 2800 + 500 = 3300 ms per message; playTime is used
            // when the queue is empty.
            while (true) {
                applyEllipsize(TextUtils.TruncateAt.MARQUEE)
                if (messageQueue.isNotEmpty())
                    delay(viewModel.playTimeQueuing - 200)
                else
                    delay(viewModel.playTime - 200)

                val hasNext = showNextMessage()
                applyEllipsize(TextUtils.TruncateAt.END)

                if (hasNext)
                    flipper?.showNext()
                else
                    clearDisplay()

                delay(500)
            }
        }
    }

    /**
     * onViewCreated overwrites all three values with the listener's when a listener exists.
     */
    fun setRoomInfo(relatedID: String?, hostUid: String?, pRoomID: String?) {
        viewModel.liveId = relatedID
        //host uid
        viewModel.hostUid = hostUid
        //room id
        viewModel.invariableId = pRoomID
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counts instances in the activity-scoped view model; onDestroy decrements it.
        viewModel.count++

        // the listener can be an ancestor fragment or the activity
        var parent = parentFragment
        // Stops at the nearest ancestor implementing the listener, else tries the activity; if
        // neither matches, a listener given through setListener is kept.
        while (parent != null && parent !is WorldChatFragmentListener) {
            parent = parent.parentFragment
        }
        val found = parent as? WorldChatFragmentListener ?: activity as? WorldChatFragmentListener
        if (found != null) {
            listener = found
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_view_lives_world_chats, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        cancelTimer()
        flipper?.stopFlipping()
        viewModel.count--
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootLayout = view.findViewById(R.id.world_chat_root)
        flipper = view.findViewById(R.id.world_chat_flipper)

        firstPanel = view.findViewById(R.id.world_chat_first_panel)
        secondaryNameView = view.findViewById(R.id.world_chat_secondary_name)
        secondaryContentView = view.findViewById(R.id.world_chat_secondary_content)

        footerPanel = view.findViewById(R.id.world_chat_footer_panel)
        primaryNameView = view.findViewById(R.id.world_chat_primary_name)
        primaryContentView = view.findViewById(R.id.world_chat_primary_content)

        listener?.let {
            viewModel.liveId = it.getRelatedId()
            viewModel.invariableId = it.getRoomId()
            viewModel.hostUid = it.getHostUid()
        }

        viewModel.start()
        messageQueue = viewModel.items

        // Covers items already queued before the flow emits.
        startScrolling(viewModel.playTimeQueuing)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.itemsFlow.collect {
                startScrolling(viewModel.playTimeQueuing)
            }
        }
    }

    fun hasPendingMessages(): Boolean {
        return messageQueue.isNotEmpty()
    }

    fun postDanmuFadeLength(danmuFadeLength: Int) {
        val event = ChangeDanmuFadeLength(danmuFadeLength, 2)
        EventBusManager.getInstance().eventBus.post(event)
    }

    fun setListener(listener: WorldChatFragmentListener?) {
        this.listener = listener
    }
}
