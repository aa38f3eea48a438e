/*
 * Runs the notice overlay of a live room by handing work to a WatchNoticeGroup and a
 * NoticeProvider that it owns. Its collaborators are found lazily: the code walks up the
 * parent-fragment chain and then falls back to the activity. onViewCreated sets up the group with
 * the layout, provider and landscape LiveData, passes the relate id and author uid, and starts
 * collecting render-area updates. handleNotice sends each NoticeBase subtype either into the
 * provider or straight to the group. onDestroy disables and releases both objects.
 */
package com.bralefen.detail.watch.live.biz.notice

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroupListener
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.gift.notice.NoticeProvider
import com.bralefen.lifecycle.repeatOnResumed

class LiveBizNoticeFragment : BaseFragment(), HasDefaultViewModelProviderFactory {

    /**
     * Adds the landscape LiveData that initView hands to the notice group.
     */
    interface WatchNoticeGroupFragmentListener : WatchNoticeGroupListener {

        val landscapeState: MutableLiveData<Boolean>
    }

    private val noticeGroup: WatchNoticeGroup by lazy {
        WatchNoticeGroup()
    }

    /**
     * Read once from the bundle written by newInstance, and false when the key is absent;
     * requireArguments throws if the fragment has no arguments.
     */
    val isLandscapeState: Boolean by lazy {
        requireArguments().getBoolean("key_landscape", false)
    }

    val noticeProvider: NoticeProvider by lazy {
        NoticeProvider(false)
    }

    /**
     * Uses the nearest ancestor fragment that implements LiveFeedContainer, else the activity,
     * else null; because of lazy, the first result, null included, is kept, so it should first be
     * read once the fragment is attached.
     */
    private val feedContainer: LiveFeedContainer? by lazy {
        var ancestor: Fragment? = parentFragment
        while (ancestor != null && ancestor !is LiveFeedContainer) {
            ancestor = ancestor.parentFragment
        }

        (ancestor as? LiveFeedContainer) ?: (activity as? LiveFeedContainer)
    }

    private val liveFeed: LiveFeed? by lazy {
        feedContainer?.getLiveFeed()
    }

    private val author: AuchorBean? by lazy {
        liveFeed?.author
    }

    /**
     * Uses the same ancestor-then-activity search; inside this class only its landscapeState is
     * used, and the group's listener is set through setWatchNoticeGroupListener.
     */
    val listener: WatchNoticeGroupFragmentListener? by lazy {
        var ancestor: Fragment? = parentFragment
        while (ancestor != null && ancestor !is WatchNoticeGroupFragmentListener) {
            ancestor = ancestor.parentFragment
        }

        (ancestor as? WatchNoticeGroupFragmentListener)
            ?: (activity as? WatchNoticeGroupFragmentListener)
    }

    /**
     * Is null when no ancestor or activity implements GetRenderAreaHolder, or when that provider
     * returns no holder.
     */
    private val renderAreaHolder: RenderAreaHolder? by lazy {
        var ancestor: Fragment? = parentFragment
        while (ancestor != null && ancestor !is GetRenderAreaHolder) {
            ancestor = ancestor.parentFragment
        }

        val getHolder =
            (ancestor as? GetRenderAreaHolder) ?: (activity as? GetRenderAreaHolder)
        getHolder?.getRenderAreaHolder()
    }

    private fun updateRenderArea(area: RoomRenderArea) {
        noticeGroup.onRenderAreaChanged(
            isLandscape = area.isLandscape,
            rect = area.adjustedRect,
        )
    }

    private fun showSendAnnouncement(type: Int, announceText: String?) {
        noticeGroup.sendAnnouncement(type, announceText)
    }

    private fun setAuthorUid(uid: String) {
        noticeGroup.setAuthorUid(uid)
    }

    private fun setRelateId(relateId: String) {
        noticeGroup.setRelateId(relateId)
    }

    /**
     * Called from onConfigurationChanged with the new orientation.
     */
    private fun setLandscape(change: Boolean) {
        noticeGroup.onLandscapeChanged(change)
    }

    private fun initView(view: View) {
        val noticeLayout = view.findViewById<RelativeLayout>(R.id.notice_layout)
        // isLandscapeState is the orientation given at creation; later changes reach the group
        // through setLandscape.
        noticeGroup.initView(
            activity = requireActivity(),
            layout = noticeLayout,
            isLandscape = isLandscapeState,
            noticeProvider = noticeProvider,
            landscapeState = listener?.landscapeState,
        )
    }

    private fun observeRenderArea() {
        // With no holder the block returns at once and render-area updates are never applied;
        // values that are not RoomRenderArea are ignored.
        repeatOnResumed(Lifecycle.State.CREATED) {
            val flow = renderAreaHolder?.renderAreaState ?: return@repeatOnResumed
            flow.collect {
                if (it is RoomRenderArea) {
                    updateRenderArea(it)
                }
            }
        }
    }

    /**
     * Queues and then shows right away, unlike StrNotice, which only queues.
     */
    private fun handleWorldGift(strChatBean: String?) {
        noticeGroup.addNotice(strChatBean)
        noticeGroup.showNotice()
    }

    fun handleNotice(base: NoticeBase?) {
        // A null notice is ignored; all six subtypes are handled below.
        if (base == null) return

        when (base) {
            is NoticeBase.BaseChatNotice -> {
                noticeProvider.add(base.chatBean)
            }
            is NoticeBase.WordRedPackedNotice -> {
                // A red packet is first turned into a provider notice, then queued like a chat.
                noticeProvider.add(NoticeProvider.createWorldRedPacketNotice(base.wordRedPacked))
            }
            is NoticeBase.ChatLiveAnnouncementNotice -> {
                noticeGroup.showLiveAnnouncement(base.announcement)
            }
            is NoticeBase.StrNotice -> {
                noticeGroup.addNotice(base.str)
            }
            is NoticeBase.SendAnnouncement -> {
                showSendAnnouncement(base.type, base.announceText)
            }
            is NoticeBase.HandleWorldGiftEvent -> {
                handleWorldGift(base.strChatBean)
            }
        }
    }

    fun setWatchNoticeGroupListener(watchNoticeGroupListener: WatchNoticeGroupFragmentListener) {
        noticeGroup.setWatchNoticeGroupListener(watchNoticeGroupListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any orientation other than landscape, including undefined, is passed as false.
        setLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_biz_notice, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The provider is disabled before it is released, and the group's notices are cleared
        // before the group is released.
        noticeProvider.setEnabled(false)
        noticeProvider.release()
        noticeGroup.clearNotices()
        noticeGroup.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        // A missing feed or author gives empty strings, so both setters are still called.
        setRelateId(liveFeed?.relateid.orEmpty())
        setAuthorUid(author?.uid.orEmpty())
        observeRenderArea()
    }

    companion object {

        /**
         * Stores the flag under the key that isLandscapeState reads.
         */
        fun newInstance(landScape: Boolean): LiveBizNoticeFragment {
            val bundle = Bundle()
            bundle.putBoolean("key_landscape", landScape)
            val fragment = LiveBizNoticeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
