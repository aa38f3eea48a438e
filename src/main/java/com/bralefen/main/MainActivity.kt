package com.bralefen.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.account.AccountManager
import com.bralefen.main.home.ToLivingActivity
import android.graphics.Rect
import com.bralefen.customview.HjDrawerLayout
import com.bralefen.detail.watch.live.LiveWatchContainer
import com.bralefen.detail.watch.live.LiveWatchFullState
import com.bralefen.home.HomeFragment
import com.bralefen.home.HomeTopFragment
import com.bralefen.main.drawer.DrawerControl
import com.bralefen.main.drawer.DrawerController
import com.bralefen.manager.EventBusManager
import com.bralefen.noble.VipAndNoblePopManager
import com.bralefen.push.bean.PushNobleBean
import com.bralefen.push.bean.PushVipClubBean
import com.bralefen.push.bean.VipClubCloseEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen that the splash (login.CoverActivity) leads to: a bottom tab bar over one
 * fragment container, and the drawer (MainDrawerHelper) that the home tab's more button opens.
 * Each tab's fragment is named by class, so a tab whose fragment is not in the build yet stays
 * empty until its part lands. At start it runs the first commit's main-screen helpers
 * (MainActivityHelper): the user's intimacy, the PK feed listener, the home categories' default
 * rank and the start-up dialogs.
 */
class MainActivity : FragmentActivity(), DrawerController, HomeTopFragment.DrawerListener, LiveWatchContainer {

    /** Read by GlobalFragment, which reloads only while the first tab shows. */
    @JvmField
    var currentTabIndex = -1

    private lateinit var tabBar: ViewGroup
    private val tabViews = ArrayList<TextView>()
    private lateinit var drawerHelper: MainDrawerHelper
    /** The drawer opens only over the home tab. */
    private val drawerEnabled = MutableStateFlow(true)
    /** VIP club and noble upgrade pushes, then the activity dialog and the start-up actions. */
    private val popManager = VipAndNoblePopManager()

    override val control: DrawerControl get() = drawerHelper
    override val badgeCountFlow: StateFlow<Int> get() = drawerHelper.unreadCountFlow

    /** A room shown over the main screen (WatchListFragment) reports its full state here. */
    private val liveWatchContainer by lazy { MainActivityLiveWatchContainerImpl(this) }

    override fun setWatchFull(isWatchFull: Boolean, position: Int) = liveWatchContainer.setWatchFull(isWatchFull, position)
    override val rectFlow: Flow<Rect?> get() = liveWatchContainer.rectFlow
    override val position: Int get() = liveWatchContainer.position
    override val fullStateFlow: Flow<LiveWatchFullState> get() = liveWatchContainer.fullStateFlow

    override fun openDrawer() {
        drawerHelper.open()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabBar = findViewById<ViewGroup>(R.id.main_tab_bar)!!
        for (i in 0 until tabBar.childCount) {
            val tab = tabBar.getChildAt(i) as TextView
            tabViews.add(tab)
            tab.setOnClickListener { onTabClicked(i) }
        }
        drawerHelper = MainDrawerHelper(
            findViewById<HjDrawerLayout>(R.id.main_drawer_layout)!!, findViewById(R.id.main_content)!!,
            findViewById(R.id.main_drawer)!!, drawerEnabled, this
        ) {}
        drawerHelper.startObserving()
        // A full room hides the tab bar.
        liveWatchContainer.observeLiveWatchState(this) { full -> tabBar.visibility = if (full) View.GONE else View.VISIBLE }
        switchToTab(savedInstanceState?.getInt(KEY_TAB) ?: startTab(intent))
        loadUserIntimacy()
        registerPkFeedListener()
        initHelper()
        loadFeedCategory { rankName ->
            (supportFragmentManager.findFragmentByTag(tag(TAB_HOME)) as? HomeFragment)?.viewModel?.positionRank(rankName)
        }
        showUpgrade(this)
        EventBusManager.getInstance().getEventBus().register(this)
        popManager.onMainReady(this)
    }

    override fun onDestroy() {
        EventBusManager.getInstance().getEventBus().unregister(this)
        super.onDestroy()
    }

    /** A noble upgrade push: its screen shows once no other upgrade screen is up. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNobleUpPush(bean: PushNobleBean) {
        popManager.addNoblePop(this, bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipClubUpPush(bean: PushVipClubBean) {
        popManager.addVipPop(this, bean)
    }

    /** An upgrade screen closed: the next pending one shows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeClosed(event: VipClubCloseEvent) {
        popManager.showNextPop(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        switchToTab(startTab(intent))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TO_LIVING && resultCode == Activity.RESULT_OK) onTabClicked(TAB_LIVE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTabIndex)
    }

    private fun startTab(intent: Intent?): Int =
        if (intent?.getBooleanExtra(EXTRA_SELECT_SQUARE_TAB, false) == true) TAB_SQUARE else TAB_HOME

    /**
     * A tap on the tab already shown is told to its page (TabFragListener.onTabReselected); a tap on
     * another tab tells the page it leaves (onTabLeave), then the one it shows (onTabSelected).
     */
    private fun onTabClicked(index: Int) {
        val shown = getCurrentFragment() as? TabFragListener
        if (index == currentTabIndex) {
            shown?.onTabReselected()
            return
        }
        if (index == TAB_LIVE && AccountManager.getInstance().firstTips != "false") {
            // The first go-live shows the tip first; closing it opens the go-live panel (onActivityResult).
            startActivityForResult(Intent(this, ToLivingActivity::class.java), REQUEST_TO_LIVING)
            return
        }
        shown?.onTabLeave()
        switchToTab(index)
        (getCurrentFragment() as? TabFragListener)?.onTabSelected()
    }

    /** Shows tab [index], creating its fragment the first time; other tabs' fragments are hidden. */
    fun switchToTab(index: Int) {
        if (index !in TAB_FRAGMENTS.indices) return
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        for (i in TAB_FRAGMENTS.indices) {
            val fragment = manager.findFragmentByTag(tag(i))
            if (i == index) {
                if (fragment != null) {
                    transaction.show(fragment)
                } else {
                    createTabFragment(i)?.let { transaction.add(R.id.main_tab_content, it, tag(i)) }
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
            tabViews.getOrNull(i)?.isSelected = i == index
        }
        transaction.commitNowAllowingStateLoss()
        currentTabIndex = index
        drawerEnabled.value = index == TAB_HOME
    }

    private fun createTabFragment(index: Int): Fragment? = try {
        supportFragmentManager.fragmentFactory.instantiate(classLoader, TAB_FRAGMENTS[index])
    } catch (e: Fragment.InstantiationException) {
        null
    }

    fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentByTag(tag(currentTabIndex))

    /** The home tab shows the public rooms. */
    fun isInPublicRoom(): Boolean = currentTabIndex == TAB_HOME

    /** The dynamics feed is the square tab. */
    fun openDynamics() {
        switchToTab(TAB_SQUARE)
    }

    /** Immersive home: the tab bar lies over the content without its background. */
    fun setImmerseState(immerse: Boolean) {
        tabBar.setBackgroundColor(if (immerse) Color.TRANSPARENT else Color.WHITE)
    }

    /** The prepare-live panel covers the tab bar while it is shown or expanded. */
    fun onPanelShown() {
        tabBar.visibility = View.GONE
    }

    fun onPanelHidden() {
        tabBar.visibility = View.VISIBLE
    }

    fun onPrepareExpanded() {
        tabBar.visibility = View.GONE
    }

    fun onPrepareCollapsed() {
        tabBar.visibility = View.VISIBLE
    }

    companion object {
        const val TAB_HOME = 0
        const val TAB_SQUARE = 1
        /** The go-live panel (PrepareMainFragment), the last tab. */
        const val TAB_LIVE = 4
        private const val REQUEST_TO_LIVING = 1015
        const val EXTRA_SELECT_SQUARE_TAB = "selectSquareTab"
        private const val KEY_TAB = "main_tab"

        /** Home, square, messages, me, go live: in the order of the tab bar in activity_main. */
        private val TAB_FRAGMENTS = arrayOf(
            "com.bralefen.home.HomeFragment",
            "com.bralefen.main.exploretag.feeds.container.HomeSquareFragment",
            "com.bralefen.main.message.chatlist.ChatListItemFragment",
            "com.bralefen.profile.me.MeFragmentNew",
            "com.bralefen.main.PrepareMainFragment"
        )

        private fun tag(index: Int) = "main_tab_$index"

        @JvmStatic
        fun start(context: Context, extras: Bundle?) {
            val intent = Intent(context, MainActivity::class.java)
            if (extras != null) intent.putExtras(extras)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithExtras(context: Context, extras: Bundle?) {
            start(context, extras)
        }

        @JvmStatic
        fun launch(activity: Activity) {
            start(activity, null)
        }
    }
}
