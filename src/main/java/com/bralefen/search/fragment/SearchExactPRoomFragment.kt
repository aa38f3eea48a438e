/*
 * Shows one exact-match search result for an anchor's proom: a user header plus a room view whose
 * video comes from the co-hosts currently on the mic. onViewCreated sizes the room view, attaches
 * a render surface to the play manager and binds the bundle data through initData. On first
 * resume, a MultiSyncPull subscription to the "p_user" key starts. Each sync result is diffed
 * against the stored user list: players for departed uids stop, new users start playing, and seat
 * avatars redraw. proomUsers is the shared baseline for these diffs and for teardown in
 * onDestroyView, which stops sync and players and resets the once-per-view flag.
 */
package com.bralefen.search.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AnchorProomBean
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.manager.EventBusManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.search.manager.SearchPlayManager
import com.bralefen.search.view.SearchExactUserView
import com.bralefen.search.view.SearchPRoomView
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.views.RenderTextureView
import com.prinono.zego.MultiSyncData
import com.prinono.zego.MultiSyncListener
import com.prinono.zego.MultiSyncPull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class SearchExactPRoomFragment : BaseFragment() {
    private var proomBean: AnchorProomBean? = null
    private var firstSource: String? = null
    /**
     * Last synced co-host list; it is the "old" side of every diff and the set of players stopped
     * on teardown.
     */
    private var proomUsers: List<ProomUser>? = null
    private var hasStartedSync = false

    private var userView: SearchExactUserView? = null
    private var pRoomView: SearchPRoomView? = null

    private var businessLevel1: String? = null
    private var businessLevel2: String? = null
    private var businessLevel3: String? = null

    /**
     * Picks the suffix buildStreamId appends, so it must keep the same value between playing and
     * removing a stream.
     */
    private var isAllMode = false

    companion object {
        val TAG = SearchExactPRoomFragment::class.java.simpleName

        @JvmStatic
        fun createFragment(bundle: Bundle?): SearchExactPRoomFragment {
            val fragment = SearchExactPRoomFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    //搜索推流拉流播放管理器
    private val playManager = SearchPlayManager(object : SearchPlayManager.SearchPlayListener {

        // Both callbacks are left empty, so play starts and SEI data from the manager are ignored
        // here.
        override fun onPlay(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType?) {
        }

        override fun onSeiData(uid: String?, handle: Int, strUUID: String?, data: ByteArray?) {
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registration lasts from onCreate to onDestroy, which spans the fragment rather than
        // its view.
        EventBusManager.getInstance().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_search_exact_proom, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Sync stops first, so no late result can start new players. stopAllPlayers still needs
        // proomUsers, so the list is cleared only afterwards.
        stopSync2()
        stopAllPlayers()
        hasStartedSync = false
        proomUsers = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: UserBean) {
        // Other event types, and any non-zero errno, leave the follow button unchanged.
        when (bean.type) {
            3 -> { //关注
                if (bean.errno == 0) {
                    userView?.updateFollowButton(true)
                }
            }
            4 -> { //取关
                if (bean.errno == 0) {
                    userView?.updateFollowButton(false)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Audio is muted while paused and unmuted again in onResume; the players keep running.
        setMute(true)
    }

    override fun onResume() {
        super.onResume()

        // Sync starts once per fragment view even though onResume runs on every return.
        // stopSync2 in onDestroyView ends it.
        if (!hasStartedSync) {
            hasStartedSync = true
            // With an empty prid, startSync2 does nothing, but the flag is already set, so no
            // retry happens until the view is recreated.
            startSync2(proomBean?.prid)
        }

        setMute(false)

        //关联业务曝光
        FinderEventsManager.reportBusinessEvent("expose", businessLevel1, businessLevel2, businessLevel3)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userView = findViewById(R.id.search_exact_user_view) as SearchExactUserView?
        pRoomView = findViewById(R.id.search_proom_view) as SearchPRoomView?

        //重设pRoomView view
        pRoomView?.layoutParams?.apply {
            // Leaves 30dp of horizontal margin.
            width = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(30f)
        }
        pRoomView?.layoutParams?.apply {
            // Height keeps a 345:270 ratio to screen width. For a 1080px screen, 1080 * 270 / 345
            // = 845 after integer division. The multiplication runs first, so the fraction is not
            // truncated to 0.
            height = DisplayUtils.getScreenWidth() * 270 / 345
        }
        val renderSurfaceView = RenderTextureView(context)
        pRoomView?.attachRenderView(renderSurfaceView)
        // The surface is handed over before initData and sync run, so any later playVideo call has
        // a target.
        playManager.setTargetScreenSurface(renderSurfaceView.getTargetSurface())

        arguments?.apply {
            val proomBean = getParcelable<AnchorProomBean>("proomBean")
            val firstSource = getString("firstSource")
            val keyword = getString("keyword")
            val hideUserSection = getBoolean("hideUserSection")
            val isAll = getBoolean("isAll")
            // Missing booleans read as false, so the user section shows and the non-all stream
            // suffix is used.
            initData(proomBean, firstSource, keyword, hideUserSection, isAll)
        }
    }

    //构造数据
    fun initData(proomBean: AnchorProomBean?, firstSource: String?, keyword: String?, hideUserSection: Boolean?, isAll: Boolean) {
        this.proomBean = proomBean
        this.firstSource = firstSource
        this.isAllMode = isAll

        val extendss = proomBean?.extendss
        if (!extendss.isNullOrEmpty()) {
            proomBean?.let {
                val extendssJson = JSONObject(it.extendss)
                // optString returns an empty string for a missing key, so the levels are never
                // null once extendss is present.
                businessLevel1 = extendssJson.optString("business_level_1")
                businessLevel2 = extendssJson.optString("business_level_2")
                businessLevel3 = extendssJson.optString("business_level_3")

                if (ProomStateGetter.shouldHideHeads(businessLevel1, businessLevel2, businessLevel3)) {
                    pRoomView?.hideHeads()
                }
            }
        }

        //顶部用户View
        if (hideUserSection == true) {
            userView?.setVisibility(View.GONE)
        } else {
            userView?.setVisibility(View.VISIBLE)
            userView?.bindProom(proomBean, firstSource, keyword, businessLevel1, businessLevel2)
        }

        //pRoomView
        pRoomView?.bindRoom(proomBean?.liveid, proomBean?.room_background_url, firstSource, businessLevel1, businessLevel2, businessLevel3, proomBean?.user?.uid)
    }

    //启动同步
    private fun startSync2(proomId: String?) {
        if (!proomId.isNullOrEmpty()) {
            // The key is registered before the listener is added and sync starts, so the first
            // result already carries p_user.
            MultiSyncPull.instance.addSyncKey("p_user", proomId, 0)
            MultiSyncPull.instance.addSyncListener(syncListener)
            MultiSyncPull.instance.setStartTime()
            MultiSyncPull.instance.startSync(proomId)
        }
    }

    /**
     * 监听连麦人数据
     */
    private val syncListener = object : MultiSyncListener {
        override fun onMultiSyncResult(pMultiSyncData: MultiSyncData) {
            val proomUserBean = pMultiSyncData.getSyncValue("p_user")
            val proomUsers = proomUserBean?.getBean(ProomUsers::class.java)

            //先停掉被移除链接的主播
            removePlayers(computeRemovedUids(proomUsers?.users))

            //拉连麦人流
            playUsers(computeNewUsers(proomUsers?.users))

            //记录最新proomUsers
            setProomUsers(proomUsers?.users)

            //更新头像
            updateSeats(proomUsers?.users)
        }
    }

    //更新头像
    private fun updateSeats(users: List<ProomUser>?) {
        // All heads are cleared first, so seats vacated since the last result end up empty.
        pRoomView?.resetHeads()
        users?.forEach {
            // A seat value that cannot be parsed falls back to -1.
            val seatIndex = NumberUtils.parseIntOr(it.seat, -1)
            pRoomView?.setHeadAvatar(seatIndex, it.user?.avatar)
        }
    }

    //修改proomUsers
    fun setProomUsers(users: List<ProomUser>?) {
        proomUsers = users
    }

    //拉流播放，同时一起创建player
    private fun playUsers(users: List<ProomUser>?) {
        users?.let {
            for (index in it.indices) {
                val proomUser = it[index]
                val sn = proomUser.sn
                //1.sn
                if (sn.isNullOrEmpty()) continue

                //2.usign
                val usign = proomUser.relay?.usign
                // Users without sn, usign or uid are skipped and never get a player.
                if (usign.isNullOrEmpty()) continue

                //3.uid
                val userId = proomUser.user?.uid
                if (userId.isNullOrEmpty()) continue

                //4.pullUrl and encodeType
                val streamId = proomUser.cdn_stream?.pull_url
                // The pull URL and encode type may be null and are passed on as they are.
                val encodeType = proomUser.cdn_stream?.encode

                //5.seat slot and render rect
                val seatIndex = proomUser.user?.pos ?: -1

                playManager.playVideo(seatIndex, sn, streamId, encodeType, usign, buildStreamId(userId), Rect(), true, false)
            }
        }
    }

    //找到新增的users
    private fun computeNewUsers(newProomUsers: List<ProomUser>?): List<ProomUser> {
        val diffUsers = ArrayList<ProomUser>()
        // The new list is passed as the first argument, so this collects new users absent from the
        // stored list. On the first sync the stored list is null, so every new user with a uid is
        // returned.
        collectDiffUids(newProomUsers, proomUsers, diffUsers)
        return diffUsers
    }

    //将proomUsers中不包含在newProomUsers里的，并且uid不为空的那个用户，加入到userUid中
    private fun collectDiffUids(proomUsers: List<ProomUser>?, newProomUsers: List<ProomUser>?, diffUsers: ArrayList<ProomUser>?): List<String>? {
        // Returns null, not an empty list, when the first list is null or empty.
        val size1 = if (proomUsers != null && proomUsers.isNotEmpty()) proomUsers.size else 0
        if (size1 > 0) {
            val userUid = mutableListOf<String>()
            proomUsers?.forEach { oldUser ->
                var added = true
                newProomUsers?.forEach { newUser ->
                    if (oldUser.user?.uid == newUser.user?.uid) { //老数组中找到新数组中相同uid的节点
                        added = false
                    }
                }
                if (added) {
                    val uid = oldUser.user?.uid
                    if (!uid.isNullOrEmpty()) {
                        userUid.add(uid)
                        diffUsers?.add(oldUser)
                    }
                }
            }
            return userUid
        }
        return null
    }

    //构造uid
    private fun buildStreamId(uid: String) = if (isAllMode) "$uid" + "000111" else "$uid" + "000555"

    //找到被移除的users
    private fun computeRemovedUids(newProomUsers: List<ProomUser>?): List<String>? {
        // With no stored list yet, this returns null and removePlayers stops nothing.
        return collectDiffUids(proomUsers, newProomUsers, null)
    }

    private fun stopAllPlayers() {
        proomUsers?.let {
            it.forEach { proomUser ->
                if (!proomUser.user?.uid.isNullOrEmpty()) {
                    playManager.removeVideoByUid(buildStreamId(proomUser.user?.uid!!))
                    // clearListener runs once for each user with a uid, not once overall.
                    playManager.clearListener()
                }
            }
        }
    }

    //停止同步
    private fun stopSync2() {
        // Also runs when sync never started, such as with an empty prid.
        MultiSyncPull.instance.stopSync()
        MultiSyncPull.instance.removeSyncListener(syncListener)
    }


    //停止被移除用户的播放
    private fun removePlayers(removeUids: List<String>?) {
        removeUids?.forEach {
            if (!it.isNullOrEmpty()) {
                playManager.removeVideoByUid(buildStreamId(it))
            }
        }
    }

    private fun setMute(mute: Boolean) {
        playManager.muteAudio(mute)
    }
}
