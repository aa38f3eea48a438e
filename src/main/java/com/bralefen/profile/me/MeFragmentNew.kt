/*
 * Builds the user's own profile page and routes each entry on it to an activity or an in-app H5
 * page. onViewCreated finds every entry row, hides or shows rows from preference switches, stores
 * the views that later need updates in fields, and sends all clicks to onClick, which dispatches
 * by view id to the open* methods. A MeFragmentDataLoader is created there, and refreshData asks
 * it to load on each resume and on pull-to-refresh. Its listener fills the header, levels,
 * balance, contributor avatars, club badge and medals through the stored fields. Event-bus
 * registration lasts from onCreate to onDestroy, so UserBean and level-up events can also reload
 * or update views. Message and task badges come from the fragment arguments, from setUnreadCount
 * and showMsgIndicator, and from refreshTaskState.
 */
package com.bralefen.profile.me

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aspsine.swipetoloadlayout.OnRefreshListener
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManagerLite
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.AchievementMedalListBean
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.AuchorMeBean
import com.bralefen.bean.AuthorBeanHelper
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.childmode.ChildModePageView
import com.bralefen.effvideo.LocalVideoManager
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.guard.MyVirtualPKActivity
import com.bralefen.h5.H5UrlConstants
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.kmusic.fragment.MyMusicMVActivity
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity
import com.bralefen.knightgroup.activities.KnightGroupListActivity
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.knightgroup.viewholder.KnightGroupLevelHolder
import com.bralefen.lashou.nobilityconfiguration.NobilityManager
import com.bralefen.main.MainActivity
import com.bralefen.main.home.bean.TabEvent
import com.bralefen.main.message.chatlist.ChatSessionListActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.me.ChildModeSettingActivity
import com.bralefen.user.SettingActivity
import com.bralefen.me.StartLiveNotificationActivity
import com.bralefen.me.bean.StarNumBean
import com.bralefen.minisizewatch.MinisizeWatchInfo
import com.bralefen.mytask.MyAssignmentActivity
import com.bralefen.mytask.MyTaskState
import com.bralefen.network.HttpConstant
import com.bralefen.profile.adapter.AchievementAdapter
import com.bralefen.profile.me.account.NewAccountActivity
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity
import com.bralefen.push.bean.PushAnchorLevelUpBean
import com.bralefen.ranklist.bean.RankGiftDataBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DeviceUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.HostLevelView
import com.bralefen.views.RoundedImageView
import com.bralefen.views.UserLevelView
import com.bralefen.virtualimage.VirtualEditActivity
import com.bralefen.wallet.WalletManager
import com.bralefen.wallet.bean.WalletBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own click listener for every entry row, so onClick's id switch is the single
 * place that maps rows to destinations.
 */
class MeFragmentNew : BaseFragment(), View.OnClickListener {
    /**
     * Title-bar avatar. It is filled from the cached author when the view is created and filled
     * again after each successful load.
     */
    private var goldBorderView: GoldBorderRoundedView? = null

    private var accountText: TextView? = null

    private var verifiedNameText: TextView? = null

    /**
     * The first of the three top-contributor avatars. All three are reset to a placeholder before
     * each load result is applied.
     */
    private var rankAvatar1: RoundedImageView? = null

    private var rankAvatar2: RoundedImageView? = null

    private var rankAvatar3: RoundedImageView? = null

    private var charmLevelView: HostLevelView? = null

    private var userLevelView: UserLevelView? = null

    private var nobleText: TextView? = null

    private var statusText: TextView? = null

    /**
     * Club level badge. It stays INVISIBLE, keeping its space, until a load returns club info.
     */
    private var knightGroupBadgeLayout: FrameLayout? = null

    private var knightGroupHolder: KnightGroupLevelHolder? = null

    private var scrollView: ScrollView? = null

    /**
     * Kept so that onDestroyView can remove the same listener instance it added in onViewCreated.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Title bar whose alpha and clickability follow the scroll offset of scrollView.
     */
    private var titleBarContainer: ViewGroup? = null

    /**
     * The vip entry row. It starts GONE and is shown only when the loaded author carries a
     * non-empty vip url.
     */
    private var placeholderView: View? = null

    private var gameCenterView: MeFunctionItemView? = null

    /**
     * Read from the "msgIndicatorState" argument. It shows a dot only when the argument's unread
     * count is not positive.
     */
    private var msgIndicatorState = false

    private var messageBtn: MeBtnView? = null

    private var taskBtn: MeBtnView? = null

    private var dynamicsEntry: View? = null

    private var achievementList: RecyclerView? = null

    /**
     * Stays -1 until read from the "msgUnreadCount" argument. A positive value shows a number
     * badge on the message button at view creation.
     */
    private var msgUnreadCount = -1

    /**
     * Set by setUnreadCount. While it is above 0, showMsgIndicator leaves the message button
     * alone, so the number badge wins over the dot.
     */
    private var unReadCount = -1

    /**
     * Non-null once a load returns club info, and null when none came back. openKnightGroup picks
     * its destination from this field.
     */
    private var clubId: Int? = null

    /**
     * Null until onViewCreated. Calls made through ?. before then, or from event handlers, do
     * nothing.
     */
    private var dataLoader: MeFragmentDataLoader? = null

    /**
     * Set to true by the first successful load. After that, each onResume recomputes task state
     * before asking for fresh data.
     */
    private var needsRefresh = false

    /**
     * Holds the type string chosen by refreshTaskState, which openMyTasks reads to decide which
     * events and flags to record.
     */
    private val taskState = MyTaskState()

    /**
     * Attached to the root view near the end of onViewCreated.
     */
    private val hook = MeFragmentHook()

    companion object {
        // onViewCreated reads the keys "msgIndicatorState", "msgUnreadCount" and
        // "key_checkin_indicator_state" from this bundle.
        fun newInstance(argus: Bundle): MeFragmentNew {
            val mfn = MeFragmentNew()
            mfn.arguments = argus
            return mfn
        }
    }

    /**
     * 守护团
     */
    private fun openKnightGroup() {
        // Does nothing when the fragment is detached. Otherwise a known club opens the belongs
        // page and no club opens the club list.
        activity?.let {
            if (clubId != null) {
                KnightGroupBelongsActivity.start(it)
            } else {
                KnightGroupListActivity.start(it)
            }
        }
    }

    private fun openDefaultH5() {
        // The page title comes from a string resource, and the H5 top bar is hidden.
        val h5 = H5Inner.create(StringUtils.getDisplayIdUrl()).apply {
            setTitle(StringUtils.getString(R.string.display_id_title))
            setShowTopBar(false)
        }
        h5.start()
    }

    /**
     * 我的音乐视频
     */
    private fun openMyMusicMv() {
        val intent: Intent = Intent(activity, MyMusicMVActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "my_MV_enter")
    }

    /**
     * 账户
     */
    private fun openAccount() {
        val intent: Intent = Intent(activity, NewAccountActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "bralefen_account_enter")
    }

    /**
     * 帮助反馈
     */
    private fun openHelp() {
        val h5 = H5Inner.create(StringUtils.getHelpUrl(0)).apply {
            setShowTopBar(false)
        }
        h5.start()
        EventAgentWrapper.onEvent(activity, "help_enter")
    }

    /**
     * 我的装备
     */
    private fun openEquipmentH5() {
        // The url comes from the "my_equipment_h5" preference, and a fixed page is used when that
        // value is empty.
        var url =PreferenceManagerLite.getString("my_equipment_h5")
        if(TextUtils.isEmpty(url))
            url = "https://h.app.example/static/html/equipmentPublicRoom/index.html?notitle=true"
        val h5=H5Inner.create(url).apply{
            setShowTopBar(false)
        }
        // Request code 1002 is the one onActivityResult matches, so a RESULT_OK return from this
        // page reloads the data.
        h5.startForResult(activity, 1002)
    }

    /**
     * 设置
     */
    private fun openSettings() {
        // In child mode the child-mode settings screen opens instead of the normal settings
        // screen. Both events are logged either way.
        val intent = if (PreferenceManagerLite.isChildModeOn()) Intent(
            activity,
            ChildModeSettingActivity::class.java
        ) else Intent(activity, SettingActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "setting_enter")
        EventAgentWrapper.onEvent(activity, "me_set_click")
    }

    /**
     * 游戏中心
     */
    private fun openGameCenter() {
        EventAgentWrapper.onEvent(activity, "cooperate_game_center_click")
        // The host comes from HttpConstant.H5_HOST, and the path and query are fixed.
        val h5 = H5Inner.create(
            "https://" + HttpConstant.H5_HOST +
                    "/web/share/banner/ssr/2020/game_center/index?notitle=true"
        )
        h5.startFrom(activity)
    }

    /**
     * 主播开播提醒
     */
    private fun openStartLiveNotification() {
        startActivity(Intent(activity, StartLiveNotificationActivity::class.java))
    }

    /**
     * 我的任务
     */
    private fun openMyTasks() {
        // The event is logged and the page started before the task type is checked, so the checks
        // below never block navigation.
        EventAgentWrapper.onEvent(activity, "my_tasks_click")
        activity?.startActivity(Intent(activity, MyAssignmentActivity::class.java))
        // Visiting in the first-visit state clears that flag through setFirstVisitMyTask(false).
        // The next refreshTaskState can then pick a later state.
        if (TextUtils.equals(taskState.type, "fist_vist_my_task")) {
            PreferenceManager.setFirstVisitMyTask(false)
        } else if (TextUtils.equals(taskState.type, "rewards_can_receive")) {
        } else if (TextUtils.equals(taskState.type, "unSignined")) {
        }
        // Both check-in states, not yet signed and gift not opened, log the check-in view event.
        if (TextUtils.equals(taskState.type, "unSignined") || TextUtils.equals(
                taskState.type,
                "unopenGift"
            )
        ) {
            EventAgentWrapper.onEvent(activity, "checkin_mycheck_view")
        }
    }

    /**
     * 商城
     */
    private fun openShop() {
        // An empty "home_shop_link" preference falls back to H5UrlConstants.USER_SHOP.
        var shopLink = PreferenceManagerLite.getStringWithDefault("home_shop_link", "")
        if (TextUtils.isEmpty(shopLink)) {
            shopLink = H5UrlConstants.USER_SHOP
        }
        val h5 = H5Inner.create(shopLink).apply {
            setSource("store")
            setShowTopBar(false)
        }
        h5.start()
        EventAgentWrapper.onEvent(activity, "me_user_level_enter")
    }

    /**
     * 视频草稿箱
     */
    private fun openLocalVideoDraft() {
        // The draft box opens only from onSuccess, after storage permission is granted. A refusal
        // does nothing.
        PermissionManager().requestStoragePermission(activity, object : PermissionManager.PermissionRequstCallBack() {
            override fun onSuccess() {
                LocalVideoManager.openDraftBox(activity)
            }
            override fun onFail() {}
        })
    }

    /**
     * 视频铃声
     */
    private fun openRingtone() {
        // Opened through launch() rather than start(), with the H5 source tag "crbt" and no top
        // bar.
        val h5 =H5Inner.create("https://video.douring.com/#/cailing?lid=<CHANNEL_ID>&vid=600926000000349448&sp=").apply {
            setShowTopBar(false)
            setSource("crbt")
        }
        h5.launch()
        EventAgentWrapper.onEvent(activity, "video_ringtone_enter")
    }

    /**
     * 我的成就
     */
    private fun openAchievement() {
        EventAgentWrapper.onEvent(activity, "MINE_chengjiu_entrance")
        // The current uid is passed to the page, and the bar colours come from achievement colour
        // resources.
        val h5 = H5Inner.create(H5UrlConstants.MY_ACHIEVEMENT).apply {
            setUid(UserUtilsLite.getUid())
            setTopBarColor(R.color.achievement_top_bar)
            setStatusBarColor(R.color.achievement_status_bar)
        }
        h5.start()
    }

    /**
     * 我的虚拟形象
     */
    private fun openVirtualEdit() {
        // The early return when there is no activity is what lets the activity!! below go through.
        if(null==activity)
            return
        EventAgentWrapper.onEvent(
            BaseApplication.getContext(), "MyImage_EntranceBtn_Click", "from", "0"
        )
        VirtualEditActivity.start(activity!!)
    }

    /**
     * 贵族
     */
    private fun openNobleHistory() {
        // Besides the noble page, this sets right-side text that links to the noble history page.
        val h5 = H5Inner.create(H5UrlConstants.getNobleUrl()).apply {
            setShowTopBar(false)
            setTitle(StringUtils.getString(R.string.noble_title))
            setRightText(StringUtils.getString(R.string.noble_history))
            setRightTextColor("#979393")
            setRightUrl("https://h.app.example/static/html/noble/history.html")
        }
        h5.start()
    }

    /**
     * 粉丝团
     */
    private fun openFansGroup() {
        // Opens the fans group of the current uid, and only while the fragment is attached.
        activity?.let {
            PersonalFansGroupActivity.start(UserUtilsLite.getUid(), it)
        }
    }

    /**
     * 商城
     */
    private fun openMall() {
        EventAgentWrapper.onEvent(activity, "me_market_click")
        // Uses the fixed mall url with source "mall" and is started from the hosting activity.
        val h5 = H5Inner.create(H5UrlConstants.MALL).apply {
            setSource("mall")
        }
        h5.startFrom(activity)
    }

    /**
     * Asks for the rank list, user info and status in that order. Results come back through the
     * listener that onViewCreated gave the loader. onResume and pull-to-refresh both call this.
     */
    private fun refreshData() {
        dataLoader?.loadRankList()
        dataLoader?.loadUserInfo(UserUtilsLite.getUid())
        dataLoader?.loadStatus()
    }

    /**
     * 消息
     */
    private fun openMessages() {
        EventAgentWrapper.onEvent(activity, "me_message_click")
        val intent = Intent(activity, ChatSessionListActivity::class.java)
        // Uses context!!, so this click handler expects the fragment to be attached.
        context!!.startActivity(intent)
    }

    /**
     * 动态
     */
    private fun onDynamicsClick() {
        // Works only when the host is MainActivity. Any other host makes the click do nothing, not
        // even log.
        val mainActivity = activity as? MainActivity
        if (mainActivity == null)
            return
        // The watch-state event is posted before the login check, so it goes out for logged-out
        // users too.
        postMinisizeInfo()
        EventAgentWrapper.onEvent(mainActivity, "mypage_dynamics_entry")
        if (UserUtilsLite.isLogin()) {
            mainActivity.openDynamics()
        } else {
            // A logged-out user is sent to the login screen instead of the dynamics page.
            ActivityJumpUtils.jumpLoginActivity(activity!!)
        }
    }

    /**
     * 发送小窗观看状态事件
     */
    private fun postMinisizeInfo() {
        // Posts a MinisizeWatchInfo with state 0 on the shared event bus.
        val minisizeWatchInfo = MinisizeWatchInfo()
        minisizeWatchInfo.setState(0)
        EventBusManager.getInstance().getEventBus().post(minisizeWatchInfo)
    }

    /**
     * 贡献榜
     */
    private fun openContributeList() {
        // The contributor page opens translucent with title and top bar hidden, and the current
        // uid is set as the anchor uid.
        val h5 = H5Inner.create(StringUtils.getContributeListUrl(false, true)).apply {
            setShowTopBar(false)
            setAnchorUid(UserUtilsLite.getUid())
            setTranslucent(true)
            setHideTitle(true)
        }
        h5.start()
        EventAgentWrapper.onEvent(activity, "personal_contribute_list_click")
    }

    /**
     * 等级
     */
    private fun openUserGrade() {
        val h5 = H5Inner.create("https://h.app.example/static/html/grade/userGrade.html").apply {
            setShowTopBar(false)
        }
        h5.start()
        EventAgentWrapper.onEvent(activity, "me_user_level_enter")
    }

    /**
     * 虚拟PK
     */
    private fun openVirtualPk() {
        // FLAG_ACTIVITY_NEW_TASK is added to the intent before starting. The event uses the
        // application context from AppEnvLite.
        val intent = Intent(context, MyVirtualPKActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "wode_zhandou_entrance")
    }

    /**
     * 主播成就
     */
    private fun openAnchorAchievement() {
        // Opens the anchor achievement page without a top bar.
        var h5 = H5Inner.create(H5UrlConstants.ANCHOR_ACHIEVEMENT).apply {
            setShowTopBar(false)
        }
        h5.start()
    }


    /**
     * 主播相关
     */
    private fun openAnchorAbout() {
        // setUidKey("userId") sets "userId" as the uid key for this page.
        val h5 = H5Inner.create(H5UrlConstants.ANCHOR_RELATED).apply {
            setShowTopBar(false)
            setUidKey("userId")
        }
        h5.start()
        EventAgentWrapper.onEvent(activity, "anchor_about_enter")
    }

    /**
     * 魅力等级
     */
    private fun openCharmLevel() {
        // Opens the charm-level page at HttpConstant.CharmLevel.URL without a top bar.
        val h5 = H5Inner.create(HttpConstant.CharmLevel.URL).apply {
            setShowTopBar(false)
        }
        h5.start()
    }

    /**
     * 历史观看
     */
    private fun openWatchHistory() {
        // Opens the native watch-history screen and logs its entry event.
        val intent = Intent(activity, MyWatchHistoryActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "my_history_enter")
    }

    /**
     * The data-load listener reads views through getters like this one, so it always sees the
     * current field, which is null before the view exists.
     */
    fun getAccountText(): TextView? {
        return accountText
    }

    fun getNobleText(): TextView? {
        return nobleText
    }

    fun getCharmLevelView(): HostLevelView? {
        return charmLevelView
    }

    fun getRankAvatar1(): RoundedImageView? {
        return rankAvatar1
    }

    /**
     * Set by the first successful load. onResume checks it before recomputing task state.
     */
    fun setNeedsRefresh(needsRefresh: Boolean) {
        this.needsRefresh = needsRefresh
    }

    fun getRankAvatar2(): RoundedImageView? {
        return rankAvatar2
    }

    fun getRankAvatar3(): RoundedImageView? {
        return rankAvatar3
    }

    /**
     * If unReadCount is above 0 this returns at once. For example, after setUnreadCount(3),
     * showMsgIndicator(false) keeps the number 3. After setUnreadCount(0), showMsgIndicator(true)
     * shows the dot.
     */
    fun showMsgIndicator(show: Boolean) {
        LogManagerLite.getInstance()
            .log("redpoint", "showMsgIndicator---unReadCount==" + unReadCount + "-----show==" + show)
        if (unReadCount > 0) {
            return
        }
        if (show) {
            messageBtn?.showIndicator(MeBtnView.dotType(), -1)
        } else {
            messageBtn?.hideIndicator(MeBtnView.dotType())
        }
    }

    fun getKnightGroupBadgeLayout(): FrameLayout? {
        return knightGroupBadgeLayout
    }

    /**
     * Only toggles the dot type on the task button and does not check any count.
     */
    fun showTaskIndicator(show: Boolean) {
        if (show) {
            taskBtn?.showIndicator(MeBtnView.dotType(), -1)
        } else {
            taskBtn?.hideIndicator(MeBtnView.dotType())
        }
    }

    /**
     * Only request code 1002, from openEquipmentH5, with RESULT_OK triggers a reload. Other
     * results are passed to super and otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode== 1002){
            if(resultCode== Activity.RESULT_OK){
                dataLoader?.run{
                    reload()
                }

            }
        }
    }

    fun getGameCenterView(): MeFunctionItemView? {
        return gameCenterView
    }

    fun getKnightGroupHolder(): KnightGroupLevelHolder? {
        return knightGroupHolder
    }

    fun getAchievementList(): RecyclerView? {
        return achievementList
    }

    /**
     * Every entry row registered in onViewCreated lands here. An id not listed falls through to
     * the empty else branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_item -> openAccount()
            R.id.live_alert -> openStartLiveNotification()
            R.id.feedback -> openHelp()
            R.id.my_equipment -> openEquipmentH5()
            R.id.setting_btn -> openSettings()
            // In child mode, interceptInChildMode returning true blocks the personal page, and its
            // event is not logged either.
            R.id.me_info_container -> {
                if (!ChildModeDialogHelper.interceptInChildMode()) {
                    EventAgentWrapper.onEvent(activity, "me_mypage_click")
                    PersonalActivity.start(activity, UserUtilsLite.getUid(), "", 0)
                }
            }
            R.id.live_watched -> openWatchHistory()
            R.id.my_task_btn -> openMyTasks()
            R.id.my_virual_image -> openVirtualEdit()
            R.id.user_shop -> openShop()
            R.id.display_id -> openDefaultH5()
            R.id.game_center -> openGameCenter()
            R.id.knight_group -> openKnightGroup()
            R.id.charm_level -> openCharmLevel()
            R.id.anchor_achievement -> openAnchorAchievement()
            R.id.me_message_btn -> openMessages()
            R.id.dynamics_entry -> onDynamicsClick()
            R.id.anchor_related -> openAnchorAbout()
            R.id.ll_my_achievement -> openAchievement()
            R.id.user_level -> openUserGrade()
            R.id.my_virual_pk -> openVirtualPk()
            R.id.video_ringtone -> openRingtone()
            R.id.my_songs -> openMyMusicMv()
            R.id.video_draft -> openLocalVideoDraft()
            R.id.noble -> openNobleHistory()
            R.id.zhenaituan -> openFansGroup()
            R.id.mall -> openMall()
            R.id.fans_contribute -> openContributeList()
            else -> {
            }
        }
    }

    /**
     * Registering here and unregistering in onDestroy ties event delivery to the fragment's life,
     * not the view's. The handlers therefore reach views only through nullable fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusManager.getInstance().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_me_new, container, false)
    }

    override fun onDestroyView() {
        // The view has already left the window here, so the listener is taken off the window's
        // observer through the activity's decor view.
        scrollListener?.let { activity?.window?.decorView?.getViewTreeObserver()?.removeOnScrollChangedListener(it) }
        // Cleared so that a repeated onDestroyView without a new onViewCreated has nothing left to
        // remove.
        scrollListener = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        EventBusManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        // Runs on the main thread per the annotation, so the loader call below may touch views
        // through its listener.
        LivingLog.debug("me_fragment", "ContentChanged userBean" + userBean.errno)
        val type = userBean.type
        // Only these UserBean types reload user info for the current uid. Any other type is logged
        // and ignored.
        if (type == 3 || type == 4 || type == 6 || type == 25 || type == 36 || type == 40 || type == 43 || type == 28 || type == 29) {
            dataLoader?.run {
                loadUserInfo(UserUtilsLite.getUid())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // needsRefresh is true only after a successful load, so the first resume skips the task
        // recompute. onRefreshSuccess does that recompute itself.
        if (needsRefresh) {
            refreshTaskState()
        }
        // Reloads on every resume, including the first one after view creation.
        refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val root = view.findViewById<View>(R.id.me_root)
        // requestApplyInsets needs API 20 or higher. The PaddingWindowInsets listener is set on
        // all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            root.requestApplyInsets()
        }
        ViewCompat.setOnApplyWindowInsetsListener(root, PaddingWindowInsets())

        // 基本信息
        view.findViewById<View>(R.id.me_info_container).setOnClickListener(this)
        val personalHeaderInfoView = view.findViewById<PersonalHeaderInfoViewMe>(R.id.me_info)
        personalHeaderInfoView.setShowFollow(false)
        personalHeaderInfoView.setShowChat(false)
        val author = UserUtils.getMyAuthor()
        // The cached author fills the header only when logged in. Each successful load later
        // replaces it.
        if (UserUtilsLite.isLogin()) {
            personalHeaderInfoView.setAuthor(author)
        }

        // 历史观看
        view.findViewById<MeFunctionItemView>(R.id.live_watched).setOnClickListener(this)

        // 商城
        val shopItemView = view.findViewById<MeFunctionItemView>(R.id.user_shop)
        // "home_shop_switch" defaults to 1, so the shop row is shown unless the preference holds
        // some other value.
        if (PreferenceManagerLite.getInt("home_shop_switch", 1) == 1) {
            shopItemView.setVisibility(View.VISIBLE)
        } else {
            shopItemView.setVisibility(View.GONE)
        }
        shopItemView.setOnClickListener(this)

        // 游戏中心
        gameCenterView = view.findViewById<MeFunctionItemView>(R.id.game_center)
        gameCenterView?.setOnClickListener(this)
        // The first visibility comes from the cached game-center flag. onRefreshSuccess changes it
        // when the server value differs.
        gameCenterView?.setVisibility(if (UserUtilsLite.isShowGameCenter()) View.VISIBLE else View.GONE)

        // 等级
        val userLevelItemView = view.findViewById<MeFunctionItemView>(R.id.user_level)
        userLevelItemView.setOnClickListener(this)
        userLevelView = userLevelItemView.findViewById<UserLevelView>(R.id.user_level_view)
        // INVISIBLE keeps the row's layout steady until the first successful load sets a level and
        // shows the view.
        userLevelView?.setVisibility(View.INVISIBLE)

        // 账户
        val accountItemView = view.findViewById<MeFunctionItemView>(R.id.account_item)
        accountItemView.setOnClickListener(this)
        accountText = accountItemView.findViewById(R.id.account_balance)
        val hhb: TextView = accountItemView.findViewById(R.id.account_label)

        // 贵族
        val nextNobilityItemView = view.findViewById<MeFunctionItemView>(R.id.noble)
        nextNobilityItemView.setOnClickListener(this)
        // nobleText is filled by showNobleName after each load.
        nobleText = nextNobilityItemView.findViewById(R.id.noble_name)

        // 守护团
        val knightGroupItemView = view.findViewById<MeFunctionItemView>(R.id.knight_group)
        knightGroupItemView.setOnClickListener(this)
        knightGroupBadgeLayout = knightGroupItemView.findViewById(R.id.knight_group_level)
        knightGroupBadgeLayout?.setVisibility(View.INVISIBLE)
        // The holder binds the club info from a load into this row.
        knightGroupHolder = KnightGroupLevelHolder(knightGroupItemView)

        // 会员入口
        placeholderView = view.findViewById(R.id.vip_entry)
        placeholderView?.setVisibility(View.GONE)

        // 开播提醒
        val liveNotice = view.findViewById<MeFunctionItemView>(R.id.live_alert)
        liveNotice.setOnClickListener(this)

        // 贡献榜
        val contributeListItemView = view.findViewById<MeFunctionItemView>(R.id.fans_contribute)
        contributeListItemView.setOnClickListener(this)
        rankAvatar1 = contributeListItemView.findViewById(R.id.fans_contribute_avatar1)
        rankAvatar2 = contributeListItemView.findViewById(R.id.fans_contribute_avatar2)
        rankAvatar3 = contributeListItemView.findViewById(R.id.fans_contribute_avatar3)

        // 魅力等级
        val charmLevelItemView = view.findViewById<MeFunctionItemView>(R.id.charm_level)
        charmLevelItemView.setOnClickListener(this)
        charmLevelView = charmLevelItemView.findViewById(R.id.charm_level_view)
        val newTag: TextView = charmLevelItemView.findViewById(R.id.host_level_closed_tv)
        // The closed-level tag in the charm row is always hidden here.
        newTag.setVisibility(View.GONE)

        // 主播成就
        view.findViewById<MeFunctionItemView>(R.id.anchor_achievement).setOnClickListener(this)

        // 主播相关
        view.findViewById<MeFunctionItemView>(R.id.anchor_related).setOnClickListener(this)

        // 我的装备
        val equipmentItemView = view.findViewById<MeFunctionItemView>(R.id.my_equipment)
        equipmentItemView.setOnClickListener(this)
        // "my_equipment_switch" defaults to 0, so the row appears only when the preference is
        // exactly 1.
        if (PreferenceManagerLite.getInt("my_equipment_switch", 0) == 1) {
            equipmentItemView.setVisibility(View.VISIBLE)
        } else {
            equipmentItemView.setVisibility(View.GONE)
        }

        // 虚拟PK
        view.findViewById<MeFunctionItemView>(R.id.my_virual_pk).setOnClickListener(this)

        // 虚拟形象
        val virtualImageItemView = view.findViewById<MeFunctionItemView>(R.id.my_virual_image)
        virtualImageItemView.setOnClickListener(this)
        // The row is hidden when either virtual-image flag is off. With both on, it keeps the
        // visibility set in the layout.
        if (!PreferenceManager.isVirtualImageOpen())
            virtualImageItemView.setVisibility(View.GONE)
        else{
            if (!PreferenceManager.isVirtualImageEntryOpen())
                virtualImageItemView.setVisibility(View.GONE)
        }


        view.findViewById<MeFunctionItemView>(R.id.display_id).setOnClickListener(this)

        // 音乐视频
        view.findViewById<MeFunctionItemView>(R.id.my_songs).setOnClickListener(this)

        // 状态文字
        statusText = view.findViewById(R.id.me_status_text)

        // 视频草稿箱
        val draftItemView = view.findViewById<MeFunctionItemView>(R.id.video_draft)
        // A disabled draft box hides the row and never gets a click listener.
        if (LocalVideoManager.isDraftDisabled()) {
            draftItemView.setVisibility(View.GONE)
        } else {
            draftItemView.setOnClickListener(this)
        }

        // 视频铃声
        val csrItemView = view.findViewById<MeFunctionItemView>(R.id.video_ringtone)
        csrItemView.setOnClickListener(this)
        val csrText: TextView = csrItemView.findViewById(R.id.gift_star_description)
        // The description text here is set in code, overriding whatever the layout holds.
        csrText.setText("第三方服务")

        // 帮助反馈
        view.findViewById<MeFunctionItemView>(R.id.feedback).setOnClickListener(this)

        // 设置
        view.findViewById<ImageView>(R.id.setting_btn).setOnClickListener(this)

        // 动态
        dynamicsEntry = view.findViewById<View>(R.id.dynamics_entry)
        dynamicsEntry?.setOnClickListener(this)

        // 消息
        messageBtn = view.findViewById(R.id.me_message_btn)
        messageBtn?.setOnClickListener(this)

        // 我的成就
        val btnAchievement = view.findViewById<LinearLayout>(R.id.ll_my_achievement)
        btnAchievement?.setOnClickListener(this)

        // A positive unread count shows the number badge. Otherwise the boolean flag shows a dot.
        // A count of 0 with the flag false leaves the button bare.
        if (getArguments() != null) {
            msgIndicatorState = getArguments()!!.getBoolean("msgIndicatorState")
            val checkinIndicatorState = getArguments()!!.getBoolean("key_checkin_indicator_state")
            msgUnreadCount = getArguments()!!.getInt("msgUnreadCount")
            if (msgUnreadCount > 0) {
                messageBtn?.showIndicator(MeBtnView.numberType(), msgUnreadCount)
            } else if (msgIndicatorState) {
                messageBtn?.showIndicator(MeBtnView.dotType(), -1)
            }
        }

        // 任务
        taskBtn = view.findViewById(R.id.my_task_btn)
        taskBtn?.setOnClickListener(this)

        // 粉丝团
        val fansGroup = view.findViewById<MeBtnView>(R.id.zhenaituan)
        fansGroup.setOnClickListener(this)

        // 商城
        val btnMarket = view.findViewById<MeBtnView>(R.id.mall)
        btnMarket.setOnClickListener(this)

        // 滚动时标题栏渐显
        scrollView = view.findViewById<ScrollView>(R.id.me_scroll_view)
        // The alpha is scrollY / 57. For example, y = 0 gives alpha 0 and no clicks, and y = 28
        // gives about 0.49. From y = 57 on the value is 1 or more. The bar takes clicks whenever y
        // is not 0.
        val listener = object :
            ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // Reads the scroll view through the getter, so it uses the current field, not a
                // view captured when the listener was built.
                val scrollView = getScrollView()
                if (scrollView != null) {
                    val y = scrollView.getScrollY()
                    titleBarContainer?.setAlpha((y / 57.0).toFloat())
                    titleBarContainer?.setClickable(y != 0)
                }
            }
        }
        scrollListener = listener
        scrollView?.getViewTreeObserver()?.addOnScrollChangedListener(listener)

        // 下拉刷新
        val refreshView = view.findViewById<SwipeToLoadLayout>(R.id.swipe_toLoad_layout)
        refreshView.g(5)
        // The loader is built with the uid at view-creation time. refreshData and the UserBean
        // handler still pass the current uid to loadUserInfo.
        dataLoader =
            MeFragmentDataLoader(UserUtilsLite.getUid(), object : MeFragmentDataLoader.MeFragmentDataLoadListener {
                override fun onRefreshSuccess(
                    author: AuchorBean?,
                    wallet: WalletBean?,
                    rankGiftList: RankGiftDataBean?,
                    clubInfo: KnightGroupMyClubInfo?,
                    medalList: AchievementMedalListBean?
                ) {
                    // Results that arrive after the fragment is detached or the page is destroyed
                    // are dropped, because the steps below touch views and resources.
                    if (attachedContext == null || isPageDestroyed()) {
                        return
                    }

                    // From now on each onResume recomputes task state before reloading.
                    setNeedsRefresh(true)
                    personalHeaderInfoView.setAuthor(author)
                    getUserLevelView()?.setVisibility(View.VISIBLE)
                    // A null author gives level 1 and not official.
                    getUserLevelView()?.setLevel(
                        (if (author != null) author.level else 1),
                        (if (author != null) author.isOfficial() else false)
                    )

                    // The club id stored here is what openKnightGroup uses to choose between the
                    // belongs page and the club list.
                    if (clubInfo?.clubInfo != null) {
                        setKnightGroupClubId(clubInfo.clubInfo.clubId)
                        getKnightGroupBadgeLayout()?.setVisibility(View.VISIBLE)
                        getKnightGroupHolder()?.bind(clubInfo.clubInfo)
                    } else {
                        getKnightGroupBadgeLayout()?.setVisibility(View.INVISIBLE)
                        setKnightGroupClubId(null)
                    }

                    // Medals go in only when a list came back. The safe cast yields null if the
                    // adapter, set at the end of onViewCreated, is missing or of another type.
                    if (medalList?.list != null) {
                        (getAchievementList()?.getAdapter() as? AchievementAdapter)?.setData(medalList.list)
                    }

                    // Only an AuchorMeBean carries the vip and game-center fields, so any other
                    // author type skips this block.
                    val mAuchor = author as? AuchorMeBean
                    if (mAuchor != null) {
                        if (mAuchor.vipInfo == null || TextUtils.isEmpty(mAuchor.vipInfo.url)) {
                            placeholderView?.setVisibility(View.GONE)
                        } else {
                            placeholderView?.setVisibility(View.VISIBLE)
                            // Each load replaces this listener, so the click always opens the vip
                            // url from the latest author.
                            placeholderView?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val h5 = H5Inner.create(mAuchor.vipInfo.url).apply {
                                        setShowTopBar(false)
                                    }
                                    h5.start()
                                }
                            })
                        }


                        val mCurrentShowGameCenter = UserUtilsLite.isShowGameCenter()
                        val mNeedShowGameCenter = mAuchor.show_game_center
                        // The cached flag and the row visibility change only when the server value
                        // differs from the cached one.
                        if (mCurrentShowGameCenter != mNeedShowGameCenter) {
                            UserUtilsLite.setShowGameCenter(mAuchor.show_game_center)
                            getGameCenterView()?.setVisibility(if (mAuchor.show_game_center) View.VISIBLE else View.GONE)
                        }
                    }
                    val mine = UserUtilsLite.getUid()

                    // Balances are read from WalletManager for the current uid. This local value
                    // shadows the wallet parameter of the callback.
                    val wallet = WalletManager.getBalance(mine)
                    val voucher = WalletManager.getVoucherBalance(mine)
                    // The balance string resource is formatted with both counts and then parsed as
                    // HTML.
                    val sp = Html.fromHtml(
                        resources.getString(
                            R.string.me_account_balance,
                            NumberUtils.formatCount(wallet),
                            NumberUtils.formatCount(voucher)
                        )
                    )
                    var strRmb: CharSequence = sp
                    val mAccountText = getAccountText()
                    if (mAccountText != null) {
                        // Text of 25 or more characters is cut to its first 25 with "..."
                        // appended. For example, 30 characters become 28. Shorter text is shown
                        // unchanged.
                        val maxLength = 25
                        if (strRmb.length >= maxLength) {
                            strRmb = strRmb.subSequence(0, maxLength).toString() + "..."
                        }
                        mAccountText.setText(strRmb)
                    }

                    // Resetting all three avatars first keeps old faces from staying on screen.
                    // For example, a rank list of two entries leaves the third avatar as the
                    // placeholder.
                    val imageLoader = FrescoImageLoader.getInstance()
                    imageLoader.displayResource(getRankAvatar1(), R.drawable.avatar_placeholder)
                    imageLoader.displayResource(getRankAvatar2(), R.drawable.avatar_placeholder)
                    imageLoader.displayResource(getRankAvatar3(), R.drawable.avatar_placeholder)

                    // Each avatar slot is filled only when the rank list has an entry at that
                    // index.
                    if (rankGiftList != null && rankGiftList.rank != null) {
                        val count = rankGiftList.rank.size
                        if (count > 0) {
                            val avatar = rankGiftList.rank[0]?.user?.avatar ?: ""
                            imageLoader.displayImage(getRankAvatar1(), avatar, "user_avatar")
                        }
                        if (count > 1) {
                            val avatar = rankGiftList.rank[1]?.user?.avatar ?: ""
                            imageLoader.displayImage(getRankAvatar2(), avatar, "user_avatar")
                        }
                        if (count > 2) {
                            val avatar = rankGiftList.rank[2]?.user?.avatar ?: ""
                            imageLoader.displayImage(getRankAvatar3(), avatar, "user_avatar")
                        }
                    }

                    // A null author gives charm level 0.
                    val level = if (author != null) author.charmlevel else 0
                    getCharmLevelView()?.setLevel(level)
                    showNobleName(author)

                    refreshView.d(false)
                    // Keeps the title-bar avatar and name in step with the header after each load.
                    getGoldBorderView()?.setData(author, null, 0, 0)
                    getVerifiedNameText()?.setText(author?.getVerifiedName())

                    // Task state is recomputed after every successful load, so the task dot
                    // reflects the current preference counts.
                    refreshTaskState()

                    // A TabEvent(4) is posted on the shared bus after every successful load.
                    EventBusManager.getInstance().getEventBus().post(TabEvent(4))
                }

                override fun onRefreshFailed() {
                    refreshView.d(false)
                }

                // Status text comes from loadStatus, separately from the profile result.
                override fun onStatusLoaded(status: String?) {
                    getStatusText()?.setText(status)
                }

                // Star counts are received but not used on this page.
                override fun onStarNumLoaded(starNumBean: StarNumBean?) {}
            })

        // Pull-to-refresh runs the same three loads as onResume.
        refreshView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })

        // 标题栏头像和认证名
        goldBorderView = view.findViewById<GoldBorderRoundedView>(R.id.title_avatar)
        verifiedNameText = view.findViewById<TextView>(R.id.title_name)
        goldBorderView?.setBorderWidth(0)
        // Before the first load, the title bar shows the cached author from
        // UserUtils.getMyAuthor(), even when not logged in.
        goldBorderView?.setData(author, null, 0, 0)
        verifiedNameText?.setText(author?.getVerifiedName())

        // 头部标题
        val headerView = view.findViewById<ViewGroup>(R.id.me_header)
        titleBarContainer = view.findViewById<ViewGroup>(R.id.title_bar_container)
        // Starts fully transparent to match the scroll offset of 0 that the listener would
        // compute.
        titleBarContainer?.setAlpha(0f)

        // Over Scroll
        if (DeviceUtils.needDisableOverScroll()) {
            // Over-scroll is turned off only on devices that DeviceUtils flags.
            scrollView?.setOverScrollMode(View.OVER_SCROLL_NEVER)
        }

        // 青少年模式
        if (PreferenceManagerLite.isChildModeOn()) {
            // In child mode, touch listeners that return true consume every touch, so the page can
            // neither scroll nor pull to refresh.
            scrollView?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return true
                }
            })
            refreshView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return true
                }
            })
            // The dynamics entry is also hidden in child mode.
            dynamicsEntry?.setVisibility(View.GONE)

            val childModePageView = ChildModePageView(getContext())
            childModePageView.initMePage()
            // The child-mode page is placed below the title bar: its top margin is the title bar
            // height plus the child-mode offset.
            val topMargin = DisplayUtils.getDimensionPixel(
                context,
                R.dimen.me_title_bar_height
            ) + DisplayUtils.getDimensionPixel(context, R.dimen.me_child_mode_offset)
            val layoutParams =
                childModePageView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = topMargin
            (view as ViewGroup).addView(childModePageView)
        }

        hook.attach(view)

        // 成就列表的触摸交给成就入口处理
        achievementList = view.findViewById<RecyclerView>(R.id.achievement_list)
        // Touches on the medal list are handed to the achievement entry row, so a tap on the list
        // acts like a tap on that row. With no row, the touch is not consumed.
        achievementList?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return btnAchievement?.onTouchEvent(event) ?: false
            }
        })
        val manager = LinearLayoutManager(context)
        // The medals scroll horizontally in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL)
        achievementList?.setLayoutManager(manager)
        // This adapter is the one onRefreshSuccess finds through getAchievementList() and feeds
        // medal data.
        val adapter = AchievementAdapter(context, 30, 30, 10)
        achievementList?.setAdapter(adapter)
    }

    fun getStatusText(): TextView? {
        return statusText
    }

    fun getScrollView(): ScrollView? {
        return scrollView
    }

    fun getGoldBorderView(): GoldBorderRoundedView? {
        return goldBorderView
    }

    fun getVerifiedNameText(): TextView? {
        return verifiedNameText
    }

    fun getUserLevelView(): UserLevelView? {
        return userLevelView
    }

    /**
     * Picks one task type in priority order: first visit, unclaimed rewards, not signed in today,
     * gift not opened, signed, then unknown. For example, with tasks open and not a first visit,
     * reward count 0 and integral count 2 give "rewards_can_receive".
     */
    fun refreshTaskState() {
        val rewardCount = PreferenceManager.getRewardCount(UserUtilsLite.getUid())
        val integralCount = PreferenceManager.getIntegralCount(UserUtilsLite.getUid())
        // Unclaimed means either count is above 0. Both at 0 or below count as nothing to claim.
        val hasUnreceived = !(rewardCount <= 0 && integralCount <= 0)
        if (PreferenceManager.isMyTaskOpen() && PreferenceManager.isFirstVisitMyTask()) {
            taskState.type = "fist_vist_my_task"
        } else if (PreferenceManager.isMyTaskOpen() && hasUnreceived) {
            taskState.type = "rewards_can_receive"
        } else if (PreferenceManager.isCheckinOpen() && !UserUtils.isSignedToday()) {
            taskState.type = "unSignined"
        } else if (PreferenceManager.isCheckinOpen() && UserUtils.isSignedToday() && !UserUtils.isGiftOpened()) {
            taskState.type = "unopenGift"
        } else if (PreferenceManager.isCheckinOpen() && UserUtils.isSignedToday()) {
            taskState.type = "Signined"
        } else {
            taskState.type = "unknown"
        }
        // The dot follows taskState.isShowRedDot for the type just chosen.
        if (taskState.isShowRedDot) {
            taskBtn?.showIndicator(MeBtnView.dotType(), -1)
        } else {
            taskBtn?.hideIndicator(MeBtnView.dotType())
        }
    }

    /**
     * The label starts GONE and becomes visible only for a noble author whose configured noble
     * name is not empty. Every other case clears the text.
     */
    private fun showNobleName(author: AuchorBean?) {
        val view = getNobleText()
        if (view != null) {
            view.setVisibility(View.GONE)
            if (author != null && AuthorBeanHelper.isNoble(author)) {
                val nobilityBean = NobilityManager.getInstance().getNobilityConfiguration(author.getNobleId())
                val name = nobilityBean.getNobleName()
                if (TextUtils.isEmpty(name)) {
                    view.setText("")
                } else {
                    view.setVisibility(View.VISIBLE)
                    view.setText(name)
                }
            } else {
                view.setText("")
            }
        }
    }

    /**
     * The count is stored even when the message button does not exist yet. showMsgIndicator later
     * consults that stored value.
     */
    fun setUnreadCount(unreadCount: Int) {
        unReadCount = unreadCount
        if (messageBtn != null) {
            // A positive count shows the number badge. Zero or below hides only the number badge.
            if (unReadCount > 0) {
                messageBtn?.showIndicator(MeBtnView.numberType(), unreadCount)
            } else {
                messageBtn?.hideIndicator(MeBtnView.numberType())
            }
        }
    }

    /**
     * Called by the load listener with the club id, or with null when no club info came back.
     */
    fun setKnightGroupClubId(clubId: Int?) {
        this.clubId = clubId
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushUserLevel: PushAnchorLevelUpBean) {
        if (charmLevelView != null) {
            charmLevelView?.setLevel(pushUserLevel.charmlevel)
        }
    }

    // 本页不显示签到角标，保持空实现
    fun showCheckinIndicator(show: Boolean) {
    }
}
