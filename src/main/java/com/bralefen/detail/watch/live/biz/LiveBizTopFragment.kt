/*
 * Runs the top bar of a live or party-room watch screen: the host card, the party-room bar
 * (taiView), a horizontal audience avatar list and a popularity counter. Its collaborators are
 * found by walking up the parent fragments and then the host activity. audienceList holds the
 * shown audience: view-model polls replace it, and join, quit and rank messages that the host
 * pushes through the public methods patch it. Every change is sent to the adapter together with
 * namingUsers. EventBus registration in onCreate is undone in onDestroy, and the last list-offset
 * event is kept so it can be applied again when the render area changes.
 */
package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.base.disturb.event.FansGroupEventBus
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.RecommendUser
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatEmperorDragonBegin
import com.bralefen.bean.chat.ChatEmperorDragonEnd
import com.bralefen.bean.chat.ChatFollowMsg
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatKnightGroupBusBean
import com.bralefen.bean.chat.ChatUpdataRank
import com.bralefen.bean.chat.ChatUpdateHeat
import com.bralefen.bean.chat.KnightGroupBusBeanGetter
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.Comment.ListComparator
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean
import com.bralefen.detail.view.PRoomTaiView
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import com.bralefen.detail.watch.live.biz.proom.saveLastPartyRoomInfo
import com.bralefen.detail.watch.live.componenet.hostfocus.HostFocusViewNew
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderArea
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.fansgroup.FansGroupManager
import com.bralefen.fansgroup.ProomFansGroupDialogFragment
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.finder.event.MiniCardEvent
import com.bralefen.kotlin.extension.gone
import com.bralefen.kotlin.extension.visible
import com.bralefen.kotlin.fragment.fragmentHost
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.proom.bean.NamingUser
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.event.AuchorChangeEvent
import com.bralefen.proom.virtualview.event.UserListOffsetEvent
import com.bralefen.user.Robot
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.cache.AuchorPool
import com.bralefen.views.DynamicAvatarScene
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView
import com.bralefen.views.recyclerview.SimpleChangeObserver
import com.bralefen.views.recyclerview.UserListAdapter
import com.lidroid.xutils.BaseBean
import com.prinono.zego.widgets.PopularityAnimView
import java.util.ArrayList
import java.util.Collections
import java.util.Vector
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the party-room fans-group dialog listener and the task-gift callback, so those
 * dialogs can call back into this fragment through onAuchorSelected, onTaiReset and
 * showTaskGiftDialog.
 */
class LiveBizTopFragment : BaseFragment(), HasDefaultViewModelProviderFactory, ProomFansGroupDialogFragment.Listener,
    FansGroupTargetFragment.TaskGiftDialog {
    companion object {
        private const val KEY_LIVE_WATCH = "key_live_watch"

        /**
         * The LiveWatch goes in as a parcelable argument and is read lazily by liveWatch. A
         * fragment created without this factory fails on the first liveWatch read, because
         * requireArguments() and the non-null assertion both throw.
         */
        fun newInstance(liveWatch: LiveWatch): LiveBizTopFragment {
            val fragment = LiveBizTopFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(KEY_LIVE_WATCH, liveWatch)
            }
            return fragment
        }
    }

    /**
     * Supplied by the nearest parent fragment or the activity that implements it. Every use is a
     * null-safe call, so when no implementation exists the matching features are simply skipped
     * rather than failing.
     */
    interface Listener {
        fun getUid(): String?
        fun isProom(): Boolean
        fun isTaiDisabled(): Boolean
        fun isHostFocusDisabled(): Boolean
        fun isMutedByListener(): Boolean
        fun getProomUsers(): List<ProomUser>?
        fun getProomStationFlow(): StateFlow<Boolean>
        fun getProomNamingFlow(): StateFlow<ProomNaming?>?
        fun getUserListFlow(): StateFlow<H5UiControl>
        fun getUserCountFlow(): StateFlow<H5UiControl>
        fun getAuchorUid(): String?
        fun getRoomId(): String?
        fun onNotLoggedIn()
        fun onFansGroupShown()
        fun onAuchorTapped(auchorUid: String?)
        fun openProfile(
            uid: String?,
            displayuid: String?,
            username: String?,
            livingJumpId: String?,
            mUserBean: AuchorBean?,
            showTag: Boolean
        )
        fun onUserListLayoutChanged(rect: Rect)
        fun onPopularityLayoutChanged(rect: Rect)
        fun getParentView(): View?
        fun sendUserList(userList: List<AuchorBean>)
    }

    /**
     * Not looked up in the parents; it must be set through setProfileGroupListener. Until then,
     * taps on the host card, follow action, popularity counter and audience cards do nothing
     * outside party rooms.
     */
    interface WatchProfileGroupListener {
        fun openUserProfile(
            uid: String,
            displayuid: String,
            username: String,
            mUserBean: AuchorBean?,
            livingJumpId: String,
            isHost: Boolean,
            locations: String
        )

        fun openAudienceProfile(
            uid: String,
            displayuid: String,
            username: String,
            mUserBean: AuchorBean?,
            livingJumpId: String
        )

        fun onHostFocusClick(auchor: AuchorBean?, pRoomPermission: PRoomPermission?)
        fun onFollowClick(uid: String)
        fun onPopularityPressed(maiXuListCap: Int, isProomMode: Boolean, currentHeat: Long, highHeat: Long)
        fun onHeatUpdated(currentHeat: Long, highHeat: Long)
    }

    /**
     * Each lookup runs once, on first read, and its result is cached for the fragment's lifetime.
     * A null found at that moment stays null even if a matching parent becomes available later.
     */
    private val listener: Listener? by lazy { findInParents<Listener>() }
    private val renderHolder: RenderAreaHolder? by lazy { findInParents<GetRenderAreaHolder>()?.getRenderAreaHolder() }
    private val followManager: FollowManager? by lazy { findInParents<FollowManagerHolder>()?.followManager }
    private val adapter: UserListAdapter by lazy { createUserListAdapter() }
    /**
     * The non-null assertion makes any access throw when neither a parent fragment nor the
     * activity implements LiveFeedContainer; feed and auchor both depend on it.
     */
    private val feedContainer: LiveFeedContainer by lazy { findInParents<LiveFeedContainer>()!! }
    /**
     * Built through defaultViewModelProviderFactory below, because this fragment implements
     * HasDefaultViewModelProviderFactory.
     */
    private val viewModel by viewModels<LiveBizTopViewModel>()
    private var hostFocusView: HostFocusViewNew? = null
    private var userListView: HorizontalUserListRecyclerView? = null
    private var taiView: PRoomTaiView? = null
    private var popularityView: PopularityAnimView? = null
    private var profileGroupListener: WatchProfileGroupListener? = null
    private val cachedAuchors: Vector<AuchorBean> = Vector()
    /**
     * Rank messages whose version is not above this value are dropped. The starting value of -1000
     * lets the first message through unless its version is -1000 or lower.
     */
    @Volatile private var lastRankVersion = -1000L
    private val comparator by lazy { ListComparator() }
    /**
     * Never reassigned in this class, only cleared and refilled. The lock object used by the
     * synchronized blocks and the list reference handed to the adapter therefore stay the same
     * object.
     */
    private var audienceList: MutableList<AuchorBean> = ArrayList()
    /**
     * Replaced wholesale by ProomNamingCollector on every emission, and passed alongside
     * audienceList to each adapter.updateData call.
     */
    private var namingUsers: MutableList<NamingUser> = ArrayList()
    private var listOffset = 0
    /**
     * The offset event most recently given to applyListOffset, including null, so that
     * onRenderAreaChanged can apply the latest one again.
     */
    private var lastOffsetEvent: UserListOffsetEvent? = null

    private val liveWatch by lazy {
        BundleCompat.getParcelable(requireArguments(), KEY_LIVE_WATCH, LiveWatch::class.java)!!
    }
    /**
     * These three flags are evaluated once, on first read, so later changes in the listener's
     * answers are not seen. isMuted, by contrast, asks the listener each time it is read.
     */
    private val isProom by lazy { listener?.isProom() == true }
    private val isTaiHidden by lazy { listener?.isTaiDisabled() == true }
    private val isHostHidden by lazy { listener?.isHostFocusDisabled() == true }
    private val isMuted: Boolean get() = listener?.isMutedByListener() == true
    private val roomName by lazy { listener?.getRoomId() }
    private val feed by lazy { feedContainer.getLiveFeed() }
    private val auchor by lazy { feed?.author }
    private val screenLandLisenter by lazy { findInParents<ScreenLandLisenter>() }

    /**
     * On every layout change, reports the view's bounds in the coordinates of the listener's
     * parent view. An empty Rect is reported when there is no parent view.
     */
    private val userListLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val view = userListView ?: return@OnLayoutChangeListener
        val rect = computeTaiRect(view)
        listener?.onUserListLayoutChanged(rect)
    }

    private val popularityLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val view = popularityView ?: return@OnLayoutChangeListener
        val rect = computeTaiRect(view)
        listener?.onPopularityLayoutChanged(rect)
    }

    /**
     * The view model receives the LiveWatch from the arguments and the fragment host, so the
     * arguments must already be set when the view model is first created.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, LiveBizTopViewModel::class.java) {
            LiveBizTopViewModel(liveWatch, fragmentHost(this@LiveBizTopFragment))
        }

    /**
     * The isRegistered check prevents a second EventBus registration from throwing. Audience
     * pulling and naming observation start here, before any view exists, so naming updates at this
     * stage only reach audienceList and the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        viewModel.pullAudience()
        observeProomNaming()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.D8, container, false)
    }

    /**
     * Unregisters from EventBus and dismisses the fans-group dialog through the activity, then
     * releases the host and party-room bar views.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        FansGroupDialogFragment.dismiss(requireActivity())
        hostFocusView?.release()
        taiView?.release()
        taiView?.destroy()
        taiView?.setTag("")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ProomCollectEventBusBean?) {
        if (event == null) return
        onCollectChanged(event.isCollect)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FansGroupEventBus?) {
        if (event == null) return
        openFansGroupDialog(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AuchorChangeEvent?) {
        popularityView?.updatePersonNum(AuchorPool.getInstance().getPersonNum())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserListOffsetEvent?) {
        applyListOffset(event)
    }

    /**
     * Views are bound first, then the flows that update them are collected. The feed's collected
     * flag sets the initial bar and list anchoring, with null counting as not collected.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHostFocus(view)
        initTaiView(view)
        initAudienceList(view)
        initPopularity(view)
        initLandFlow()
        observeFollowMap(viewLifecycleOwner.lifecycleScope)
        onCollectChanged(feed?.collected == true)
        observeRenderAreaState()
    }

    // Looks for T among the parent fragments first, then falls back to the host activity
    private inline fun <reified T> findInParents(): T? {
        // Stops at the first ancestor that is a T, so the nearest parent wins. The activity is
        // tried only when no parent matches.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is T) {
            parent = parent.parentFragment
        }
        return parent as? T ?: activity as? T
    }

    /**
     * In party rooms the host card is hidden and left unconfigured. Otherwise it gets a 70dp name
     * width and the feed, and its taps go to profileGroupListener. Club info loads asynchronously
     * and is bound whenever the callback runs.
     */
    private fun initHostFocus(view: View) {
        hostFocusView = view.findViewById(R.id.Yl)
        if (isProom) {
            hostFocusView?.gone()
        } else {
            hostFocusView?.visible()
            hostFocusView?.setNameMaxWidth(DisplayUtils.dip2px(70f))
            hostFocusView?.setFeed(feed)
            hostFocusView?.refreshFollowButton(true)
            hostFocusView?.setClickListener(object : HostFocusViewNew.OnHostFocusClickListener {
                override fun onFollowClicked() {}
                override fun onHostInfoClicked() {
                    MiniCardEvent.setSource("主播")
                    profileGroupListener?.onHostFocusClick(auchor, null)
                }

                override fun onActionClicked() {
                    // An empty string is passed when the author or its uid is missing.
                    profileGroupListener?.onFollowClick(auchor?.uid ?: "")
                }
            })
            FansGroupManager.getInstance().loadClubInfo(auchor?.uid) { clubBean ->
                hostFocusView?.bindClubState(auchor, clubBean)
            }
        }
    }

    /**
     * Active only when some parent implements ScreenLandLisenter; each landscape-state emission
     * pushes the current data to the adapter again.
     */
    private fun initLandFlow() {
        val listener = screenLandLisenter ?: return
        repeatOnResumed(Lifecycle.State.RESUMED) {
            with(listener) {
                collectLandFlow()
            }
        }
    }

    private fun initPopularity(view: View) {
        popularityView = view.findViewById(R.id.qK)
        // The counter starts from the feed's heat values, with 0 when the feed or a value is
        // missing.
        popularityView?.updateHeat(feed?.current_heat ?: 0L, feed?.highest_heat ?: 0L)
        popularityView?.addOnLayoutChangeListener(popularityLayoutListener)
        // The click forwards the heat values shown on the counter itself, not the feed's values,
        // along with a fixed maiXuListCap of 10.
        popularityView?.setOnClickListener {
            val currentHeat = popularityView?.currentHeat ?: 0L
            val highestHeat = popularityView?.highestHeat ?: 0L
            profileGroupListener?.onPopularityPressed(10, isProom, currentHeat, highestHeat)
        }
        // A later emission from the user-count flow sets this visibility again, replacing the GONE
        // set here.
        if (isHostHidden) {
            popularityView?.visibility = View.GONE
        }
        observeUserCount()
        observeUserList()
    }

    private fun observeUserList() {
        // Collection runs while the lifecycle is at least CREATED; the listener's flow is fetched
        // again on each restart, and collection is skipped when no listener exists.
        repeatOnResumed(Lifecycle.State.CREATED) {
            val stateFlow = listener?.getUserListFlow() ?: return@repeatOnResumed
            with(stateFlow) {
                collect(UserListCollector())
            }
        }
    }

    private inner class UserListCollector() : FlowCollector<H5UiControl> {
        override suspend fun emit(value: H5UiControl) {
            // The list is shown when the userList flag is false or null and hidden when it is
            // true. This replaces any muted or hidden visibility set in initAudienceList.
            val hasUserList = value.userList == true
            userListView?.visibility = if (!hasUserList) View.VISIBLE else View.GONE
        }
    }

    private fun observeUserCount() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            val stateFlow = listener?.getUserCountFlow() ?: return@repeatOnResumed
            with(stateFlow) {
                collect(UserCountCollector())
            }
        }
    }

    private inner class UserCountCollector() : FlowCollector<H5UiControl> {
        override suspend fun emit(value: H5UiControl) {
            // Same rule for the counter: visible unless userCount is true, with null treated as
            // false.
            val hasUserCount = value.userCount == true
            popularityView?.visibility = if (!hasUserCount) View.VISIBLE else View.GONE
        }
    }

    private fun observeRenderAreaState() {
        // Every render-area value, whatever its type, triggers onRenderAreaChanged.
        repeatOnResumed(Lifecycle.State.CREATED) {
            val renderAreaHolder = renderHolder ?: return@repeatOnResumed
            with(renderAreaHolder.renderAreaState) {
                collect(RenderAreaCollector())
            }
        }
    }

    /**
     * Started only from initTaiView, that is, only in party rooms where the host is not hidden.
     */
    private fun observeProomStation() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            val stateFlow = listener?.getProomStationFlow() ?: return@repeatOnResumed
            with(stateFlow) {
                collect(StationStateCollector())
            }
        }
    }

    private fun observeProomNaming() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            val stateFlow = listener?.getProomNamingFlow() ?: return@repeatOnResumed
            with(stateFlow) {
                collect(ProomNamingCollector())
            }
        }
    }

    /**
     * Uses the view's lifecycle scope passed in by the caller and restarts on each RESUMED; it
     * does nothing without a FollowManager.
     */
    private fun observeFollowMap(lifecycleScope: LifecycleCoroutineScope) =
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            val fm = followManager ?: return@repeatOnLifecycle
            with(fm) {
                collectFollowMap()
            }
        }
    }

    private fun initAudienceList(view: View) {
        // The data observer recomputes the list's start margin after every adapter change, using
        // this dimension as the base margin.
        val audienceListMargin = resources.getDimensionPixelOffset(R.dimen.o0)
        val dataObserver = SimpleChangeObserver {
            updateAudienceMargin(audienceListMargin)
        }
        userListView = view.findViewById(R.id.qa0)
        adapter.setAvatarScene(DynamicAvatarScene.SHOW_MIC_QUEUE)
        adapter.registerAdapterDataObserver(dataObserver)
        userListView?.adapter = adapter
        userListView?.setItemViewCacheSize(0)
        userListView?.addOnLayoutChangeListener(userListLayoutListener)
        // INVISIBLE keeps the list's space when muted, while the hidden-host rule that follows
        // overrides it with GONE.
        userListView?.visibility = if (isMuted) View.INVISIBLE else View.VISIBLE
        if (isHostHidden) {
            userListView?.visibility = View.GONE
        }
        // The two loaders run as sibling coroutines so that both flows are collected at once. Both
        // rewrite audienceList, so the latest emission from either one decides what is shown.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.loadAudienceList()
            }
            launch {
                viewModel.loadAudienceCount()
            }
        }
        // The tapped item's tag must hold an AuchorBean; items without one are ignored. The
        // mini-card source tag is set before the card opens.
        adapter.setClickListener(View.OnClickListener { view ->
            (view.tag as? AuchorBean)?.also {
                MiniCardEvent.setSource("麦序")
                openUserCard(it.uid, it.display_uid, it.getVerifiedName(), "", it, false)
            }
        })
    }

    private fun sortAudience() {
        // Sorts in place with ListComparator, keeping the same list object that the adapter holds.
        Collections.sort(audienceList, comparator)
    }

    /**
     * Skipped when there is no popularity view or once applyListOffset has set a custom offset.
     * When the adapter has no visible items, the list is shifted by its own width minus the avatar
     * row width, plus 10 when not in full screen. For example, base 12, width 300 and row width
     * 200 give 12 + 100 + 10 = 122; in full screen the margin stays 12. requestLayout runs only
     * when the value changes.
     */
    private fun updateAudienceMargin(marginStart: Int) {
        if (popularityView == null) {
            return
        }
        val listView = userListView
        if (listView == null || listView.hasCustomOffset) {
            return
        }
        val layoutParams = listView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            var leftMargin = marginStart
            if (!adapter.hasVisibleItems()) {
                val fullScreen = isRoomAreaFullScreen
                val vw = if (fullScreen) 0 else (userListView?.width ?: 0) - adapter.avatarRowWidth
                leftMargin = marginStart + vw + if (!fullScreen) 10 else 0
            }
            if (leftMargin != layoutParams.marginStart) {
                layoutParams.marginStart = leftMargin
                layoutParams.setMargins(leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
                userListView?.requestLayout()
            }
        }
    }

    /**
     * True only when the render area is a RoomRenderArea in landscape; no holder or any other area
     * type gives false.
     */
    private val isRoomAreaFullScreen: Boolean
        get() {
            val area = renderHolder?.renderAreaState?.value as? RoomRenderArea ?: return false
            return area.isLandscape
        }

    /**
     * The left edge of the adjusted room area, or 0 when the current area is not a RoomRenderArea.
     */
    private val roomAreaLeft: Int
        get() {
            val area = renderHolder?.renderAreaState?.value as? RoomRenderArea ?: return 0
            return area.adjustedRect.left
        }

    /**
     * Uses requireContext, so the adapter's first access must happen while the fragment is
     * attached.
     */
    private fun createUserListAdapter(): UserListAdapter {
        return UserListAdapter(requireContext())
    }

    /**
     * The bar is built only in party rooms with the host not hidden. Its first visibility comes
     * from the station flow's current value, and later changes arrive through observeProomStation.
     * Hidden mode saves the last party-room info and makes the bar INVISIBLE.
     */
    private fun initTaiView(view: View) {
        taiView = view.findViewById(R.id.UL)
        if (!isProom || isHostHidden) {
            taiView?.gone()
        } else {
            val stationState = listener?.getProomStationFlow()?.value
            if (stationState == true) {
                taiView?.gone()
            } else {
                taiView?.visible()
            }
            if (isTaiHidden) {
                saveLastPartyRoomInfo(listener?.getUid())
                taiView?.setHiddenMode(true)
                taiView?.visibility = View.INVISIBLE
            } else {
                taiView?.setHiddenMode(false)
            }
            taiView?.setTag("")
            taiView?.setCollectVisible(false)
            observeProomStation()
            // Branches on the clicked view's id. The collect action needs a room id and a feed not
            // already collected; the other id opens the fans-group dialog with its empty-list
            // toast.
            taiView?.setOnClickListener { view ->
                if (view.id == R.id.wL) {
                    if (roomName.isNullOrEmpty()) return@setOnClickListener
                    feed?.also {
                        if (it.collected) return@setOnClickListener
                    }
                    collectRoom(roomName ?: "")
                } else if (view.id == R.id.ip) {
                    openFansGroupDialog(true)
                }
            }
        }
    }

    /**
     * Returns early for a missing, finishing or destroyed activity and sends logged-out users to
     * login. It asks the listener for the party-room state each time, not the cached isProom.
     * Outside party rooms it routes to the follow action instead of showing a dialog.
     */
    private fun openFansGroupDialog(showNoFansGroupToast: Boolean = true) {
        val act = activity
        if (act == null || act.isFinishing || act.isDestroyed) {
            return
        }
        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(act)
            return
        }
        if (listener?.isProom() == true) {
            val proomUsers = listener?.getProomUsers() ?: emptyList()
            if (proomUsers.isNullOrEmpty()) {
                if (showNoFansGroupToast) {
                    ToastUtils.showShort(StringUtils.getString(R.string.mh))
                }
                return
            }
            ProomFansGroupDialogFragment.show(childFragmentManager, proomUsers, this)
            taiView?.onFansGroupOpened()
        } else {
            profileGroupListener?.onFollowClick(auchor?.uid ?: "")
        }
    }

    /*----------------- public fun ------------------*/
    fun sendAudienceList() {
        // Passes audienceList itself, not a copy, so the receiver sees later changes to it.
        listener?.sendUserList(audienceList)
    }

    fun updateIncome(income: Long) {
        hostFocusView?.setInfoText(income.toString())
    }

    /**
     * Ignores null users, users already in the list by equals, and guests (isYouke). Once the list
     * holds more than 100 users, robots are skipped too; for example, at 101 users a robot's join
     * changes nothing. An accepted join marks the matching naming user as in the room, then the
     * list is re-sorted and pushed.
     */
    fun onUserJoin(chatBean: ChatJoinQuit) {
        val auchorBean = chatBean.getAuchorBean()
        synchronized(audienceList) {
            if (auchorBean != null && !audienceList.contains(auchorBean) && !auchorBean.isYouke) {
                if (audienceList.size > 100) {
                    if (!Robot.isRobot(auchorBean.getUid())) {
                        adapter.getNamingUserList()?.also { namingUserList ->
                            val index = namingUserList.indexOfFirst { it.equals(auchorBean) }
                            if (index != -1) {
                                namingUserList[index].in_room = true
                            }
                        }
                        audienceList.add(auchorBean)
                        sortAudience()
                        adapter.updateData(audienceList, namingUsers)
                    }
                } else {
                    adapter.getNamingUserList()?.also { namingUserList ->
                        val index = namingUserList.indexOfFirst { it.equals(auchorBean) }
                        if (index != -1) {
                            namingUserList[index].in_room = true
                        }
                    }
                    audienceList.add(auchorBean)
                    sortAudience()
                    adapter.updateData(audienceList, namingUsers)
                }
            }
        }
    }

    /**
     * Acts only on a user already in the list: its naming entry is marked out of the room and the
     * user is removed. Removal keeps the existing order, so no re-sort happens.
     */
    fun onUserQuit(chatBean: ChatJoinQuit) {
        val auchorBean = chatBean.getAuchorBean()
        synchronized(audienceList) {
            if (auchorBean != null && audienceList.contains(auchorBean)) {
                adapter.getNamingUserList()?.also { namingUserList ->
                    val index = namingUserList.indexOfFirst { it.equals(auchorBean) }
                    if (index != -1) {
                        namingUserList[index].in_room = false
                    }
                }
                audienceList.remove(auchorBean)
                adapter.updateData(audienceList, namingUsers)
            }
        }
    }

    fun onChatMessage(chatBean: BaseChat) {
        // Each type number also requires the matching message class; a message of the wrong class
        // is ignored.
        when (chatBean.type) {
            250 -> if (chatBean is ChatKnightGroupBusBean) {
                if (chatBean.display) {
                    // Knight data is shown from the message when display is set, otherwise it is
                    // cleared.
                    adapter.updateKnightData(true, chatBean as KnightGroupBusBeanGetter)
                } else {
                    adapter.updateKnightData(false, null)
                }
            }

            282 -> if (chatBean is ChatUpdataRank) {
                val version = chatBean.version
                // The return leaves the whole method for stale versions. With lastRankVersion 5,
                // version 5 is dropped and version 6 is applied. Uids are compared as strings,
                // with the message uid turned into a string first.
                if (lastRankVersion >= version) {
                    return
                }
                lastRankVersion = version
                for (node in audienceList) {
                    if (node.uid == "" + chatBean.uid) {
                        node.contribute_score = chatBean.contribute_score
                        node.rank = chatBean.rank
                    }
                }
                sortAudience()
                adapter.updateData(audienceList, namingUsers)
            }

            290 -> if (chatBean is ChatUpdateHeat) {
                popularityView?.updateHeat(chatBean.current_heat, chatBean.highest_heat)
                profileGroupListener?.onHeatUpdated(chatBean.current_heat, chatBean.highest_heat)
            }

            279 -> if (chatBean is ChatFollowMsg) {
                // A followed message marks the card as followed, then the button always refreshes
                // from the card's own state.
                if (chatBean.isFollowed()) {
                    hostFocusView?.markFollowed()
                }
                hostFocusView?.let { it.updateFollowState(it.isFollowed()) }
            }

            // In party rooms the bar refreshes; otherwise the host card starts its guide clock.
            280 -> if (isProom) {
                refreshTai()
            } else {
                hostFocusView?.startGuideClock()
            }

            355 -> if (chatBean is ChatEmperorDragonBegin) {
                adapter.updateEmperorDragon(true, chatBean.usersImg)
            }

            356 -> if (chatBean is ChatEmperorDragonEnd) {
                adapter.updateEmperorDragon(false, null)
            }
        }
    }

    fun setProfileGroupListener(profileGroupListener: WatchProfileGroupListener) {
        this.profileGroupListener = profileGroupListener
    }

    fun clickPopularity() {
        popularityView?.performClick()
    }

    fun updateProomInfo(proomInfo: PRoomBean) {
        taiView?.setProomInfo(proomInfo)
    }

    /**
     * The event is stored before the null check, so null also clears what onRenderAreaChanged will
     * apply again. Offsets are converted to pixels by DyUtils.toPx, and in a full-screen room area
     * the area's left edge is added. Setting hasCustomOffset stops updateAudienceMargin from
     * moving the list afterwards. If the rule removal throws, the margins are still set but the
     * flag is not.
     */
    fun applyListOffset(event: UserListOffsetEvent?) {
        lastOffsetEvent = event
        if (event == null) {
            return
        }
        try {
            var marginStart = DyUtils.toPx(event.offsetX())
            if (isRoomAreaFullScreen) {
                marginStart += roomAreaLeft
            }
            val top = DyUtils.toPx(event.offsetY())
            try {
                val param = userListView?.layoutParams as RelativeLayout.LayoutParams?
                param?.removeRule(RelativeLayout.RIGHT_OF)
                param?.setMargins(marginStart, top, 0, 0)
                param?.marginStart = marginStart
                userListView?.layoutParams = param
                userListView?.hasCustomOffset = true
            } catch (e: Exception) {
                e.printStackTrace()
                val param = userListView?.layoutParams as RelativeLayout.LayoutParams?
                param?.setMargins(marginStart, top, 0, 0)
                userListView?.layoutParams = param
            }
            // Drops vertical centering of the list and aligns the counter's top and bottom with
            // the list. Half the top offset goes on each side as padding; a 20px top gives 10px
            // above and below.
            var param = userListView?.layoutParams as RelativeLayout.LayoutParams?
            param?.removeRule(RelativeLayout.CENTER_VERTICAL)
            userListView?.layoutParams = param
            param = popularityView?.layoutParams as? RelativeLayout.LayoutParams
            param?.addRule(RelativeLayout.ALIGN_TOP, R.id.qa0)
            param?.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qa0)
            popularityView?.setPadding(0, top / 2, 0, top / 2)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * In party rooms the raw, possibly null values go to the listener. Otherwise a uid equal to
     * the feed's author id opens the host profile with the feed location, and any other uid opens
     * an audience profile. Null strings become empty strings.
     */
    fun openUserCard(
        uid: String?, displayuid: String?, username: String?,
        livingJumpId: String?, mUserBean: AuchorBean?, showTag: Boolean
    ) {
        if (isProom) {
            listener?.openProfile(uid, displayuid, username, livingJumpId, mUserBean, showTag)
            return
        }
        val isLive = uid != null && uid == feed?.getAuthorId()
        if (isLive) {
            profileGroupListener?.openUserProfile(
                uid ?: "",
                displayuid ?: "",
                username ?: "",
                mUserBean,
                livingJumpId ?: "",
                isLive,
                feed?.location ?: ""
            )
        } else {
            profileGroupListener?.openAudienceProfile(
                uid ?: "",
                displayuid ?: "",
                username ?: "",
                mUserBean,
                livingJumpId ?: ""
            )
        }
    }

    /**
     * Dismisses the fans-group dialog held by the child fragment manager, then tells the listener.
     */
    override fun showTaskGiftDialog(authorUid: String?) {
        FansGroupDialogFragment.dismiss(childFragmentManager)
        listener?.onFansGroupShown()
    }

    override fun onAuchorSelected(auchorUid: String?) {
        // Null or empty uids are ignored.
        if (TextUtils.isEmpty(auchorUid)) {
            return
        }
        listener?.onAuchorTapped(auchorUid)
    }

    fun updateProomName(prname: String?) {
        taiView?.setRoomName(prname)
    }

    /*----------------- private fun ------------------*/
    private fun computeTaiRect(view: View): Rect {
        return listener?.getParentView()?.let { parent ->
            val rect = Rect()
            view.getDrawingRect(rect)
            (parent as ViewGroup).offsetDescendantRectToMyCoords(view, rect)
            rect
        } ?: Rect()
    }

    /**
     * The full adapter refresh waits 500ms on the fragment's lifecycle scope, while the stored
     * offset is applied again at once.
     */
    private fun onRenderAreaChanged() {
        lifecycleScope.launch {
            delay(500L)
            adapter.notifyDataSetChanged()
        }
        applyListOffset(lastOffsetEvent)
    }

    /**
     * Requires login, or defers to the listener. The uid is read before the request and used as
     * the bar's tag afterwards.
     */
    private fun collectRoom(prid: String) {
        if (!UserUtilsLite.isUserLogin()) {
            listener?.onNotLoggedIn()
            return
        }
        val uid = listener?.getUid()
        ProomCollectRequest.collect(prid, object : ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(baseBean: BaseBean?) {}

            // Error number 1099 gets its own toast, tags the bar with the uid, hides the collect
            // button and broadcasts the room as collected. Other failures show nothing.
            override fun onFailure(error: HttpError, errno: Int, message: String, baseBean: BaseBean?) {
                if (errno == 1099) {
                    ToastUtils.showToast(BaseApplication.getContext(), com.bralefen.im.R.string.a)
                    taiView?.setTag(uid)
                    taiView?.setCollectVisible(false)
                    val user = RecommendUser()
                    user.prid = prid
                    user.isCollect = true
                    EventBusManager.getInstance().getEventBus().post(user)
                    return
                }
            }

            override fun onResponse(baseBean: BaseBean?) {
                // errno 0 counts as success: toast, bar marked collected and tagged with the uid,
                // and a RecommendUser broadcast with the room id and isCollect true.
                if (baseBean?.errno == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), com.bralefen.im.R.string.b)
                    taiView?.onCollected()
                    taiView?.setTag(uid)
                    val user = RecommendUser()
                    user.prid = prid
                    user.isCollect = true
                    EventBusManager.getInstance().getEventBus().post(user)
                    return
                }
            }
        })
    }

    private fun refreshTai() {
        taiView?.refresh()
    }

    private fun isCurrentRoom(roomId: String): Boolean {
        return TextUtils.equals(roomId, feed?.relateid)
    }

    /**
     * Acts only in party rooms and only once userListView exists. Both branches re-anchor the list
     * after the bar by removing the END_OF rule before adding it again. Not collected shows the
     * collect button and, unless host focus is disabled, tags the bar with the uid. Collected
     * clears the tag and hides the button.
     */
    private fun onCollectChanged(isCollect: Boolean) {
        if (!isProom) {
            return
        }
        val uid = listener?.getUid()
        if (!isCollect) {
            if (userListView != null) {
                taiView?.setCollectVisible(true)
                taiView?.tag = ""
                val params = userListView?.layoutParams as RelativeLayout.LayoutParams?
                params?.removeRule(RelativeLayout.END_OF)
                params?.addRule(RelativeLayout.END_OF, R.id.UL)
                userListView?.layoutParams = params
                if (listener?.isHostFocusDisabled() != true) {
                    val tag = taiView?.tag as String
                    if (TextUtils.isEmpty(tag) || uid != tag) {
                        taiView?.tag = uid
                    }
                }
            }
            return
        }
        if (userListView != null) {
            taiView?.tag = ""
            taiView?.setCollectVisible(false)
            val params = userListView?.layoutParams as RelativeLayout.LayoutParams?
            params?.removeRule(RelativeLayout.END_OF)
            params?.addRule(RelativeLayout.END_OF, R.id.UL)
            userListView?.layoutParams = params
        }
    }

    fun clearHostFocus() {
        hostFocusView?.reset()
    }

    fun refreshHostFocus() {
        hostFocusView?.resetState()
        hostFocusView?.refreshFollowButton(true)
    }

    /*------------- Creator ------------*/
    private inner class StationStateCollector() : FlowCollector<Boolean> {
        /**
         * A true value hides the party-room bar and false shows it.
         */
        override suspend fun emit(value: Boolean) {
            if (value) {
                taiView?.gone()
            } else {
                taiView?.visible()
            }
        }
    }

    private inner class ProomNamingCollector() : FlowCollector<ProomNaming?> {
        /**
         * namingUsers becomes a copy of the value's users, or an empty list when the value or its
         * users are null. Every entry is reset to out of the room, then marked in when an audience
         * member has the same uid. The adapter is updated only for a non-empty list, so an empty
         * naming list leaves the adapter as it is until the next update.
         */
        override suspend fun emit(value: ProomNaming?) {
            namingUsers = value?.users?.toMutableList() ?: mutableListOf()
            val users = namingUsers
            if (users.isNotEmpty()) {
                users.forEach { it.in_room = false }
                for (index in audienceList.indices) {
                    val uid = audienceList[index]
                    val namingUser = users.firstOrNull { it.user?.uid == uid.uid } ?: continue
                    namingUser.in_room = true
                }
                adapter.updateData(audienceList, users)
            }
        }
    }

    private suspend fun ScreenLandLisenter.collectLandFlow() {
        // The emitted landscape state is ignored; any emission pushes the current data to the
        // adapter again.
        getScreenLandState().collect {
            adapter.updateData(audienceList, namingUsers)
        }
    }

    private suspend fun FollowManager.collectFollowMap() {
        // Follows the follow state of the listener's anchor uid, skipping null values. There is no
        // collection when no flow is returned.
        getFollowStateByUid(listener?.getAuchorUid())?.collect {
            it ?: return@collect
            hostFocusView?.updateFollowState(it)
        }
    }

    /** Each polled audience list replaces the shown one. */
    private suspend fun LiveBizTopViewModel.loadAudienceList() {
        getAudiencesFlow().collect {
            // The list is refilled under its lock, while the adapter is updated after the lock is
            // released.
            synchronized(audienceList) {
                audienceList.clear()
                audienceList.addAll(it)
            }
            adapter.updateData(audienceList, namingUsers)
        }
    }

    /**
     * A polled answer with a knight group: its audience (guests and repeats left out, sorted).
     * The answer's group tells only whether it is shown, so it can hide the knight pendant; the
     * pendant's content comes with the group's chat message (onChatMessage, type 250).
     */
    private suspend fun LiveBizTopViewModel.loadAudienceCount() {
        getKnightGroupFlow().collect {
            it ?: return@collect
            synchronized(audienceList) {
                audienceList.clear()
                it.audiences?.forEach { audience ->
                    if (!audience.isYouke && !audienceList.contains(audience)) {
                        audienceList.add(audience)
                    }
                }
                sortAudience()
            }
            adapter.updateData(audienceList, namingUsers)
            if (it.knightGroupBusBean?.display != true) {
                adapter.updateKnightData(false, null)
            }
        }
    }

    private inner class RenderAreaCollector() : FlowCollector<RenderArea> {
        /**
         * The emitted area is ignored here; onRenderAreaChanged reads the current state itself
         * where needed.
         */
        override suspend fun emit(value: RenderArea) {
            onRenderAreaChanged()
        }
    }

    /**
     * Resets the party-room bar when the callback fires.
     */
    override fun onTaiReset() {
        taiView?.reset()
    }
}
