package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.user.UserUtilsLite
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The room data one dynamic layout shows: the party-room users on its seats, the props each seat
 * declares, the follow states it shows and whether the layout sits at the top of the room.
 */
class DyDataCenter(private val dyContext: DyContext) : DyContext.SeatPropsObserver {
    @Volatile
    private var users: List<ProomUser> = emptyList()
    private val clickDisabledSeats = ConcurrentHashMap<String, Boolean>()
    @Volatile
    private var layoutToTop = false

    /** The room's users; with hasUsers false (or no list) the seats are empty again. */
    fun setProomUsers(hasUsers: Boolean, proomUsers: ProomUsers?) {
        users = if (hasUsers) proomUsers?.users.orEmpty() else emptyList()
    }

    fun getUserList(): List<ProomUser> = users

    /** The ids of the users on the seats, in seat-list order; users without an id are left out. */
    fun getUserIds(): List<String> = users.mapNotNull { it.getUserId()?.takeIf(String::isNotEmpty) }

    fun getKeyByUid(uid: String): ProomUser? = users.firstOrNull { it.sameUser(uid) }

    /**
     * The seat that shows [uid]: the seat the room gives the user, else the seat the layout bound
     * the user to; null when the user has none.
     */
    fun seatOf(uid: String?): String? {
        if (uid.isNullOrEmpty()) return null
        val seat = getKeyByUid(uid)?.seat
        return if (!seat.isNullOrEmpty()) seat else dyContext.getSeatOfUid(uid)
    }

    override fun updateSeatProps(seat: String, video: Int, zoomable: Boolean, bigger: Boolean, cloudGame: String, disableClickOnMic: Boolean) {
        clickDisabledSeats[seat] = disableClickOnMic
    }

    /** True when the seat of [uid] declares that clicks on its user are not taken. */
    fun isClickDisabled(uid: String): Boolean {
        val seat = seatOf(uid) ?: return false
        return clickDisabledSeats[seat] == true
    }

    /**
     * Keeps the follow state of [uid] and gives the one the seat shows: the current user's own
     * seat never offers a follow.
     */
    fun updateFollow(uid: String, follow: Boolean): Boolean {
        dyContext.getFollowCache().setFollowState(uid, follow)
        return follow || uid == UserUtilsLite.getUserId()
    }

    /** Where [seat] is among the room's seats (the order of the users list); null when no user sits there. */
    fun positionOf(seat: String): Int? = users.indexOfFirst { it.seat == seat }.takeIf { it >= 0 }

    /** [uid] leaves the seat the layout bound it to (when [removeRelate]). */
    fun removeRelation(uid: String?, removeRelate: Boolean) {
        if (uid.isNullOrEmpty() || !removeRelate) return
        dyContext.unbindUidSeat(uid)
    }

    /** The id of the layout view that shows [uid]: its seat's view; null when it has none. */
    fun findViewIdByUid(uid: String?): String? = seatOf(uid)?.let { dyContext.seatRenderView(it)?.getSeatId() }

    fun setLayoutToTop(toTop: Boolean) {
        layoutToTop = toTop
    }

    fun isLayoutToTop(): Boolean = layoutToTop

    /** The room's sync values that the layout shows, by sync key. */
    private val syncData = ConcurrentHashMap<String, JSONObject>()
    /** The live ids whose sync values this layout takes: the room's own and its linked anchors'. */
    private val syncIds = ConcurrentHashMap.newKeySet<String>()
    @Volatile
    private var showRotate = false

    fun getSyncKeys(): Set<String> = HashSet(syncData.keys)

    /**
     * The link room's anchors join the layout: their live ids (and [liveId]) are taken from now
     * on; [linked] tells whether the viewer's room is itself on the link. Gives the keys held.
     */
    fun updateMultiLinkBean(bean: MultiLinkBean, liveId: String?, linked: Boolean): Set<String> {
        syncIds.clear()
        if (!liveId.isNullOrEmpty()) syncIds.add(liveId)
        bean.members?.forEach { m -> m.live_id?.takeIf(String::isNotEmpty)?.let { syncIds.add(it) } }
        dyContext.dataManager.put("link_linked", linked)
        return getSyncKeys()
    }

    /** Whether a sync value of [id] is for this layout; with no ids known, the room's live id. */
    fun containsId(id: String?): Boolean {
        if (id.isNullOrEmpty()) return false
        return syncIds.contains(id) || id == dyContext.getLiveInfo().getLiveId()
    }

    /** Whether a view of the layout binds [key]. */
    fun isRegisteredKey(key: String): Boolean = dyContext.dataManager.data.has(key)

    fun putData(key: String, data: JSONObject) {
        syncData[key] = data
    }

    fun removeData(key: String) {
        syncData.remove(key)
    }

    /** The views re-read every sync value held (a new layout was built). */
    fun refreshAll() {
        dyContext.dataManager.putAll(JSONObject(syncData as Map<*, *>))
    }

    /** The views bound to [key] take its changed value. */
    fun updateKey(key: String, changed: Map<String, JSONObject?>) {
        dyContext.dataManager.put(key, changed[key] ?: syncData[key])
    }

    fun setShowRotate(rotate: Boolean) {
        showRotate = rotate
    }

    fun isShowRotate(): Boolean = showRotate
}
