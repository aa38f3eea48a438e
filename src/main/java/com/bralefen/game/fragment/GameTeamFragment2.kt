/*
 * Shows a filterable list of game-team items and chat rooms with a pinned barrage and short voice
 * clips, feeding a RecyclerListViewWrapper from GameTeamViewModel2. The viewModel is built through
 * this fragment's own default factory from the category argument, so the fragment must be created
 * via newInstance. Filter callbacks write into the viewModel and then call loadMore, while the
 * view model's pageEvents and failureEvents flows drive refreshComplete and loadMoreComplete on
 * the wrapper. Voice clips are read from a local file path or downloaded first, and currentUrl in
 * the viewModel decides which clip a finished download may play. An EventBus subscription sets a
 * flag that onResume turns into a single list refresh.
 */
package com.bralefen.game.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.addSourceAndRankNumToFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.env.AppEnvLite
import com.bralefen.expansionwall.interfaces.RefreshTopLayout
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.game.adapter.GameTeamAdapter
import com.bralefen.game.adapter.GameTeamListener
import com.bralefen.game.entity.BarragesItem
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.entity.Rooms
import com.bralefen.game.view.DanmuSend
import com.bralefen.game.view.DragBox
import com.bralefen.game.viewmodel.GameTeamViewModel2
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.kotlin.fragment.viewModelFactory
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.isReceiveInvite
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpUtilsLite
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.staggeredfeed.sub.FragmentShowListener
import com.bralefen.subfeed.GameChatRoomFeedListActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpKt
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.voice.VoiceDealingManager
import com.bralefen.voice.VoicePlayViewCloseEvent
import com.bralefen.voicesign.view.PlayListerner
import com.bralefen.voicesign.view.VoiceSignAudioPlayer
import java.io.File
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the adapter's GameTeamListener and as a tab, show and refresh-top target for its host.
 * Every click that opens a profile, order, scheme, URL or dialog first sends logged-out users to
 * login.
 */
class GameTeamFragment2 : BaseFragment(),
    RefreshTopLayout,
    FragmentShowListener,
    HasDefaultViewModelProviderFactory,
    TabFragListener,
    GameTeamListener {

    companion object {
        private const val KEY_CATEGORY = "key_category"
        private const val KEY_CATEGORY_POSITION = "key_category_position"

        /**
         * Packs the category and its position into the arguments; getCategoryArgument later reads
         * the category back with a non-null assertion, so an instance built without this method
         * throws on first access.
         */
        fun newInstance(
            category: HjFeedCategoryItemSub,
            categoryPosition: Int
        ): GameTeamFragment2 {
            val bundle = Bundle().apply {
                putParcelable(KEY_CATEGORY, category)
                putInt(KEY_CATEGORY_POSITION, categoryPosition)
            }
            val fm = GameTeamFragment2()
            fm.arguments = bundle
            return fm
        }
    }

    /**
     * Set by onEventMainThread and cleared by onResume after it triggers exactly one refresh.
     */
    private var needsRefresh = false
    private var recyclerWrapper: RecyclerListViewWrapper<List<GameTeamBaseItem>, List<GameTeamBaseItem>>? =
            null
    private var adapter: GameTeamAdapter? = null
    /**
     * Holds the barrage-send dialog while it exists; the dismiss listener resets it to null, so
     * onClearFilter builds a fresh dialog on the next tap.
     */
    private var dialog: Dialog? = null
    /**
     * True between onLoadStart and onLoadResult of a download, and used to reject a second
     * download while one is running.
     */
    private var isAudioLoading = false

    /**
     * Source labels written onto feeds in onRoomClick and onFeedClick, and passed to the watch
     * screen and the chat-room list.
     */
    private val firstSource = "组队"

    private val secondSource = "game_team_hall"

    /**
     * Lazy because requireArguments only works once the fragment has its arguments, and viewModel
     * creation reads category.room_source.
     */
    private val category by lazy { getCategoryArgument() }

    private val viewModel by viewModels<GameTeamViewModel2>()

    private val layoutManager by lazy { createLayoutManager() }

    /**
     * A pull-to-refresh clears every filter before reloading, whereas onLoadMore keeps the current
     * filters.
     */
    private val refreshListener = object :
        RecyclerListViewWrapper.RefreshListener<List<GameTeamBaseItem>, List<GameTeamBaseItem>> {
        override fun onRefresh(
            wrapper: RecyclerListViewWrapper.RefreshCallback<List<GameTeamBaseItem>, List<GameTeamBaseItem>>,
            pullToRefresh: Boolean
        ) {
            viewModel.resetFilters(true)
            viewModel.setRefreshing(true)
            viewModel.refresh()
        }

        override fun onLoadMore(wrapper: RecyclerListViewWrapper.RefreshCallback<List<GameTeamBaseItem>, List<GameTeamBaseItem>>) {
            viewModel.loadMore(true)
        }
    }
    private val voiceManager by lazy { createVoiceManager() }
    private val audioPlayer by lazy { createAudioPlayer() }

    /**
     * viewModels() asks this factory, so the view model always gets the application and
     * category.room_source through createViewModel.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory(this, GameTeamViewModel2::class.java) { createViewModel() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_team2, container, false)
    }
    private fun initView(root: View) {
        // The id comes from the staggeredfeed module's R, not this module's.
        recyclerWrapper = root.findViewById(com.bralefen.staggeredfeed.R.id.recycler_wrapper)
        recyclerWrapper?.apply {
            recyclerView.background=null
            val gameTeamAdapter = GameTeamAdapter(this, this.context, viewModel,this@GameTeamFragment2)
            this@GameTeamFragment2.adapter = gameTeamAdapter
            setup(this@GameTeamFragment2.layoutManager, gameTeamAdapter,refreshListener,null)
            setListener(object : RecyclerListViewWrapper.Listener {
                override fun onEmptyViewJumpClick(v: View?) {}
                // Retrying from the error view runs the same path as a pull-to-refresh through
                // refreshListener.
                override fun onErrorViewRefreshClick(v: View?) {
                    recyclerWrapper?.refresh()
                }
            })
        }
        val drawBoxView=root.findViewById<ComposeView>(R.id.drag_box)
        drawBoxView.setContent {
            // The floating box opens the order-list page only when the viewModel holds a non-empty
            // orderListScheme; otherwise a tap by a logged-in user does nothing.
            DragBox {
                if (!UserUtilsLite.isUserLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(activity)
                    return@DragBox
                }
                if(viewModel.orderListScheme.isNotEmpty())
                {
                    JumpUtils.H5Inner.create(viewModel.orderListScheme).startActivity(requireContext())
                }

            }
        }

    }


    /**
     * Uses BundleCompat so the typed parcel read works across API levels; the !! makes a missing
     * category throw.
     */
    private fun getCategoryArgument(): HjFeedCategoryItemSub {
        return BundleCompat.getParcelable(
            requireArguments(),
            KEY_CATEGORY,
            HjFeedCategoryItemSub::class.java
        )!!
    }


    private fun createViewModel(): GameTeamViewModel2 {
        return GameTeamViewModel2(requireApplication(this), category.room_source)
    }


    /**
     * Lazy so that requireContext is only called once the wrapper is set up in initView.
     */
    private fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(requireContext())
    }

    private fun createVoiceManager(): VoiceDealingManager {
        return VoiceDealingManager()
    }

    private fun createAudioPlayer(): VoiceSignAudioPlayer {
        return VoiceSignAudioPlayer(false)
    }

    private fun onDialogDismissed(d: DialogInterface) {
        dialog = null
    }
    private fun showErrorToast(errMsg: String)
    {
        ToastUtils.showToast(errMsg)
    }
    private fun showDeleteSuccess() {
        ToastUtils.showToast("删除成功")
    }
    /**
     * setFlag(false) is passed to the H5 jump builder as given.
     */
    override fun onSchemaClick(schema: String) {

        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        JumpUtils.H5Inner.create(schema).setFlag(false).start()
    }
    /**
     * Moves the pinned barrage to the head of the top list and clears the pin, so a second tap
     * does nothing; for example, top [a, b] with pinned p becomes [p, a, b] with no pin.
     */
    override fun onMoreClick() {
        val barragesItem = viewModel.pinnedBarrage.value
        if (barragesItem != null) {
            val tttBarrages = viewModel.barragesTop.value.toMutableList()
            tttBarrages.add(0, barragesItem)
            viewModel.setBarragesTop(tttBarrages)
            viewModel.setPinnedBarrage(null)
        }
    }

    /**
     * Every filter change goes through here and asks the viewModel for data using the filters it
     * now holds.
     */
    private fun requestList() {
        // 重新加载数据
        viewModel.loadMore()
    }

    /**
     * Works as a toggle: tapping the clip that is current stops it and clears the url and time,
     * and tapping any other clip starts it.
     */
    override fun onUrlClick(url: String) {
        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        if (viewModel.currentUrl.value == url) {
            // 停止播放
            stopPlayback()
            viewModel.setCurrentUrl("")
            viewModel.setPlayingTime(0)
        } else {
            // 开始播放
            playOrDownload(url)
        }
    }
    private fun stopPlayback() {
        viewModel.updatePlaying(false)
        audioPlayer.stop()
    }

    /**
     * A clip already on disk at getAudioFilePath(url) plays at once. Otherwise currentUrl is set
     * before the download starts, so onLoadResult can tell whether this url is still the one
     * wanted. Downloads are refused while offline or while another one is running, and -1 is
     * passed as the message id.
     */
    private fun playOrDownload(url: String) {
        val path = VoiceDealingManager.getAudioFilePath(url)
        if (File(path).exists()) {
            viewModel.setCurrentUrl(url)
            playAudio(path)
        } else {
            if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
                ToastUtils.showToastRes(AppEnvLite.getContext(), com.bralefen.baseui.R.string.network_unavailable)
                return
            }
            if (isAudioLoading) {
                ToastUtils.showToastMessage(AppEnvLite.getContext(), "正在加载，请稍后再试", true)
                return
            }
            viewModel.setCurrentUrl(url)
            voiceManager.downloadAudio(-1, url, path)
        }
    }

    /**
     * A null or empty path does nothing. The close event goes out before play so that other voice
     * players can stop; listeners are then set on the player to feed the elapsed time into the
     * viewModel, set playing on prepare and clear url and time on completion.
     */
    private fun playAudio(path: String?) {
        if (!path.isNullOrEmpty()) {
            EventBusManager.getInstance().getEventBus().post(VoicePlayViewCloseEvent())
            audioPlayer.play(path)
            audioPlayer.setPlayListener(object : PlayListerner {
                override fun onProgress(total: Int, progress: Int) {
                }

                override fun onTime(time: Int) {
                    viewModel.setPlayingTime(time)
                }
            })
            audioPlayer.setOnCompletionListener {
                // 播放完成，更新状态
                viewModel.updatePlaying(false)
                viewModel.setPlayingTime(0)
                viewModel.setCurrentUrl("")
            }
            audioPlayer.setOnPreparedListener {
                // 准备完成，更新播放状态
                viewModel.updatePlaying(true)
            }


        }
    }


    /**
     * Opens the order dialog with the anchor's skill name (empty when there is no skill), its uid
     * and the source tag "feed".
     */
    override fun onAnchorClick(item: GameTeamAnchorItem) {
        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        ActivityJumpUtils.gotoSureOrderDialog(
            requireActivity(),
            item.skill?.name ?: "", item.uid.toString(), "feed"
        )
    }

    override fun onBarrageClick(barrage: BarragesItem) {
        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        PersonalActivity.start(mContext, barrage.uid.toString(), "game_team", 0)
    }

    override fun onAnchorEnter(item: GameTeamAnchorItem) {
        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        PersonalActivity.start(mContext, item.uid.toString(), "game_team", 0)
    }

    /**
     * Changing the game tab reloads the chat rooms as well as the list, while the other filters
     * only reload the list.
     */
    override fun onTabSelected(position: Int) {
        viewModel.setSelectedGameIndex(position)
        viewModel.refreshChatRooms()
        requestList()

    }

    override fun onGenderSelected(sex: AuchorBean.GENDER_TYPE) {
        viewModel.setSelectedGender(sex)
        requestList()
    }

    override fun onSegmentSelected(segment: String) {
        viewModel.setSelectedSegment(segment)
        requestList()
    }

    /**
     * Both outcomes run through callbacks that show a toast, so the viewModel decides success and
     * the fragment only shows the message.
     */
    override fun onBarrageLike(barrage: BarragesItem) {
        viewModel.deletedDanmu(barrage, ::showDeleteSuccess, ::showErrorToast)
    }

    override fun onRefreshTop() {
    }

    override fun onPriceSelected(price: String) {
        viewModel.setSelectedPrice(price)
        requestList()
    }

    /**
     * Despite the filter-related name, this opens the barrage-send dialog, creating it on first
     * use and reusing it while it is still held.
     */
    override fun onClearFilter() {
        if (!UserUtilsLite.isUserLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        if(dialog==null)
            initDialog()
        dialog?.show()
    }

    /**
     * Feeds without a room feed are ignored. The rank name gets the "-immerse" suffix, for example
     * "hot" becomes "hot-immerse", and the same key decides the invite flag and the pager list
     * that onFeedClick filled.
     */
    override fun onRoomClick(room: Rooms) {

        val feed = room.feed ?: return
        val rankName = category.rank_name + "-immerse"
        feed.firstSource = firstSource
        feed.secondSource = secondSource
        val params = Bundle().apply {
            val hasInviteParam = isReceiveInvite(rankName)
            putBoolean("key_reveive_invite", hasInviteParam)
        }
        ActivityJumpKt.jumpToWatches(
            requireContext(), feed, "squarechannel_" + category.name, rankName,
            0, false, "channel", "",
            params,
            firstSource,
            secondSource,
            feed.positionInList
        )
    }

    override fun onRefreshRequested(auto: Boolean) {
        recyclerWrapper?.refresh()
    }

    override fun onEmptyClick() {
    }

    /**
     * Resets and reloads only when at least one filter differs from its default (game index -1,
     * gender UNKNOWN, price and segment equal to defaultValue), so a tap with all defaults sends
     * no request.
     */
    override fun onExpandClick() {

        val selectedGameIndex = viewModel.selectedGameIndex.value;
        val selectedGender = viewModel.selectedGender.value;
        val selectedPrice = viewModel.selectedPrice.value;
        val selectedSegment = viewModel.selectedSegment.value;

        // 检查是否所有条件都是默认值
        if (selectedGameIndex == -1
            && selectedGender == AuchorBean.GENDER_TYPE.UNKNOWN
            && selectedPrice == GameTeamViewModel2.defaultValue
            && selectedSegment == GameTeamViewModel2.defaultValue
        ) {
            return;
        }

        viewModel.resetFilters(true)
        requestList()
    }

    override fun onShowChanged(show: Boolean) {
    }

    /**
     * The click is reported before the check, so a room_source with a null or blank rank_name is
     * still counted but opens nothing.
     */
    override fun onCloseClick() {
        FinderEventsManager.reportChatRoomListClick()
        val rank_name = category.room_source?.rank_name
        if(rank_name.isNullOrBlank())
        {
            return
        }
        GameChatRoomFeedListActivity.start(requireContext(), category.room_source,firstSource,secondSource)
    }
    /**
     * Stores the sibling list under the "-immerse" key for the watch pager and drops that key's
     * saved load-more params; for VR or privacy feeds an empty list is stored instead, and
     * onRoomClick then opens the tapped feed.
     */
    override fun onFeedClick(
        feed: LiveFeed,
        rooms: List<LiveFeed>
    ) {
        var rooms = rooms
        val rankName = category.rank_name + "-immerse"
        if (feed.isVR() || feed.isPrivacy()) {
            rooms = emptyList()
        }
        rooms.addSourceAndRankNumToFeed(firstSource, secondSource)
        WatchesPagerManager.getInstance().putFeeds(rankName, rooms)
        WatchesListLoadMoreManager.removeParams(rankName)

        onRoomClick(Rooms(feed))
    }
    /**
     * Registers with EventBus only when not yet registered, so a repeated onCreate on the same
     * instance cannot register twice; onDestroy undoes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // A result is played only if it succeeded, has a path and its url still equals currentUrl,
        // so a clip the user switched away from during download stays silent. The loading flag is
        // cleared in every case.
        voiceManager.setListener(object : VoiceDealingManager.AudioLoadListener {
            override fun onLoadStart() {
                isAudioLoading = true
            }

            override fun onLoadResult(
                success: Boolean,
                msgId: Int,
                url: String?,
                path: String
            ) {
                if (success && !TextUtils.isEmpty(path) && url == viewModel.currentUrl.value) {
                    playAudio(path)
                }
                isAudioLoading = false
            }
        })

        // The collectors below are bound to the fragment's own lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            // The scope is the view lifecycle owner, so these collectors stop when the view is
            // destroyed and restart with a new view.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.rooms.collect {
                    if (it.isEmpty()) {
                        recyclerWrapper?.setBackground(null)
                    } else {
                        recyclerWrapper?.setBackground(null)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // REFRESH data replaces the list and APPEND data extends it, with hasMore passed
                // through to control further paging; DIFF events are ignored.
                viewModel.pageEvents.collect { pageEvent ->
                    when (pageEvent.type) {
                        PageListType.REFRESH -> {
                            recyclerWrapper?.refreshComplete(pageEvent.data, true, pageEvent.hasMore)
                        }
                        PageListType.APPEND -> {
                            recyclerWrapper?.loadMoreComplete(pageEvent.data, true, pageEvent.hasMore)
                        }
                        PageListType.DIFF -> {}
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A failure ends the refresh or load-more spinner with no data, a failure flag and
                // no further paging.
                viewModel.failureEvents.collect { failure ->
                    when (failure.type) {
                        PageListType.REFRESH -> {
                            recyclerWrapper?.refreshComplete(null, false, false)
                        }
                        PageListType.APPEND -> {
                            recyclerWrapper?.loadMoreComplete(null, false, false)
                        }
                        PageListType.DIFF -> {}
                    }
                }
            }
        }
        // Runs the first load once the collectors are launched.
        viewModel.refresh(true)

    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            recyclerWrapper?.refresh()
            needsRefresh = false
        }
    }

    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy()
    }

    override fun onRefresh() {
        viewModel.setRefreshing(false)
    }

    /**
     * Delivered on the main thread; only user types 1 and 15 mark the list for reload, and the
     * reload waits until onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(user: UserBean) {
        if (user.type == 1 || user.type == 15) {
            needsRefresh = true
        }
    }

    /**
     * Leaving the screen always stops the clip and clears the current url and time, so a resumed
     * screen shows no clip as playing.
     */
    override fun onPause() {
        stopPlayback()
        viewModel.setCurrentUrl("")
        viewModel.setPlayingTime(0)
        super.onPause()
    }


    /**
     * Builds the send dialog with a Compose body. An empty entry only shows a toast, while a
     * submitted entry closes the dialog after either a success or an error toast. The dismiss
     * listener clears the held dialog, so the next open starts with an empty editor.
     */
    private fun initDialog() {
        val newDialog = ComponentDialog(mContext, com.bralefen.basecomponent.R.style.CustomDialog)

        // 创建 ComposeView 并设置内容
        val composeView = ComposeView(mContext).apply {
            setContent {
                DanmuSend(
                    onClick = {
                        dialog?.dismiss()
                    },
                    onSubmit = { content ->
                        if (content.isEmpty()) {
                            ToastUtils.showToast("请输入内容")
                        } else {
                            // 调用接口
                            viewModel.sendDanmu(
                                content,
                                {
                                    ToastUtils.showToast("发送成功")
                                    dialog?.dismiss()
                                },
                                { errMsg ->
                                    ToastUtils.showToast(errMsg)
                                    dialog?.dismiss()
                                }
                            )
                        }
                    }
                )
            }
        }

        // 设置给 ComponentDialog
        newDialog.setContentView(composeView)
        dialog = newDialog
        newDialog.setOnDismissListener {
            onDialogDismissed(it)
        }
    }
}
