/*
 * Keeps the client side state of a party room: the list of linked users, per seat display
 * settings, and the queue and link states. It turns changes to these into events. Callers feed it
 * through the observe functions, each of which collects a state flow inside the owner's
 * repeatOnResumed block. New users flow into userList, then into gift panel updates on the event
 * bus and into the Listener callbacks. UI requests leave through eventFlow, a shared flow that
 * replays its last event. Top level functions keep the last party room id and name in preferences,
 * and the id only counts for five hours.
 */
package com.bralefen.detail.watch.live.biz.proom

import android.os.Parcel
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.live.biz.proom.event.LiveProomEvent
import com.bralefen.dylayout.utils.IPosGenerate
import com.bralefen.dylayout.utils.PosGenerate
import com.bralefen.giftnew.event.DismissGiftPanelEvent
import com.bralefen.giftnew.event.UpdateProomDataEvent
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.manager.ProomBugReportManager
import com.bralefen.monitor.watch.LoadH5Event
import com.bralefen.monitor.watch.Play
import com.bralefen.proom.bean.ProomSort
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.link.ProomLinkStateManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.cache.AuchorPool
import com.engine.logfile.LogManager
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Parses the "<id>-<millis>" value written by saveLastPartyRoomInfo. It returns the id only if the
 * value was saved less than 5 * 3600 * 1000 = 18,000,000 ms ago, so "abc-1000" read at 1,000,000
 * ms returns "abc". A missing value, a value that does not split into exactly two parts (as with
 * an id containing a dash), an unparsable time (read as 0) or an older value all yield an empty
 * string, never null.
 */
fun getLastPartyRoomId(): String? {
    // 保存的
    val s = PreferenceCacheManagerLite.getString("last_party_room_info")
    if (!TextUtils.isEmpty(s)) {
        val a = s!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (a.size == 2) {
            if (System.currentTimeMillis() - NumberUtils.parseLongOr(
                    a[1],
                    0
                ) < 5 * 3600 * 1000
            ) {
                return a[0]
            }
        }
    }
    return ""
}

fun getLastPartyRoomName(): String? {
    return PreferenceCacheManagerLite.getString("last_party_room_name")
}

/**
 * Both keys are set to empty strings rather than removed, which getLastPartyRoomId treats as no
 * room.
 */
fun clearLastPartyRoom() {
    PreferenceCacheManagerLite.putString("last_party_room_info", "")
    PreferenceCacheManagerLite.putString("last_party_room_name", "")
}

/**
 * Joins the id and the current time with a dash. A null id is written as the text "null", which
 * getLastPartyRoomId would later return as an id.
 */
fun saveLastPartyRoomInfo(liveId: String?) {
    PreferenceCacheManagerLite.putString("last_party_room_info", liveId + "-" + System.currentTimeMillis())
}

fun saveLastPartyRoomName(partyName: String?) {
    PreferenceCacheManagerLite.putString("last_party_room_name", partyName)
}


/**
 * Listener is called from the flow collectors, and the manager also asks it whether the live and
 * proom features run and whether users are followed.
 */
class LiveProomManager(
    private val listener: Listener,
) {

    companion object

    interface Listener {
        fun onProomUsersSynced(proomUsers: List<ProomUser>)
        fun onProomUsersPulled(proomUsers: List<ProomUser>)
        fun onProomUsersLoaded(proomUsers: ProomUsers?)
        fun isUserFollowed(uid: String?): Boolean?
        fun onUpvoteReceived(upvote: ProomUpvote)
        fun isLiveRunning(): Boolean
        fun isProomEnabled(): Boolean
    }

    /**
     * 排麦状态变化
     */
    val linkingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * 连麦状态变化
     */
    private val linkState: MutableStateFlow<ProomLinkStateManager.LinkState> = MutableStateFlow(ProomLinkStateManager.LinkState.IDLE)

    /**
     * replay = 1 lets a late collector still get the last event. With extraBufferCapacity 100 and
     * DROP_OLDEST, tryEmit in postEvent does not fail, and the oldest buffered events are lost
     * when collectors fall behind.
     */
    private val events = MutableSharedFlow<LiveProomEvent>(
        replay = 1,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val eventFlow: SharedFlow<LiveProomEvent>
        get() = events

    /**
     * updateProomUsers refills userList in place. proomUsers returns this same list object, so
     * holders of it see later refills.
     */
    private val userList = arrayListOf<ProomUser>()

    val proomUsers: List<ProomUser>
        get() = userList

    /**
     * These per seat maps are filled only by putSeatInfo and keyed by the seat string.
     */
    private val seatCloudGames = hashMapOf<String, String>()
    /**
     * uidIndices is never cleared, so a uid keeps the position it got first for the life of the
     * manager, even after leaving and rejoining. uidSeats and mysteryOnline are rebuilt on every
     * users update.
     */
    private val uidIndices = ConcurrentHashMap<String, Int>()
    private val uidSeats = ConcurrentHashMap<String, String>()
    private val mysteryOnline = ConcurrentHashMap<String, Boolean>()

    /**
     * This is the last list passed to multiSyncData, kept even when no update was posted.
     * observeProomUsersSort resends it on each sort change.
     */
    private var linkedUsers: List<ProomUser>? = null

    private val seatVideos = hashMapOf<String, Int>()
    private val seatZoom = hashMapOf<String, Boolean>()
    private val seatBigger = hashMapOf<String, Boolean>()
    private val seatMicDisabled = hashMapOf<String, Boolean>()

    // 连麦权限信息
    var roomPermission: PRoomPermission? = null

    var linkEnabled: Boolean = false

    fun sendChangeAudio() {
        postEvent(LiveProomEvent.ChangeAudioEvent)
    }

    fun sendClickLinkBtn(from: String?) {
        postEvent(LiveProomEvent.ClickLinkBtnEvent(from))
    }

    fun sendDismissManageDialog() {
        postEvent(LiveProomEvent.DismissManageDialogEvent)
    }

    fun sendLinkFinish() {
        postEvent(LiveProomEvent.LinkFinishEvent)
    }

    fun sendLoginSuccess() {
        postEvent(LiveProomEvent.LoginSuccessEvent)
    }

    fun sendProomUsersUpdate() {
        postEvent(LiveProomEvent.ProomUsersUpdateEvent)
    }

    fun sendRefreshStatus() {
        postEvent(LiveProomEvent.RefreshStatusEvent)
    }

    private fun refreshLinkList() {
        postEvent(LiveProomEvent.RefreshLinkMaixuListEvent)
    }

    fun sendShowCloseLinkDialog() {
        postEvent(LiveProomEvent.ShowCloseLinkViewDialogEvent)
    }

    fun sendShowLinkManageDialog() {
        postEvent(LiveProomEvent.ShowLinkManageDialogEvent)
    }

    fun sendShowLinkMicApply(roomId: String, seat: String?) {
        postEvent(LiveProomEvent.ShowPartyRoomLinkMicApplyEvent(roomId, seat))
    }

    /**
     * Does nothing while the live is not running, or when the list is null or empty. Otherwise it
     * orders the users by AuchorPool's sort list, removes the current user through filterOthers,
     * and posts the result to the gift panel.
     */
    private fun sendGiftAuthorUpdate(data: List<ProomUser>?) {
        if (!listener.isLiveRunning()) {
            return
        }
        if (!data.isNullOrEmpty()) {
            val tmp = AuchorPool.getInstance().sortBySortList(data)
            val filter = filterOthers(tmp)
            EventBusManager.getInstance().getEventBus().post(
                UpdateProomDataEvent(
                    "LivePRoomNew--onComplete-UpdateProomDataEvent",
                    ProomGiftAuthorData(filter, true)
                )
            )
        }
    }

    // Deep copy through a Parcel so callers can modify the users freely
    private fun copyUsers(items: List<ProomUser>): List<ProomUser> {
        // setDataPosition(0) rewinds the parcel so reading starts at the first written user. The
        // parcel is recycled only after the list has been read out.
        return Parcel.obtain().run {
            writeList(items)
            setDataPosition(0)
            (readArrayList(ProomUser::class.java.classLoader) as List<ProomUser>).also {
                recycle()
            }
        }
    }

    /**
     * A null or empty uid returns false without searching userList.
     */
    fun isUserOnLink(uid: String?): Boolean {
        return !uid.isNullOrEmpty() && findLinkUser(uid) != null
    }

    fun setLinking(linking: Boolean) {
        linkingState.update {
            linking
        }
    }

    fun setLinkState(state: ProomLinkStateManager.LinkState) {
        linkState.update {
            state
        }
    }

    /**
     * Both checks read the current linkState value, so they reflect only the latest setLinkState
     * call.
     */
    fun isApplied(): Boolean = linkState.value == ProomLinkStateManager.LinkState.APPLIED
    fun isConnected(): Boolean = linkState.value == ProomLinkStateManager.LinkState.CONNECTED

    private fun postEvent(event: LiveProomEvent) {
        events.tryEmit(event)
    }

    private fun getLinkedUsersForSync() : List<ProomUser> {
        return getLinkedUsersWithFollow()
    }

    /**
     * Works on a parcel copy, so setting followed never touches userList. Entries with no user
     * object and the current user are skipped. followed takes the listener's answer, and a null
     * answer counts as followed. For example, users A, self and B with answers false and null give
     * [A followed=false, B followed=true].
     */
    fun getLinkedUsersWithFollow(): List<ProomUser> {
        val result = mutableListOf<ProomUser>()
        val users = copyUsers(userList)
        val self = UserUtilsLite.getUserId()
        for (u in users) {
            u.user?.also { user ->
                if (!TextUtils.equals(self, user.uid)) {
                    result.add(u)
                    listener.isUserFollowed(user.uid)?.also { followed ->
                        user.followed = followed
                    } ?: run {
                        user.followed = true
                    }
                }
            }
        }
        return result
    }

    /**
     * With isUpdate true and proom enabled, the list goes to the gift panel, and an empty list
     * also dismisses the gift panel. The full userList then goes through sendGiftAuthorUpdate,
     * which sorts it and removes the current user before posting again. A null list only clears
     * linkedUsers.
     */
    private fun multiSyncData(linkedUserForGift: List<ProomUser>?, isUpdate: Boolean = true) {
        linkedUsers = linkedUserForGift
        if (linkedUserForGift != null) {
            if (isUpdate && listener.isProomEnabled()) {
                EventBusManager.getInstance().getEventBus().post(
                    UpdateProomDataEvent(
                        "LivePRoomNew--multiSyncData-UpdateProomDataEvent",
                        ProomGiftAuthorData(linkedUserForGift, true)
                    ))
                if (linkedUserForGift.isEmpty()) {
                    EventBusManager.getInstance().getEventBus()
                        .post(
                            DismissGiftPanelEvent(
                                "LivePRoomNew--multiSyncData-DismissGiftPanelEvent",
                                false
                            )
                        )
                }
                sendGiftAuthorUpdate(userList)
            }
        }
    }

    /**
     * An exception while gathering uids for the bug report manager is logged and swallowed, so the
     * callbacks still run. They always run in this order: the pulled callback, the link list
     * refresh event, then the synced callback.
     */
    private fun handleMultiPull(proomUsers: List<ProomUser>?, isUpdate: Boolean = true) {
        if (proomUsers == null || !isUpdate) {
            return
        }
        try {
            val uids = HashSet<String>()
            if (!proomUsers.isNullOrEmpty()) {
                val count = proomUsers.size
                for (i in 0 until count) {
                    uids.add(proomUsers[i].user.uid!!)
                }
            }
            ProomBugReportManager.setRoomUsers(uids.toList())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogManager.getInstance().log("proom_muti_pull", LivingLog.getStackTraceString(e))
        }
        listener.onProomUsersPulled(proomUsers)
        refreshLinkList()
        listener.onProomUsersSynced(proomUsers)
    }

    /**
     * Overwrites all five seat maps for the seat at once. Entries are never removed, so a seat
     * keeps its last settings until it is put again.
     */
    fun putSeatInfo(
        seat: String,
        video: Int,
        zoom: Boolean,
        bigger: Boolean,
        cloudGame: String,
        disableClickOnMic: Boolean,
    ) {
        seatVideos[seat] = video
        seatZoom[seat] = zoom
        seatBigger[seat] = bigger
        seatCloudGames[seat] = cloudGame
        seatMicDisabled[seat] = disableClickOnMic
    }

    /**
     * These getters return null for a seat never passed to putSeatInfo.
     */
    fun getSeatBigger(seat: String): Boolean? = seatBigger[seat]

    fun getSeatVideo(seat: String): Int? = seatVideos[seat]

    fun getSeatZoom(seat: String): Boolean? = seatZoom[seat]

    fun isSelfOnLink(): Boolean {
        return findLinkUser(UserUtilsLite.getUserId()) != null
    }

    /**
     * For each emitted value the order matters. userList and the uid maps are rebuilt first, then
     * the update event is posted, then the pull and sync steps read the new list, and the listener
     * gets the raw value last. A null value empties userList, so the later steps see no users.
     */
    fun observeProomUsers(owner: LifecycleOwner, proomUsersFlow: StateFlow<ProomUsers?>) {
        owner.repeatOnResumed(Lifecycle.State.CREATED) {
            proomUsersFlow.collect {
                it?.also { proomUsers ->
                    updateProomUsers(true, proomUsers)
                } ?: updateProomUsers(false, null)
                sendProomUsersUpdate()
                handleMultiPull(getCopiedUsersForGift())
                multiSyncData(getLinkedUsersForSync())
                listener.onProomUsersLoaded(it)
            }
        }
    }

    /**
     * ready is never reset, so the sync receive load event is recorded once per manager. That
     * happens on the first value collected from any sync data flow, which a StateFlow delivers as
     * soon as collection starts.
     */
    private var ready: Boolean = true

    fun observeSyncData(owner: LifecycleOwner, syncDataFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>?) {
        syncDataFlow ?: return
        owner.repeatOnResumed(Lifecycle.State.CREATED) {
            syncDataFlow.collect {
                if (ready) {
                    Play.recordLoadEvent(LoadH5Event.sync_receive_url_time)
                    ready = false
                }
            }
        }
    }

    fun observeProomUsersSort(owner: LifecycleOwner, proomUsersSortFlow: StateFlow<ProomSort?>?) {
        proomUsersSortFlow ?: return
        owner.repeatOnResumed(Lifecycle.State.CREATED) {
            proomUsersSortFlow.collect {
                // A sort change only resends the stored linked users, and only when proom is
                // enabled and the live is running.
                if (listener.isProomEnabled() && listener.isLiveRunning()) {
                    sendGiftAuthorUpdate(linkedUsers)
                }
            }
        }
    }

    fun observeUpvote(
        owner: LifecycleOwner,
        proomUpvoteFlow: StateFlow<ProomUpvote?>?
    ) {
        proomUpvoteFlow ?: return
        owner.repeatOnResumed(Lifecycle.State.CREATED) {
            // Null upvotes, and any upvote that arrives while the comment area's upvote block is
            // on, never reach the listener.
            proomUpvoteFlow.collect consume2@ { upvote ->
                if (upvote == null) return@consume2
                if (CommentAreaBlockManager.upvoteBlock) {
                    return@consume2
                }
                "---syncpull proom upvote num:${upvote.addLike}"
                listener.onUpvoteReceived(upvote)
            }
        }
    }

    /**
     * Searches userList linearly with sameUser and returns the first match, or null.
     */
    fun findLinkUser(uid: String): ProomUser? {
        userList.forEach {
            if (it.sameUser(uid)) {
                return it
            }
        }
        return null
    }

    /**
     * Draws a position from the generator the first time a uid is asked for, the same way
     * updateProomUsers does for each listed user, and returns the stored position after that.
     */
    fun getUidIndex(uid: String): Int {
        if (uidIndices[uid] == null) {
            uidIndices[uid] = getPosGenerator().nextPosition()
        }
        return uidIndices[uid] ?: 0
    }

    private var posGenerate: IPosGenerate? = null

    /**
     * The generator is created lazily with PosGenerate.create(true) and then kept, so positions
     * keep counting across user list updates.
     */
    private fun getPosGenerator(): IPosGenerate {
        if (posGenerate == null) {
            posGenerate = PosGenerate.create(true)
        }
        return posGenerate!!
    }

    /**
     * uidSeats and mysteryOnline are cleared on every call, even when no users arrive. A fetched
     * list rebuilds both maps from users with a non-empty uid, with mystery_online defaulting to
     * false when member is null. All users, including those without a uid, are copied into
     * userList, and each new uid gets a position. A null value or null list just empties userList.
     */
    private fun updateProomUsers(fetched: Boolean, value: ProomUsers?) {
        uidSeats.clear()
        mysteryOnline.clear()
        if (fetched) {
            val users = value?.users
            if (users != null) {
                val uids = arrayListOf<String>()
                users.map {
                    it.user?.let { user ->
                        if (!TextUtils.isEmpty(user.uid)) {
                            uids.add(user.uid)
                            mysteryOnline[user.uid] = user.member?.mystery_online ?: false
                            it.seat?.let { seat ->
                                uidSeats[user.uid] = seat
                            }
                        }
                    }
                }
                userList.clear()
                userList.addAll(users)
                for (uid in uids) {
                    if (uidIndices[uid] == null) {
                        uidIndices[uid] = getPosGenerator().nextPosition()
                    }
                }
            } else {
                userList.clear()
            }
        } else {
            userList.clear()
        }
    }

    private fun getCopiedUsersForGift(): List<ProomUser> {
        return copyUsers(userList)
    }

    /**
     * Drops the current user and changes the remaining objects in place. When a user has a sort
     * value and its title is empty or all digits, the title becomes that sort value. For example,
     * sort 3 with title "12" becomes "3", while title "Host" is kept.
     */
    private fun filterOthers(tmp: List<ProomUser>?): List<ProomUser> {
        val rt = mutableListOf<ProomUser>()
        if(tmp!=null && tmp.size > 0){
            for(s in tmp){
                if(!s.isMe()){
                    s.sort?.also {
                        if (TextUtils.isEmpty(s.title) || TextUtils.isDigitsOnly(s.title)) {
                            s.title = "${it}"
                        }
                    }
                    rt.add(s)
                }
            }
        }
        return rt
    }

    /**
     * Reads the seat captured at the last users update. A null or empty uid gives null.
     */
    fun getSeatOfUser(uid: String?): String? {
        return if (uid.isNullOrEmpty()) null else uidSeats[uid]
    }

    /**
     * A seat counts as locked only when its cloud game value is exactly "1". A seat never put is
     * not locked.
     */
    fun isSeatLocked(seat: String): Boolean {
        return "1" == seatCloudGames[seat]
    }

    /**
     * Returns false when the uid is not in userList or the user has no seat.
     */
    fun isUserSeatLocked(uid: String) : Boolean {
        findLinkUser(uid)?.also {
            it.seat?.also { seat ->
                return isSeatLocked(seat)
            }
        }
        return false
    }
}
