package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.user.UserUtilsLite
import java.util.concurrent.ConcurrentHashMap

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
}
