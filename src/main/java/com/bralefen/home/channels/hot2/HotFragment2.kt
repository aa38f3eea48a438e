/*
 * Hosts one feed page. onCreate adds a live-window child fragment and a staggered feed child
 * fragment, reusing restored copies. onViewCreated binds the urgent-activity, banner, floating and
 * tips views, then shows either a child-mode layout or a cloud-control block. Visibility is
 * tracked with visibleToUser, resumed and stopped. A MainAutoRefreshInfo event reloads the feed at
 * once only while resumed and not stopped; otherwise it sets pendingRefresh, which markResumed
 * later flushes. A new-user tips view is shown from preferences or an EventBus event and hidden by
 * message 1001 on a WeakHandler when the stored expiry time passes.
 */
package com.bralefen.home.channels.hot2

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.event.SwitchAccountEvent
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.childmode.ChildModeChange
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.childmode.ChildModeState
import com.bralefen.cloudcontrol.info.CloudControlState
import com.bralefen.cloudcontrolblock.manager.CloudControlBlockManager
import com.bralefen.cloudcontrolblock.view.CloudControlBlockView
import com.bralefen.home.R
import com.bralefen.home.autorefresh.MainAutoRefreshInfo
import com.bralefen.home.bean.HomeFloatingBean
import com.bralefen.home.channels.hot.ChildModelService
import com.bralefen.home.channels.hot.HotBottomBannerBean
import com.bralefen.home.channels.hot.HotBottomBannerReceiveListener
import com.bralefen.home.channels.hot.InjectHelper
import com.bralefen.home.channels.hot.PushUrgentBean
import com.bralefen.home.channels.hot.RedPackVisibilityLiveData
import com.bralefen.home.channels.hot.UrgentActivityReceiveListener
import com.bralefen.home.channels.hot.UserService
import com.bralefen.home.channels.hot.livewindow.LiveWindowFragment
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.home.manager.FloatingDataManager
import com.bralefen.home.manager.HomeFloatingManager
import com.bralefen.home.newuser.info.EventShowNewUserTips
import com.bralefen.home.newuser.view.NewUserTipsView
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.push.bean.PushNewUserWatchLiveBean
import com.bralefen.snackbar.SnackBarBaseFragmentActivity
import com.bralefen.staggeredfeed.toFeedCategory
import com.bralefen.staggeredfeed.sub.FragmentShowListener
import com.bralefen.staggeredfeed.sub.feed2.SubStaggeredFeedFragment2
import com.bralefen.utils.StringUtilsLite

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 热门频道
 */
class HotFragment2 : BaseFragment(),
    TabFragListener,
    UrgentActivityReceiveListener,
    HotBottomBannerReceiveListener,
    WeakHandler.IHandler,
    FragmentShowListener {

    /**
     * These flags live in the companion, so they are shared by every instance and keep their
     * values across recreation of the fragment within the process. isNewUserTipVisible is the
     * read-only view of the tips flag that the feed scroll listener checks.
     */
    companion object {
        private var newUserTipVisible = false
        /**
         * Set only from ChildModeState events, where state 1 means enabled.
         */
        private var childModeEnabled = false

        val isNewUserTipVisible: Boolean
        get() {
            return newUserTipVisible
        }

        @JvmStatic
        fun newInstance(bundle: Bundle, rvPadding: Int, hasSecondFloor: Boolean): HotFragment2 {
            return HotFragment2().apply {
                bundle.putInt("KEY_HOT_RV_PADDING", rvPadding)
                bundle.putBoolean("KEY_HAS_SECOND_FLOOR", hasSecondFloor)
                arguments = bundle
            }
        }
    }

    private var tag = "HotFragment"
    /**
     * True between tab selection or unhide and the matching hide; onResume only counts as resumed
     * while this is set.
     */
    private var visibleToUser = false
    private var resumed = false
    private var stopped = false
    /**
     * Set when an auto-refresh event arrives while the page is not resumed or is stopped;
     * markResumed consumes it.
     */
    private var pendingRefresh: Boolean = false
    /**
     * Posts to the main looper and dispatches to handleMessage; only message 1001, the tips
     * expiry, is handled.
     */
    private var handler = WeakHandler(this, Looper.getMainLooper())
    private var floatingLayout: RelativeLayout? = null
    /**
     * Both are assigned through setHotInterface and setHotCallback during
     * InjectHelper.injectFragment2 in onAttach, and setupChildModeView reads them, so the view
     * must not be built before attachment.
     */
    lateinit var childModelService: ChildModelService
    lateinit var userService: UserService

    private var bannerContainer: ViewGroup? = null
    private var liveWindowFragment: LiveWindowFragment? = null

    var newUserTipsView: NewUserTipsView? = null
        private set
    private var cloudControlBlockView: CloudControlBlockView? = null
    private var feedFragment: SubStaggeredFeedFragment2? = null

    /**
     * The callback forwards each red-packet visibility change to updateRedPacketStatus, which also
     * checks the lifecycle state.
     */
    private val pushUrgentManager: PushUrgentManager = PushUrgentManager {
        updateRedPacketStatus(it)
    }
    private val bottomBannerManager: HotBottomBannerManager = HotBottomBannerManager()

    /** The services this page asks (InjectHelper.injectFragment2): the signed-in user... */
    fun setHotInterface(hotInterface: com.bralefen.home.channels.hot.HotInterface) {
        userService = hotInterface
    }

    /** ...and the child mode. */
    fun setHotCallback(hotCallback: com.bralefen.home.channels.hot.HotInterface) {
        childModelService = hotCallback
    }

    /**
     * Read once from the arguments; the non-null assertion throws if "category" is absent. The
     * later category?. calls therefore always see a value.
     */
    private val category by lazy {
        BundleCompat.getParcelable(requireArguments(), "category", HjFeedCategoryItemSub::class.java)!!
    }

    private val rvPadding: Int by lazy {
        requireArguments().getInt("KEY_HOT_RV_PADDING", 0)
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so the services exist before any later lifecycle
        // step uses them.
        InjectHelper.injectFragment2(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Trace.beginSection("HotCreate")
        super.onCreate(savedInstanceState)

        val mainTabName = category?.name

        // The two margins are switched by RedPackVisibilityLiveData: a visible red pack lifts the
        // banner higher. Before onViewCreated, bannerContainer is null and the safe calls skip the
        // update.
        val fullModeEffectHeight = resources.getDimension(R.dimen.hot_banner_bottom_margin_with_red_pack)
        val fullModeNoEffectHeight = resources.getDimension(R.dimen.hot_banner_bottom_margin)
        RedPackVisibilityLiveData.observer(this) { show ->
            val params = (bannerContainer?.layoutParams as? ViewGroup.MarginLayoutParams)
            params?.let { param ->
                param.bottomMargin =
                    (if (show) fullModeEffectHeight else fullModeNoEffectHeight).toInt()
                bannerContainer?.requestLayout()
            }
        }


        // Looking the child up first means that after recreation the restored LiveWindowFragment
        // is reused instead of a second one being added. The commit is asynchronous.
        liveWindowFragment =
            childFragmentManager.findFragmentById(R.id.live_window_container) as? LiveWindowFragment
        if (liveWindowFragment == null) {
            val liveWindowFragment = LiveWindowFragment.newInstance()
            childFragmentManager.beginTransaction().add(
                R.id.live_window_container, liveWindowFragment, "LiveWindowFragment"
            ).commit()
            this.liveWindowFragment = liveWindowFragment
        }

        // Same reuse rule for the feed. rank_name falls back to "live" when the category has none;
        // both the positional and the named rank argument use that value.
        var browserfragment = childFragmentManager.findFragmentById(R.id.feed_container)
        feedFragment = browserfragment as? SubStaggeredFeedFragment2
        if (feedFragment == null) {
            val rank_name = category?.rank_name ?: "live"
            feedFragment = SubStaggeredFeedFragment2.newInstance(
                mainTabName, "",
                rank_name,
                mainTabName ?: "", category.toFeedCategory(),
                0,
                rankName = category?.rank_name ?: "live"
            )

            childFragmentManager.beginTransaction()
                .add(
                    R.id.feed_container,
                    feedFragment!!,
                    "StaggeredFeedFragment"
                )
                .commit()
        }

        // The check guards against registering the same subscriber twice, which EventBus rejects
        // with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        Trace.endSection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Trace.beginSection("HotCreateView")
        // The listeners are added for each view and removed in onDestroyView, so every view
        // creation is paired with one removal.
        InjectHelper.hotInterface?.addUrgentActivityListener(this)
        InjectHelper.hotInterface?.addBottomBannerListener(this)
        val view = inflater.inflate(R.layout.fragment_hot2, container, false)
        Trace.endSection()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Trace.beginSection("HotViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // 初始化view
        initView(view)
        // 初始化child mode 相关
        setupChildModeView(view)

        // 新用户引导
        setupNewUserTips(view)
        Trace.endSection()
    }

    /**
     * Runs once per view. The floating view is drawn here only if floating data already exists;
     * later data arrives through the HomeFloatingBean event.
     */
    fun initView(view: View) {
        pushUrgentManager.bindViews(view)
        bottomBannerManager.bindViews(view)
        newUserTipsView = view.findViewById(R.id.new_user_tips)
        floatingLayout = view.findViewById(R.id.floating_layout)
        floatingLayout?.let { layout ->
            val floatInfo = FloatingDataManager.getInstance().floatingInfo
            if (floatInfo != null) {
                HomeFloatingManager.getInstance().updateFloatingView(layout, floatInfo)
            }
        }
        bannerContainer = view.findViewById(R.id.banner_container)
        cloudControlBlockView = view.findViewById(R.id.cloud_control_block)

        applyRvPadding(view.findViewById<View>(R.id.feed_container))
    }

    /**
     * The value passed to newInstance as rvPadding becomes the feed container's bottom margin, for
     * example 120 gives bottomMargin 120 px. Nothing changes if the container's layout params are
     * not MarginLayoutParams.
     */
    private fun applyRvPadding(view: View) {
        val padding = requireArguments().getInt("KEY_HOT_RV_PADDING", 0)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = padding
        }
    }

    /**
     * In child mode the stub is inflated with window-inset padding. A signed-in user also gets the
     * uid line, an exit button and a child-mode feed; a signed-out user sees only the inflated
     * layout. Outside child mode the cloud-control block is shown instead.
     */
    private fun setupChildModeView(root: View) {
        val isChildModel = childModelService.isChildModel()
        if (isChildModel) {
            val childModeView = root.findViewById<ViewStub>(R.id.child_mode_stub).inflate()
            ViewCompat.setOnApplyWindowInsetsListener(childModeView, PaddingWindowInsets())
            ViewCompat.requestApplyInsets(childModeView)
            if (userService.isLogin()) {
                // A null or empty display uid falls back to the plain uid.
                val uid = userService.getDisplayUid()?.takeIf {
                    it.isNotEmpty()
                } ?: userService.getUid()
                root.findViewById<TextView>(R.id.child_mode_uid).text =
                    StringUtilsLite.getString(com.bralefen.utils.R.string.child_mode_uid_format, uid)
                // Tapping exit asks ChildModeDialogHelper to apply ChildModeChange(false, false)
                // from the hosting activity.
                root.findViewById<View>(R.id.child_mode_exit).setOnClickListener {
                    ChildModeDialogHelper.with(
                        requireActivity()
                    ).changeChildMode(
                        ChildModeChange(
                            false,
                            false
                        )
                    )
                }

                // Added once to childFragmentManager under the tag "HotFragment"; a restored
                // copy is reused.
                if (childFragmentManager.findFragmentByTag("HotFragment") == null) {
                    val transaction = childFragmentManager.beginTransaction()
                    val fragment =
                        ExploreClassifyFeedFragment.newInstance(HjFeedCategoryItemSub.TEENENGINE_SUB, 0)
                    transaction.add(R.id.child_mode_feed_container, fragment, "HotFragment")
                    transaction.commit()
                }
            }
        } else {
            showCloudControlBlock()
        }
    }

    /**
     * The tips are shown here only if the shared flag was already set by an EventShowNewUserTips
     * event and the new-user window is still open. The delay converts the stored expiry from
     * seconds to milliseconds: an expiry of 1,000,100 s with a clock at 1,000,000,000 ms gives
     * 100,000 ms, so the tips hide after 100 s.
     */
    private fun setupNewUserTips(root: View) {
        if (newUserTipVisible && isNewUserActive()) {
            newUserTipsView?.visibility = View.VISIBLE
            val time =
                (PreferenceManagerLite.getLongPref("new_user_expired", 0L) * 1000) -
                    System.currentTimeMillis()
            if (time > 0) {
                handler.sendEmptyMessageDelayed(1001, time)
            }
        }
        newUserTipsView?.let {
            // While the tips flag is set, any scrolling hides the tips and an idle list shows them
            // again. The listener is attached only when the layout has the tips view.
            feedFragment?.addScrollListener(object : RecyclerListViewWrapper.ListScrollListener {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (HotFragment2.isNewUserTipVisible) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            newUserTipsView?.show()
                        } else {
                            newUserTipsView?.hide()
                        }
                    }
                }
            })
        }


    }


    /**
     * Shows the cloud-control block under the category name set on a TitleCategoryBean. The view
     * may be null if the layout lacks it.
     */
    fun showCloudControlBlock() {
        val name = com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean().let { bean ->
            bean.name = "热门"
            bean.name
        }

        CloudControlBlockManager.getInstance().showBlockView(
            this.cloudControlBlockView,
            name
        )
    }


    /**
     * Chat urgent items and push urgent items go to separate display paths of PushUrgentManager.
     */
    override fun onPushUrgentReceived(chatUrgentActivity: PushUrgentBean) {
        pushUrgentManager.showChatUrgent(chatUrgentActivity)
    }

    override fun onUrgentActivityReceived(pushUrgentBean: PushUrgentBean) {
        pushUrgentManager.showPushUrgent(pushUrgentBean)
    }

    override fun onBottomBannerChanged(bannerBean: HotBottomBannerBean) {
        bottomBannerManager.showBanner(bannerBean)
    }

    override fun onBottomBannerReceived(bannerBean: HotBottomBannerBean) {
        bottomBannerManager.hideBanner(bannerBean)
    }

    /**
     * Message 1001 clears the shared flag as well as hiding the view, so other instances and the
     * scroll listener stop showing the tips; other messages are ignored.
     */
    override fun handleMessage(msg: Message?) {
        if (msg?.what == 1001) {
            newUserTipVisible = false
            newUserTipsView?.visibility = View.GONE
        }
    }

    /**
     * Reuses the reselect path, which reloads the feed, then clears the deferred flag.
     */
    fun flushPendingRefresh() {
        onTabReselected(false)
        pendingRefresh = false
    }

    /**
     * Clears only resumed; the caller label is not stored.
     */
    fun markPaused(from: String) {
        resumed = false
    }

    /**
     * A refresh that was deferred while paused or stopped runs here, on the first resume signal
     * after it.
     */
    fun markResumed(from: String) {
        resumed = true
        if (pendingRefresh) {
            flushPendingRefresh()
        }
    }

    /**
     * Urgent activity and bottom banner are rechecked on every resume. A resume marks the page
     * resumed only while this tab is visible to the user.
     */
    override fun onResume() {
        super.onResume()
        InjectHelper.hotInterface?.checkUrgentActivity(false)
        InjectHelper.hotInterface?.checkBottomBanner(false)
        if (visibleToUser) {
            markResumed("onResume")
        }
    }

    override fun onPause() {
        super.onPause()
        markPaused("onPause")
    }

    override fun onTabSelected() {
        // The resume mark runs before visibleToUser is set; markResumed does not read that flag.
        markResumed("onFragSelected")
        visibleToUser = true
    }

    override fun onStart() {
        super.onStart()
        // stopped, together with resumed, decides whether an auto-refresh runs now or is deferred.
        stopped = false
    }

    override fun onStop() {
        stopped = true
        super.onStop()
    }

    override fun onTabReselected(isPhysical: Boolean) {
        // Reloads the feed whatever isPhysical is.
        feedFragment?.reload()
    }

    /**
     * The feed child reports its own visibility, which maps onto the same resume and pause marks.
     */
    override fun onShowChanged(show: Boolean) {
        if (show) {
            markResumed("from staggered")
        } else {
            markPaused("from staggered")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The live window is told about hiding explicitly, because a child fragment does not get
        // onHiddenChanged when its parent is hidden.
        liveWindowFragment?.onHiddenChanged(hidden)
        if (hidden) {
            markPaused("onHiddenChanged")
            visibleToUser = false
        } else {
            markResumed("onHiddenChanged")
            visibleToUser = true
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        InjectHelper.hotInterface?.removeUrgentActivityListener(this)
        InjectHelper.hotInterface?.removeBottomBannerListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending tips expiry so no message reaches this handler after destruction.
        handler?.removeMessages(1001)
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    //是否是新用户登陆
    fun isNewUserActive() =
        PreferenceManagerLite.getIntPref("new_user_flag", 0) == 1 &&
            (PreferenceManagerLite.getLongPref(
                "new_user_expired",
                0L
            ) * 1000 > System.currentTimeMillis())

    // ============  EventBus ============

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: com.bralefen.cloudcontrol.info.CloudControlState) {
        // The feed reloads only when the cloud-control state actually changed.
        if (bean.changed) {
            feedFragment?.reload()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ChildModeState?) {
        if (bean == null) return
        // A null event is ignored, and any state other than 1 counts as disabled.
        childModeEnabled = bean.state == 1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: EventShowNewUserTips?) {
        if (info != null) {
            // A shown event counts only while the new-user window is still open; otherwise, or
            // when shown is false, the tips are hidden and the shared flag cleared. Each shown
            // event schedules its own expiry message.
            if (info.shown && isNewUserActive()) {
                newUserTipVisible = true
                newUserTipsView?.visibility = View.VISIBLE
                val time =
                    (PreferenceManagerLite.getLongPref("new_user_expired", 0L) * 1000) -
                        System.currentTimeMillis()
                if (time > 0) {
                    handler.sendEmptyMessageDelayed(1001, time)
                }
            } else {
                newUserTipVisible = false
                newUserTipsView?.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: MainAutoRefreshInfo?) {
        info?.let {
            // Reloads now only if resumed and not stopped; otherwise the reload waits for
            // markResumed.
            if (resumed && !stopped) {
                flushPendingRefresh()
            } else {
                pendingRefresh = true
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(switchAccountEvent: SwitchAccountEvent?) {
        switchAccountEvent?.let { event ->
            if (event.type == 2) {
                // Only a type 2 account switch with the tips showing cancels the expiry timer and
                // hides the tips.
                if(newUserTipVisible){
                    handler?.removeMessages(1001)
                    newUserTipVisible = false
                    newUserTipsView?.visibility = View.GONE
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PushNewUserWatchLiveBean) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(homeFloatingBean: HomeFloatingBean) {
        // Re-renders the floating view with the manager's current info, only once the view has
        // been bound.
        floatingLayout?.let {
            HomeFloatingManager.getInstance().updateFloatingView(it, FloatingDataManager.getInstance().floatingInfo)
        }
    }

    /**
     * The activity shows the red packet only when it is requested and this fragment is at least
     * RESUMED. Nothing happens if the host is not a SnackBarBaseFragmentActivity.
     */
    private fun updateRedPacketStatus(show: Boolean) {
        (activity as? SnackBarBaseFragmentActivity)?.setShowRedPacketStatus(show && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }

}
