/*
 * Hosts a LiveGiftView gift panel and sets it up from a parcelled GiftPanelWithData plus three
 * booleans passed through newInstance. On view creation it looks for a GiftPanelListener among
 * ancestor fragments or the activity. It binds the view to that listener's event subject, then
 * shows one of four layouts (two-way PK, multi PK, proom, normal) based on the panel type.
 * Commands reach the view two ways: EventBus GiftPanelEvents delivered on the main thread, and
 * GiftEvents pushed through the listener's subject and re-dispatched on the main thread. A
 * GiftPanelViewModel scoped to the nearest ancestor owner holds orientation and panel type. The
 * EventBus registration lasts from onCreate to onDestroy; the subject observer lasts for each
 * view.
 */
package com.bralefen.giftnew

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.logMessage
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.giftnew.event.DismissGiftPanelEvent
import com.bralefen.giftnew.event.GiftPanelEvent
import com.bralefen.giftnew.event.OnGiftPanelDismissedEvent
import com.bralefen.giftnew.event.SelectGiftEvent
import com.bralefen.giftnew.event.ShowGiftIndicatorEvent
import com.bralefen.giftnew.event.StopPKModeEvent
import com.bralefen.giftnew.event.SwitchReceiversEvent
import com.bralefen.giftnew.event.UpdateCurrentWatchesCount
import com.bralefen.giftnew.event.UpdateProomDataEvent
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkAuthorSelectListener
import com.bralefen.giftnew.manager.authorlist.proom.ProomAuthorSelectListener
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.manager.EventBusManager
import com.bralefen.pk.MultiPkGroup
import com.bralefen.user.UserUtilsLite
import com.prinono.zego.bean.LinkPkGetPkInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class GiftPanelFragment : BaseFragment() {

    companion object {

        /**
         * Argument keys shared by newInstance, which writes them, and the lazy properties, which
         * read them, so a key must match on both sides.
         */
        private const val ARG_PANEL_DATA = "key_gift_panel_with_data"
        private const val ARG_SHOW_ANIM = "key_show_anim"
        private const val ARG_LANDSCAPE = "key_land_scape"
        private const val ARG_VIDEO_LAND = "key_video_land"

        /**
         * 创建礼物面板Fragment
         * @param giftPanelWithData 礼物面板数据
         * @param showAnim 是否显示动画
         * @param landScape 是否横屏模式
         * @param videoLand 是否横向视频
         * @return 礼物面板Fragment实例
         */
        @JvmOverloads
        fun newInstance(
            giftPanelWithData: GiftPanelWithData,
            showAnim: Boolean,
            landScape: Boolean,
            videoLand: Boolean
        ): GiftPanelFragment {
            val bundle = Bundle().apply {
                putParcelable(ARG_PANEL_DATA, giftPanelWithData)
                putBoolean(ARG_SHOW_ANIM, showAnim)
                putBoolean(ARG_LANDSCAPE, landScape)
                putBoolean(ARG_VIDEO_LAND, videoLand)
            }
            // Values travel in the arguments Bundle so they are restored when the system
            // re-creates the fragment.
            return GiftPanelFragment().apply {
                arguments = bundle
            }
        }
    }

    // region Private Properties
    private val logTag = "GiftPanel"
    /**
     * Scoped to the owner returned by findViewModelStoreOwner rather than to this fragment, so
     * panels under the same ancestor share one instance; onDestroyView calls clearPanelState to
     * reset it.
     */
    internal val viewModel: GiftPanelViewModel by viewModels(ownerProducer = { findViewModelStoreOwner() })

    /**
     * The non-null assertion means the fragment must be built through newInstance; a missing
     * parcel throws on first read, which happens in setupGiftView.
     */
    private val panelData by lazy { requireArguments().getParcelable<GiftPanelWithData>(ARG_PANEL_DATA)!! }
    private val landScape by lazy { requireArguments().getBoolean(ARG_LANDSCAPE) }
    private val videoLandscape by lazy {
        requireArguments().getBoolean(ARG_VIDEO_LAND)
    }
    /**
     * Computed once from panelData and kept for the fragment's life; it picks the branch in
     * showPanelByType and is the value handed to updatePanelType.
     */
    private val pkType by lazy { panelData.panelType2() }
    /**
     * Set by id lookup in onViewCreated and never reset to null in onDestroyView, so between views
     * it still points at the last view; every use goes through a null-safe call.
     */
    var giftView: LiveGiftView? = null
        private set
    /**
     * Looked up once and cached, so the ancestor found on first access stays in use for the
     * fragment's whole life.
     */
    internal val giftPanelListener by lazy { findGiftPanelListener() }
    private val parentListener: Listener? by lazy { findListener() }
    /**
     * Null events are dropped; others go to handleGiftEvent, which moves processing onto the main
     * thread whatever thread the subject notifies on.
     */
    private val giftEventObserver = GiftEventObserver { event ->
        if (event == null) {
            return@GiftEventObserver
        }
        handleGiftEvent(event)
    }
    // endregion Private Properties

    // region Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GiftViewPlatFromState.markHidden()
        // Paired with unregister in onDestroy, so EventBus delivery follows the fragment's life,
        // not the view's; events arriving between views act on the last giftView or do nothing if
        // none was ever set.
        EventBusManager.getInstance().getEventBus().register(this)
        // Seeds the shared ViewModel with the orientation from arguments before any view or
        // collector exists.
        viewModel.updateOrientation(OrientationChange(landScape, videoLandscape))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LiveGiftView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // onViewCreated finds the view again by this same id, so the two must stay in step.
            id = R.id.ak
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().getEventBus().unregister(this)
        // 清理资源
        giftView?.let { giftView ->
            giftView.clearGiftCache()
            giftView.setBackpackUseListener(null)
            giftView.setOnGiftCallBack(null)
            giftView.setInvisibleCallBack(null)
            giftView.setPopupViewObserver(null)
            giftView.setLinkMembersListener(null)
            giftView.setScrollController(null)
        }
    }

    override fun onDestroyView() {
        // Uses the parent Listener's answer; when no Listener is found among the ancestors or the
        // activity, true is passed.
        giftView?.setGiftTrigger(parentListener?.shouldKeepGiftView() ?: true)
        // The observer is added again by bindData when the next view is created.
        giftPanelListener?.getGiftEventSubject()?.removeObserver(giftEventObserver)
        // Clears the shared ViewModel so a later view under the same owner does not start with
        // this panel's leftover state.
        viewModel.clearPanelState()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GiftPanelEvent) {
        // GiftPanelEvent subtypes not listed here are silently ignored.
        when (event) {
            is DismissGiftPanelEvent -> {
                // Clears the panel type in the ViewModel before dismissing, so collectors see no
                // active type while the view animates out.
                viewModel.updatePanelType(null)
                giftView?.dismissGiftView(event.noAnim)
            }

            is StopPKModeEvent -> {
                giftView?.setGiftSubTab(event.platform)
            }

            is OnGiftPanelDismissedEvent -> {
                viewModel.updatePanelType(null)
                giftPanelListener?.resetPanel()
            }

            is ShowGiftIndicatorEvent -> {
                giftPanelListener?.setShowNewTips(event.isShowNewTips)
            }

            is UpdateCurrentWatchesCount -> {
                giftView?.setUserId(event.watches)
            }

            is SelectGiftEvent -> {
                // The model carries only the gift id, with every other field left at its default,
                // before the listener's sendGift receives it.
                val gift = GiftModel().apply { giftid = event.giftId }
                giftPanelListener?.sendGift(gift)
            }

            is UpdateProomDataEvent -> {
                giftView?.updateProomAuthor(null, event.proomGiftAuthorData)
            }

            is SwitchReceiversEvent -> {
                val list = event.uids
                giftView?.updateGiftList(list)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        giftView = view.findViewById(R.id.ak)

        // With no listener, or a listener with no event subject, the method returns here: nothing
        // is bound, no panel is shown, no state is collected, and the show-anim and
        // observeGiftState coroutines below are never launched.
        if (giftPanelListener == null) {
            return
        }

        if (giftPanelListener?.getGiftEventSubject() == null) {
            return
        }

        // Runs before the collectors start, so the view is already bound and the panel type set
        // when the first values arrive.
        setupGiftView()
        // Each state gets its own child coroutine, so one that suspends does not hold up the
        // others.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            launch {
                collectOrientation()
            }
            launch {
                collectGiftExtraTitle()
            }
            launch {
                collectNamedGiftInfo()
            }
            launch {
                collectBackpackItems()
            }
            launch {
                collectEmperorAuthor(this@GiftPanelFragment)
            }
            launch {
                collectFollowMap()
            }
            launch {
                collectGiftCount()
            }
            launch {
                collectSelectedGiftModel()
            }
            launch {
                collectShowFlag(this@GiftPanelFragment)
            }
            launch {
                collectMultipkAuthor(this@GiftPanelFragment)
            }
            launch {
                collectGiftIds(this@GiftPanelFragment)
            }
            launch {
                collectGiftTag(this@GiftPanelFragment)
            }
            launch {
                collectGiftAuthor()
            }
            launch {
                collectGiftSubTab()
            }
            launch {
                collectGiftTabIndex()
            }
            launch {
                collectGiftViewMode()
            }
            launch {
                collectPanelPosition()
            }
        }

        // Runs once, the first time the view reaches RESUMED, and releases the view only when the
        // show-anim argument was true.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            arguments?.let { arg ->
                if (arg.getBoolean(ARG_SHOW_ANIM)) {
                    giftView?.dispatchRelease()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // repeatOnLifecycle starts observeGiftState on each resume and cancels it on pause, so
            // it is restarted rather than run once.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeGiftState()
            }
        }
    }
    // endregion Lifecycle Methods

    // region Private Methods

    fun onGiftAuthorChanged(giftAuthor: AuchorBean?) {
        // A null author is passed straight through to setAnchorBean.
        giftView?.setAnchorBean(giftAuthor)
    }

    private fun observeGiftState() {

    }

    // region Event Handlers

    private fun handleGiftEvent(event: GiftEvent) {
        // Uses the fragment's lifecycleScope rather than the view's, so events that arrive after
        // the view is destroyed still run against the last giftView until onDestroy cancels the
        // scope.
        lifecycleScope.launch(Dispatchers.Main) {
            processGiftEvent(event)
        }
    }

    /**
     * Event types not matched here fall to the two-argument handleGiftEvent overload, which
     * receives this fragment as well.
     */
    private fun processGiftEvent(event: GiftEvent) {
        when (event) {
            is GiftViewUseEvent -> {
                giftView?.backpackUse(event.data, event.listener)
            }

            is GiftViewSendEvent -> {
                giftView?.sendGiftLikeClick(
                    event.param,
                    event.force
                )
            }

            is GiftViewPlatformEvent -> {
                giftView?.sendGiftLikeClick(
                    event.platform,
                    event.subTabIndex,
                    event.describeContent()
                )
            }

            is GiftViewSelectEvent -> {
                giftView?.setGiftViewSelect(event.select, event.fromSource, event.position)
            }

            is GiftViewPlatformSourceEvent -> {
                giftView?.setGiftPlatformAndSource(
                    event.platform,
                    event.source,
                    event.scrollToPosition
                )
            }

            is GiftViewSubTabEvent -> {
                giftView?.setGiftSubTab(event.subTabIndex)
            }

            is UpdateProomUserEvent -> {
                // Only author updates are applied; events with isAuthor false are dropped.
                if (event.isAuthor) {
                    giftView?.updateProomAuthor(event.user, event.proomGiftAuthorData)
                }
            }

            is UpdatePanDaoInfoEvent -> {
                // updateGiftList takes a list, so the single uid is wrapped; for example, uid "42"
                // becomes the one-element list ["42"].
                val idList = ArrayList<String>()
                idList.add(event.uid)
                giftView?.updateGiftList(idList, event.inPandao)
            }

            else -> handleGiftEvent(event, this)
        }
    }

    /**
     * Order matters: bind the view and attach the observer first, then publish the panel type,
     * then build the layout for that type.
     */
    private fun setupGiftView() {
        giftView?.let { giftView ->
            bindData(
                giftView,
                panelData,
                giftPanelListener,
                giftEventObserver
            )
        }
        viewModel.updatePanelType(pkType)
        showPanelByType()
    }

    /**
     * 加载PK礼物面板
     * @param platform 平台标识
     * @param hostAuthor 主播信息
     * @param pkObjStr pk信息(json)
     * @param liveState 直播状态
     */
    private fun showPkGift(platform: Int, hostAuthor: AuchorBean?, pkObjStr: String, liveState: LiveState?) {
        // The JSONObject constructor throws JSONException on malformed text; it is not caught
        // here, so it propagates out of onViewCreated.
        val pkObj = JSONObject(pkObjStr)
        // The host author must be non-null; the assertion throws otherwise.
        val uid = hostAuthor!!.getUid()//当前主播UID
        val pkInfo = LinkPkGetPkInfoBean()
        // If pkInfo is missing, the bean keeps its defaults; otherwise absent keys read as empty
        // strings via optString and as 0 via optInt.
        val pkInfoObj = pkObj.optJSONObject("pkInfo")
        if (pkInfoObj != null) {
            pkInfo.setPkid(pkInfoObj.optString("pkId"))
            pkInfo.setLiveid(pkInfoObj.optString("liveid"))
            pkInfo.setSponsor(pkInfoObj.optString("sponsor"))
            pkInfo.setTime_limit(pkInfoObj.optString("time_limit"))
            pkInfo.setIs_official(pkInfoObj.optString("is_official"))
            pkInfo.setBegin_time(pkInfoObj.optString("begin_time"))
            pkInfo.setEnd_time(pkInfoObj.optString("end_time"))
            pkInfo.setStatus(pkInfoObj.optInt("status"))
            pkInfo.setNew_status(pkInfoObj.optInt("new_status"))
            pkInfo.setWinner(pkInfoObj.optInt("winner"))
        }
        val context = LinkPkGetPkInfoBean.ContextBean()
        val pkAuthorList = ArrayList<LinkPkGetPkInfoBean.ContextBean.PkinfoBean>()
        var isHostInPk = false
        val authors = pkObj.optJSONArray("author_array")
        if (authors != null) {
            // Entries that are not JSON objects still add a blank PkinfoBean, so the list always
            // matches the array length; for example, three entries with one bad one give three
            // beans, one empty.
            for (i in 0 until authors.length()) {
                val author = LinkPkGetPkInfoBean.ContextBean.PkinfoBean()
                val authorObj = authors.optJSONObject(i)
                if (authorObj != null) {
                    author.setUid(authorObj.optString("uid"))
                    if (TextUtils.equals(author.getUid(), uid)) {
                        isHostInPk = true
                    }
                    author.setLiveid(authorObj.optString("live_id"))
                    val authorUserBean = authorObj.optJSONObject("user")
                    if (authorUserBean != null) {
                        // A user object that fails to parse is only printed, and that author bean
                        // keeps no AuchorBean.
                        try {
                            author.setAuchorBean(JSONUtils.fromJson(AuchorBean::class.java, authorUserBean.toString()))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                pkAuthorList.add(author)
            }
        } else {
            LogManager.getInstance().writeLog("showPkGift", "pkObj--author_array 为空")
        }
        // The panel only proceeds when the host's uid appears among the PK authors; for example,
        // with authors "5" and "9" and host "7" it returns without touching the view. A missing
        // author_array always ends here too.
        if (!isHostInPk) {
            return
        }

        context.setPkinfo(pkAuthorList)
        pkInfo.setContext(context)

        // 设置礼物标志。
        if (liveState != null) {
            giftView?.setShowGiftViewWithFlag(
                liveState.linkRoomGiftOpen ?: false,
                liveState.isMultiPk ?: false
            )
        }
        giftView?.setGiftViewType(platform)
        // Replaces the slot that bindData set from data.source.
        giftView?.setGiftSlot(227)
        // The last argument is true when there is no liveState or linkRoomGiftOpen is null or
        // false; it is false only for an explicit true.
        giftView?.showPkGift(pkInfo, null, liveState == null || liveState.linkRoomGiftOpen != true)
    }

    /**
     * 直接加载非PK相关礼物面板
     * @param platform 平台标识
     * @param hostAuthor 主播信息
     * @param liveState 直播状态
     */
    private fun showNormalGiftPanel(
        giftView: LiveGiftView,
        platform: Int,
        hostAuthor: AuchorBean?,
        liveState: LiveState?
    ) {
        giftView.setGiftTag(liveState?.rewardExtra)
        // The normal layout sets the tag, visibility flag, anchor and type first, and refreshAll
        // runs last so it sees all of them.
        giftView.setShowGiftView(false)
        giftView.setAnchorInfo(hostAuthor)
        giftView.setGiftViewType(platform)
        giftView.refreshAll()
    }

    private fun showPanelByType() {
        logMessage(logTag, "showPanelByType() called,panelType:$pkType,platform:${panelData.platform},liveState:${panelData.liveState}")
        when (pkType) {
            GiftPanelType.TWO_PK -> {
                // TWO_PK requires liveState and its pkObj to be non-null; the assertion throws
                // otherwise.
                showPkGift(panelData.platform, panelData.author, panelData.liveState?.pkObj!!, panelData.liveState)
            }
            GiftPanelType.MULTI_PK -> {
                // The Boolean result is ignored; a null snapshot simply leaves the view without a
                // multi-PK layout.
                showMultiPkGift(panelData.platform, panelData.liveState, panelData.selectUid)
            }
            GiftPanelType.PROOM -> {
                val platform = panelData.platform
                val author = panelData.author
                // PROOM requires both liveState and its proomData; either being null throws here.
                val liveState = panelData.liveState!!
                val result = liveState.proomData!!
                showProomGift(
                    platform,
                    author,
                    result,
                    panelData.selectUid,
                    panelData.selectGiftData
                )
            }

            GiftPanelType.NORMAL -> {
                // Only this branch needs a non-null view up front, because showNormalGiftPanel
                // takes the view as a non-null parameter.
                giftView?.let { giftView ->
                    showNormalGiftPanel(giftView, panelData.platform, panelData.author, panelData.liveState)
                }
            }
        }
    }

    /**
     * 绑定信息
     * @param view LiveGiftView
     * @param data 礼物面板的信息
     * @param listener 礼物面板的接口回调
     */
    private fun bindData(
        view: LiveGiftView,
        data: GiftPanelWithData,
        listener: GiftPanelListener?,
        giftEventObserver: GiftEventObserver
    ) {
        // Returns without binding anything when there is no listener or subject, matching the
        // guard in onViewCreated.
        if (listener == null || listener.getGiftEventSubject() == null) {
            return
        }

        var multiCallBack = listener.getMultiCallBack()
        // Callbacks are installed only when the listener supplies a multi callback; otherwise the
        // view keeps whatever it already had.
        if (multiCallBack != null) {
            view.setBackpackUseListener(multiCallBack.backpackUseListener)
            view.setOnGiftCallBack(multiCallBack.onGiftCallBack)
            view.setInvisibleCallBack(multiCallBack.invisibleCallBack)
        }
        listener.getGiftEventSubject()?.let { subject ->
            // 设置观察者
            view.setEventSubject(subject)

            // Added once per view here and removed in onDestroyView, so each view has exactly one
            // registration of this observer.
            subject.addObserver(giftEventObserver)
        }

        // The listener is told in this order: view added, shown, then hidden.
        listener.onGiftViewAdded(view)
        listener.showGiftView(view)
        listener.hideGiftView(view)

        // Replays the listener's current room event data, if it has any, into the new view.
        listener.getLiveRoomEventData()?.let { eventData ->
            view.onRoomCommonEvent(eventData)
        }

        view.setVisibility(View.VISIBLE)
        view.setGiftSlot(data.source)
        view.setAnchorInfo(data.author)
        view.sendGift(data.platform, "live", data.simpleFeed.relateid)
        // Null support flags on the feed count as false.
        view.setGiftLocked(data.simpleFeed.support3DGift ?: false)
        view.setGiftEnabled(data.simpleFeed.isSupportVirtualGift ?: false)
        view.setRoomId(data.simpleFeed.tjdot)
    }

    /**
     * 多人PK礼物面板
     * @param platform 来源
     * @param liveState 直播间状态, 用于获取直播间状态下的相关数据
     */
    private fun showMultiPkGift(
        platform: Int,
        liveState: LiveState?,
        selectUid: String?
    ): Boolean {
        // With a multi-PK group, a group-backed helper is built; otherwise the listener must
        // supply one, and the assertion throws if the listener or its helper is null.
        val multiPkGroup = giftPanelListener?.getMultiPkGroup()
        val multiPkGiftHelper: MultiPkGiftHelper = if (multiPkGroup != null) {
            MultiPkGiftHelperPkGroupImpl(
                multiPkGroup,
                liveState
            )
        } else {
            giftPanelListener?.multiPkGiftHelper()!!
        }
        val giftTarget = multiPkGiftHelper.getRecipients()
        val builder = MultiPkGiftAuthorDataBuilder
        // The builder receives the pk id, recipients, extra authors (empty when absent), the
        // preselected uid and the current user id; a null snapshot means nothing is shown and
        // false is returned.
        val panelSnapshot = builder.createPanelSnapshot(
            multiPkGiftHelper.getPkId(),
            giftTarget,
            liveState?.multiPkData?.extAuthorArray ?: emptyList(),
            selectUid,
            UserUtilsLite.getUserId()
        )
        if (panelSnapshot != null) {
            showMultiPkSnapshot(liveState, platform, panelSnapshot)
            return true
        }
        return false
    }

    /**
     * 设置标志
     * @param liveState 直播间状态, 用于获取直播间状态下的相关数据
     * @param panelSnapshot 多PK相关的快照
     */
    private fun showMultiPkSnapshot(liveState: LiveState?, platform: Int, panelSnapshot: MultiPkGiftPanelSnapshot) {
        // Unlike showPkGift, the first flag is always true here; the multi-PK flag defaults to
        // false when liveState or isMultiPk is null.
        giftView?.setShowGiftViewWithFlag(true, liveState?.isMultiPk ?: false)
        giftView?.setGiftTag(liveState?.rewardExtra)
        giftView?.setGiftViewType(platform)
        giftView?.showMultipkGift(panelSnapshot.selectUser, panelSnapshot.authorData, multipkAuthorListener)
    }

    /**
     * PRoom 礼物面板
     * @param platform 平台标识
     * @param author 主播信息
     * @param result 当前房间的proom连麦数据
     */
    private fun showProomGift(
        platform: Int,
        author: AuchorBean?,
        result: ProomData,
        selectUid: String?,
        selectGiftData: SelectGiftData?
    ) {
        // Only an explicit false counts as non-proom. A null isProom takes the
        // setAnchorBean branch.
        if (result.isProom == false) {
            giftView?.setAnchorInfo(author)
        } else {
            giftView?.setAnchorBean(author)
        }
        giftView?.setGiftViewType(platform)
        // proomUsers must be non-null. The first user whose uid equals selectUid is chosen; for
        // example, selectUid "7" with users "3" and "7" picks the second. With no match the result
        // is null, and a null selectUid matches only a user with a null uid.
        val selectAuthor: AuchorBean? = result.proomUsers!!.firstOrNull { proomUser ->
            TextUtils.equals(selectUid, proomUser.user?.uid)
        }?.user

        giftView?.showProomGift(
            selectAuthor,
            ProomGiftAuthorData(result.proomUsers, result.update),
            proomAuthorListener,
            proomGiftViewListener
        )
        // Installed only when a gift is preselected. Each of the three outcomes re-enables the
        // panel and clears the callback, so it serves one gift-list result only.
        if (selectGiftData != null) {
            giftView?.setGiftListCallBack(object : GiftManagerCache.GetGiftListBeanCallBack {
                override fun onRepeat(list: List<GiftCustomRepeatBean>?) {
                    giftView?.let { giftView ->
                        giftView.setGiftListCallBack(null)
                        giftView.setGiftPanelEnabled(true)
                    }
                }

                override fun onGiftListBean(listBean: GiftListBean) {
                    giftView?.let { giftView ->
                        giftView.setGiftPanelEnabled(true)
                        selectGiftData.apply {
                            // A null categoryType is sent as 0, and the last argument is always
                            // -1.
                            giftView.sendGiftRequestAuto(
                                giftId,
                                giftName,
                                categoryType ?: 0, -1
                            )
                        }
                        giftView.setGiftListCallBack(null)
                    }
                }

                override fun onFailure() {
                    giftView?.let { giftView ->
                        giftView.setGiftListCallBack(null)
                        giftView.setGiftPanelEnabled(true)
                    }
                }
            })
        }
    }

    // region Finder Methods
    private fun findViewModelStoreOwner(): ViewModelStoreOwner {
        // Walks up to the nearest ancestor fragment implementing GiftPanelViewModelStoreOwner,
        // then tries the activity, and finally falls back to the activity as the store owner.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is GiftPanelViewModelStoreOwner) {
            parent = parent.parentFragment
        }
        val owner = parent as? GiftPanelViewModelStoreOwner ?: activity as? GiftPanelViewModelStoreOwner
        return owner?.getViewModelStoreOwner() ?: requireActivity()
    }

    /**
     * The nearest ancestor fragment that implements the interface wins over the activity.
     */
    private fun findGiftPanelListener(): GiftPanelListener? {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (parent is GiftPanelListener) {
                return parent
            }
            parent = parent.parentFragment
        }
        return activity as? GiftPanelListener
    }

    /**
     * Uses the same search order as findGiftPanelListener: nearest ancestor fragment first, then
     * the activity.
     */
    private fun findListener(): Listener? {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (parent is Listener) {
                return parent
            }
            parent = parent.parentFragment
        }
        return activity as? Listener
    }
    // endregion Finder Methods

    // endregion Private Methods

    // region Public Interfaces
    interface Listener {

        /**
         * Read only in onDestroyView, where the answer goes to setGiftTrigger.
         */
        fun shouldKeepGiftView(): Boolean
    }
    // endregion Public Interfaces

    private val proomAuthorListener = object : ProomAuthorSelectListener {
        override fun onAuthorSelected(author: AuchorBean?) {
            // Null or empty uids are ignored; a non-empty uid means author is non-null, which the
            // assertion relies on.
            if (!TextUtils.isEmpty(author?.uid)) {
                giftPanelListener?.selectAuthor(author!!.uid, true)
            }
        }

        override fun onSelectionCleared() {
            giftPanelListener?.refreshPanel()
        }

        override fun onAuthorDeselected(author: AuchorBean?) {
            if (!TextUtils.isEmpty(author?.uid)) {
                giftPanelListener?.selectAuthor(author!!.uid, false)
            }
        }
    }

    private val proomGiftViewListener = object : ProomGiftViewListener {
        override fun isGiftPanelEnabled(): Boolean {
            // Both queries answer false when no listener was found.
            return giftPanelListener?.isGiftPanelEnabled() ?: false
        }

        override fun isPanelShowing(): Boolean {
            return giftPanelListener?.isPanelShowing() ?: false
        }
    }

    private val multipkAuthorListener = object : MultipkAuthorSelectListener {
        override fun onAuthorSelected(author: AuchorBean?) {
            // Selecting an author in the multi-PK list opens that user's card rather than changing
            // the gift receivers.
            if (!TextUtils.isEmpty(author?.uid)) {
                giftPanelListener?.showUserCard(author?.uid)
            }
        }

        override fun onSelectionCleared() {
            giftPanelListener?.dismissPanel()
        }
    }

    @Deprecated("只在老的WatchesList中使用，待下线")
    class MultiPkGiftHelperPkGroupImpl(
        private val multiPkGroup: MultiPkGroup,
        private val liveState: LiveState?
    ) : MultiPkGiftHelper {
        /**
         * Every method returns a fixed value regardless of the group and state passed to the
         * constructor.
         */
        override fun hasGiftMember(): Boolean {
            return false
        }

        override fun getRecipients(): List<MultiPkRecipientDisplayItem> {
            return emptyList()
        }

        override fun getPkId(): String {
            return ""
        }
    }

    /**
     * Supplies showMultiPkGift with the recipients and pk id used to build the panel snapshot.
     */
    interface MultiPkGiftHelper {
        fun hasGiftMember(): Boolean
        fun getRecipients(): List<MultiPkRecipientDisplayItem>
        fun getPkId(): String
    }
}
