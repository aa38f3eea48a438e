package com.bralefen.detail.watch.live.biz

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.KnightGroupBusBean
import com.bralefen.detail.refactor.AudienceFileter
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.componenet.hostfocus.HostFocusViewNew
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.proom.bean.NamingUser
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("IfThenToElvis", "unused")
class LiveBizTopFragment : BaseWatchFragment(R.layout.layout_livebiz_top) {
    private val vm by viewModels<LiveBizTopViewModel>()
    private val adapter by lazy { AudienceListAdapter(AudienceListAdapter.ITEM_HORIZONTAL) }
    private val audienceList = arrayListOf<AuchorBean>()
    private val namingUsers = arrayListOf<NamingUser>()

    private val popularityView: View? by lazy { requireViewById<View>(R.id.gift_hot_tv) }
    private val listView: RecyclerView? by lazy { requireViewById<RecyclerView>(R.id.audience_user_list) }
    private val followView: HostFocusViewNew? by lazy { requireViewById<HostFocusViewNew>(R.id.live_host_focus) }
    private val taiView: View? by lazy { requireViewFinal<View>(R.id.tai_room) {} }

    private var listOffset = 0
    private var lastRankVersion = 0L
    private var isTai = false
    private var audienceFlowJob by viewLifecycleJob<Job?>()
    private var chatFlowJob by viewLifecycleJob<Job?>()
    private var networkStateJob by viewLifecycleJob<Job?>()
    private var collectStationMsgJob by viewLifecycleJob<Job?>()
    private var collectUserCountJob by viewLifecycleJob<Job?>()
    private var screenLandJob by viewLifecycleJob<Job?>()
    private var namingJob by viewLifecycleJob<Job?>()

    private val adapterListener by lazy {
        object : AudienceAdapterListener {
            override fun onSlide(slideOffset: Float, menuOpen: Boolean) {
                // While the menu is open, the tab view is hidden and the offset is not applied.
                if (menuOpen) {
                    getListener()?.showAudienceTabView(false)
                    return
                }
                getListener()?.showAudienceTabView(true)
                getListener()?.updateAudienceTabViewByOffset(slideOffset)
                // This is plain 1f. Only a fully open slide re-listens to the render area.
                if (slideOffset == 1f.toDouble().toFloat()) {
                    handleRenderArea()
                }
            }

            override fun onPendantClick(knightGroupBusBean: KnightGroupBusBean?) {
                if (knightGroupBusBean == null) return
                getListener()?.onKnightAudienceClick(knightGroupBusBean)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        followView?.setOnClickListener {
            getListener()?.showUserInfo(getListener()?.auchorUid, "ViewerAll")
        }

        popularityView?.setOnClickListener {
            getListener()?.clickPopularity()
        }

        listView?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        listView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                getListener()?.showAudienceTabView(true)
                getListener()?.updateAudienceTabViewByOffset(1f)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the tab view is shown as soon as a
                // drag starts.
                if (newState == 1) {
                    getListener()?.showAudienceTabView(true)
                    getListener()?.updateAudienceTabViewByOffset(1f)
                }
            }
        })

        getListener()?.let { listener ->
            initLandFlow(listener)

            networkStateJob = viewLifecycleScope.launch {
                listener.isNetWorkConnectFlow
                    .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                    .collect {
                        // The network flag is copied onto every item before the redraw, so each
                        // row reflects the new state.
                        for (bean in audienceList) {
                            bean.isNetWorkConnect = it
                        }
                        namingUsers.forEach { user -> user.isNetWorkConnect = it }

                        // The list is redrawn only in horizontal mode. The flag is still stored on
                        // the items in other modes.
                        if (adapter.mode == AudienceListAdapter.ITEM_HORIZONTAL) {
                            ChatRoomLog.log("show horizontal list : $it")
                            adapter.w(audienceList, namingUsers)
                        }
                    }
            }
        }

        handleProomStationState()

        handleUserCount()

        handleUserList()

        listView?.adapter = adapter
        adapter.setAdapterListener(adapterListener)

        FollowManager.getInstance().init()

        initAudienceList()
        handleFollowMap()

        handleProomNaming()
    }

    private fun handleProomStationState() {
        collectStationMsgJob = viewLifecycleScope.launch {
            vm.stationState.flowWithLifecycle(viewLifecycle, Lifecycle.State.RESUMED).collect {
                // A null state is ignored, and a true state hides the tai view.
                it ?: return@collect
                val isVisible = !it
                taiView?.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    private fun handleUserCount() {
        collectUserCountJob = viewLifecycleScope.launch {
            vm.h5UiControl.flowWithLifecycle(viewLifecycle, Lifecycle.State.RESUMED).collect {
                it ?: return@collect
                // Null or false shows the popularity view, and only true hides it.
                val hasUserCount = it.userCount == true
                val isVisible = !hasUserCount
                popularityView?.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    private fun handleUserList() {
        viewLifecycleScope.launch {
            vm.h5UiControl.flowWithLifecycle(viewLifecycle, Lifecycle.State.RESUMED).collect {
                it ?: return@collect
                // Null or false shows the list, and only true hides it.
                val hasUserList = it.userList == true
                val isVisible = !hasUserList
                listView?.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    private fun initAudienceList() {
        viewLifecycleScope.launch {
            audienceFlowJob = launch {
                // Collection stops below RESUMED and restarts on each resume, so every resume
                // re-applies the latest audience list.
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    vm.audienceListFlow.collect {
                        audienceList.clear()
                        audienceList.addAll(it)
                        adapter.w(it, namingUsers)
                    }
                }
            }
            // This collector is not tied to RESUMED, so the list and version keep updating while
            // the fragment is paused.
            chatFlowJob = launch {
                vm.chatAudiencesFlow.collect {
                    // A null event turns into an empty room id here, so the room check runs before
                    // the null check and decides whether a null event is dropped.
                    if (!isSameRoom(it?.roomId ?: "")) {
                        return@collect
                    }

                    it ?: return@collect
                    // Only a version strictly above the last applied one rebuilds the list.
                    // lastRankVersion starts at 0, so versions of 0 or below are never applied,
                    // and it is not reset in onDestroyView.
                    if (lastRankVersion < it.version) {
                        lastRankVersion = it.version
                        AudienceFileter.a(it)
                        // This runs before the filtering below because it refreshes isTai, which
                        // decides whether the host stays in the list.
                        setListOffset(it.listCap)
                        synchronized(audienceList) {
                            audienceList.clear()
                            it.audiences.forEach { audience ->
                                if (!audience.isYouke) {
                                    // the host is only listed among the audience in tai mode
                                    if (TextUtils.equals(audience.uid, author?.uid) && !isTai) {
                                        return@forEach
                                    }
                                    // Repeated entries are kept once, compared with equals.
                                    if (!audienceList.contains(audience)) {
                                        audienceList.add(audience)
                                    }
                                }
                            }
                            sortAudience()
                        }

                        adapter.w(audienceList, namingUsers)
                    }

                    // The knight pendant is updated on every same-room event, even when the
                    // version check skipped the list rebuild. A missing bean hides it.
                    it.knightGroupBusBean?.let { bean ->
                        if (bean.display) {
                            adapter.E(true, bean)
                        } else {
                            adapter.E(false, null)
                        }
                    } ?: let {
                        adapter.E(false, null)
                    }
                }
            }
        }
    }

    private fun handleProomNaming() {
        namingJob = viewLifecycleScope.launch {
            getListener()?.watchDataViewModel?.taiNaming?.flowWithLifecycle(viewLifecycle)
                ?.collect {
                    // When tai is disabled, naming updates are ignored and the previous naming
                    // users stay.
                    if (getListener()?.isTaiDisabled == true) return@collect
                    // A null event or null users clears the naming users.
                    val list = it?.users?.toMutableList()
                        ?: mutableListOf()
                    namingUsers.clear()
                    namingUsers.addAll(list)
                    adapter.w(audienceList, list)
                }
        }
    }

    private fun handleRenderArea() {
        viewLifecycleScope.launch {
            getListener()?.watchDataViewModel?.renderArea?.flowWithLifecycle(viewLifecycle)
                ?.collect {
                    if (it !is RoomRenderArea) return@collect
                    onRoomRenderArea()
                }
        }
    }

    private fun onRoomRenderArea() {
        adapter.D()
    }

    private fun initLandFlow(listener: ScreenLandLisenter) {
        screenLandJob = viewLifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                listener.screenLandState().collect {
                    adapter.w(audienceList, namingUsers)
                }
            }
        }
    }

    private fun handleFollowMap() {
        viewLifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                followManager?.getFollowStateByUid(getListener()?.auchorUid)
                    ?.collect {
                        it ?: return@collect
                        followView?.updateFollowState(it)
                    }
            }
        }
    }

    private fun setListOffset(listCap: Int) {
        val listener = getListener()
        // When tai is disabled, neither the offset nor isTai changes, so isTai keeps its last
        // value (false at start) and the host stays out of the list.
        if (listener?.isTaiDisabled == true) return
        listener?.watchDataViewModel?.setListOffset(listCap)
        isTai = listener?.observeTaiRoom?.value == true
    }

    fun refreshListAndScrollRight() {
        adapter.w(audienceList, namingUsers, true)
        handleRenderArea()
    }

    override fun onDestroyView() {
        // The lists belong to the view, so they are emptied here and a recreated view does not
        // show old rows.
        audienceList.clear()
        namingUsers.clear()
        super.onDestroyView()
    }
}
