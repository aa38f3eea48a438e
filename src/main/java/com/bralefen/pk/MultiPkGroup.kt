package com.bralefen.pk

import android.app.Activity
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.DySyncChangedData
import com.bralefen.pk.bean.MemberBean
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.pk.viewmodel.MultiPkViewModel
import com.bralefen.video_render.engine.TargetScreenSurface
import com.google.gson.Gson
import com.prinono.zego.MultiSyncData
import com.prinono.zego.MultiSyncListener
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.syncpull.H5SyncPullObserver
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The room's multi-PK group: the PK or link room a live is in. Started for a live, it takes the
 * room's sync results (MultiPkGroupSyncHandler applies each to its dynamic layout), keeps the link
 * room the live is on, and holds the view model its link requests go through. The gift panel only
 * passes it along (GiftPanelListener.getMultiPkGroup, GiftPanelFragment.MultiPkGiftHelperPkGroupImpl).
 */
class MultiPkGroup : MultiSyncListener {

    /** Told when the room's custom layout comes or goes (and whether the anchor's video rotates). */
    interface Listener {
        fun onCustomLayoutChanged(custom: Boolean, rotate: Boolean)
    }

    private val viewModel = MultiPkViewModel()
    private val dyManager = DyManager()
    private val linkRoomStates = ConcurrentHashMap<String, Boolean>()
    private var listener: Listener? = null
    private var syncPullObserver: H5SyncPullObserver? = null
    private var pkId = ""
    private var liveId = ""
    private var roomId = ""
    private var linkId = ""
    private var customLayout = false
    private var active = false
    /** The link room's members, as the last sync told them; null when the live is on no link. */
    private var linkInfo: MultiLinkBean? = null
    /** The PK's members, from the PK's json given at start. */
    private var pkInfo: MultiLinkBean? = null
    private var targetSurface: TargetScreenSurface? = null

    /** Starts the group for the PK [pkId] of live [liveId] in room [roomId]; it takes the room's sync results from now on. */
    fun start(pkId: String?, liveId: String?, roomId: String?, pkJson: String?) {
        this.pkId = pkId.orEmpty()
        this.liveId = liveId.orEmpty()
        this.roomId = roomId.orEmpty()
        pkInfo = pkJson?.takeIf { it.isNotEmpty() }?.let { runCatching { Gson().fromJson(it, MultiLinkBean::class.java) }.getOrNull() }
        dyManager.init("", this.liveId, false, "")
        active = true
        MultiSyncPull.instance.addSyncListener(this)
    }

    fun release() {
        active = false
        MultiSyncPull.instance.removeSyncListener(this)
        dyManager.clear()
    }

    override fun onMultiSyncResult(pMultiSyncData: MultiSyncData) {
        if (!active) return
        val changed = DySyncChangedData()
        changed.setChanging(true)
        handleSyncData(pMultiSyncData, changed, liveId, this, true)
        if (changed.hasLinkRoom()) {
            linkId = if (changed.isLinkRoomExist()) changed.getMultiLinkBean()?.link_room_id.orEmpty() else ""
            linkInfo = if (changed.isLinkRoomExist()) changed.getMultiLinkBean() else null
        }
    }

    fun getDyManager(): DyManager = dyManager

    fun getLinkInfo(): MultiLinkBean? = linkInfo

    fun getPkInfo(): MultiLinkBean? = pkInfo

    /** The surface the room's video is drawn on; the link views draw on it too. */
    fun setTargetSurface(surface: TargetScreenSurface?) {
        targetSurface = surface
    }

    fun getTargetSurface(): TargetScreenSurface? = targetSurface

    /** Ends the link the viewer asked for (status 0). */
    fun cancelLink(activity: Activity?, byUser: Boolean) {
        viewModel.beginLink(JSONObject().put("status", 0).put("by_user", byUser))
    }

    /** A new room: no link, no PK members, no custom layout. */
    fun reset() {
        linkId = ""
        linkInfo = null
        pkInfo = null
        customLayout = false
        linkRoomStates.clear()
    }

    fun getLiveId(): String = liveId

    fun getRoomId(): String = roomId

    /** The link room the live is on; empty when it is on none. */
    fun getLinkId(): String = linkId

    fun isLinkMode(): Boolean = viewModel.isLinking()

    /** Per link room id, whether this room has joined it. */
    fun getLinkRoomStates(): MutableMap<String, Boolean> = linkRoomStates

    fun isCustomLayout(): Boolean = customLayout

    fun setCustomLayout(custom: Boolean) {
        customLayout = custom
    }

    fun isActive(): Boolean = active

    fun getListener(): Listener? = listener

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getSyncPullObserver(): H5SyncPullObserver? = syncPullObserver

    fun setSyncPullObserver(observer: H5SyncPullObserver?) {
        syncPullObserver = observer
    }

    // ---- The legacy room (LiveBase) calls these. ----

    /** The link members the room's H5 page gave (its gift platform); null when it gave none. */
    private var h5LinkInfo: MultiLinkBean? = null
    private var pkStatus = 0
    private var pkMode = 0
    private var pkTitle = ""
    private var mediaOptionsShown = false
    private val followStates = ConcurrentHashMap<String, Boolean>()
    private val linkController = LinkController()

    fun getViewModel(): MultiPkViewModel = viewModel

    fun setH5LinkBean(bean: MultiLinkBean?) {
        h5LinkInfo = bean
    }

    /** The member of the link or PK with this uid, the link first. */
    fun getMember(uid: String?): MemberBean? {
        for (info in listOf(h5LinkInfo, linkInfo, pkInfo)) {
            info?.members?.firstOrNull { it != null && it.uid == uid }?.let { return it }
        }
        return null
    }

    /** The PK's status from the H5 page (2: ended); complete marks a finished PK. */
    fun setPkStatus(status: Int, complete: Boolean) {
        pkStatus = status
        if (status == 2 && complete) {
            pkInfo = null
        }
    }

    fun getPkStatus(): Int = pkStatus

    fun notifyPkMode(mode: Int, title: String?, forceStop: Boolean) {
        pkMode = if (forceStop) 0 else mode
        pkTitle = title.orEmpty()
    }

    /** The H5 page's PK data is handed on to the room's sync observer. */
    fun onH5Data(data: JSONObject?) {
        data?.let { syncPullObserver?.getSyncData(it) }
    }

    fun getPkController(): H5SyncPullObserver? = syncPullObserver

    fun getHostInEngine(): com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine? = null

    fun showMediaOptions(activity: Activity?) {
        mediaOptionsShown = activity != null
    }

    fun hideMediaOptions() {
        mediaOptionsShown = false
    }

    fun updateFollowState(uid: String?, followed: Boolean) {
        uid?.let { followStates[it] = followed }
    }

    fun getLinkController(): LinkController = linkController

    /** The link of the room: its helper's session holds the link's members. */
    inner class LinkController {
        fun getHelper(): LinkHelper = LinkHelper()
    }

    inner class LinkHelper {
        fun getSession(): LinkSession = LinkSession()
    }

    inner class LinkSession {
        fun getLinkInfo(): MultiLinkBean? = h5LinkInfo ?: linkInfo
    }

    companion object {
        @JvmStatic
        fun getViewModel(group: MultiPkGroup?): MultiPkViewModel? = group?.viewModel
    }

    /** The room's sync as a chat brought it: taken like a pulled result. */
    fun onSyncData(syncData: MultiSyncData, activity: Activity) {
        onMultiSyncResult(syncData)
    }
}
