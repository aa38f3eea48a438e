package com.bralefen.detail.refactor.livefeature.profile

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.LiveStateBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.utils.ActivityJumpUtils

/**
 * The profile cards of a watched room. A card opens the user's personal page; the room's heat,
 * permission and feed are kept for the cards that follow.
 */
class WatchProfileGroup(private val listener: ProfileListener?) {
    private var activity: Activity? = null
    private var liveFeed: LiveFeed? = null
    private var onUidListener: ((String?) -> Unit)? = null
    private var proomAvailableChecker: ((String?) -> Boolean)? = null
    var permission: PRoomPermission? = null
        private set
    var currentHeat = 0L
        private set
    var highHeat = 0L
        private set

    fun setActivity(activity: Activity?) {
        this.activity = activity
        if (activity != null) pendingUid?.let { setPendingUid(it) }
    }

    fun setLiveFeed(liveFeed: LiveFeed?) {
        this.liveFeed = liveFeed
    }

    fun setOnUidListener(listener: (String?) -> Unit) {
        onUidListener = listener
    }

    fun setProomAvailableChecker(checker: (String?) -> Boolean) {
        proomAvailableChecker = checker
    }

    /** Opens the card of [uid]: the user's personal page; the uid listener hears whose card it is. */
    fun showProfile(uid: String?, displayUid: String? = null, username: String? = null,
                    bean: AuchorBean? = null, livingJumpId: String? = null) {
        if (uid.isNullOrEmpty()) return
        onUidListener?.invoke(uid)
        ActivityJumpUtils.jumpPersonal(activity, uid)
    }

    fun showProfile(bean: AuchorBean?, permission: PRoomPermission? = null) {
        if (permission != null) this.permission = permission
        showProfile(bean?.uid, bean?.displayUid, bean?.verifiedName, bean, null)
    }

    fun showAuthorCard(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                       livingJumpId: String?, isHost: Boolean, location: String?) =
        showProfile(uid, displayUid, username, bean, livingJumpId)

    @JvmOverloads
    fun showUserCard(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                     livingJumpId: String?, showGiftIcon: Boolean = false) =
        showProfile(uid, displayUid, username, bean, livingJumpId)

    fun showUserProfile(bean: AuchorBean?, permission: PRoomPermission?, fragmentManager: FragmentManager?,
                        onFollow: (() -> Unit)?) = showProfile(bean, permission)

    fun showUserProfile(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                        livingJumpId: String?, isHost: Boolean, location: String?) =
        showProfile(uid, displayUid, username, bean, livingJumpId)

    fun openUserProfile(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                        livingJumpId: String?, isHost: Boolean, location: String?) =
        showProfile(uid, displayUid, username, bean, livingJumpId)

    fun openAudienceProfile(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                            livingJumpId: String?, extras: Any? = null) =
        showProfile(uid, displayUid, username, bean, livingJumpId)

    fun showAuthorProfile(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                          livingJumpId: String?) = showProfile(uid, displayUid, username, bean, livingJumpId)

    /** The room's popularity: the anchor's page, the one card that tells of the room's heat. */
    fun showPopularity(landscape: Boolean, maiXuListCap: Int, isProom: Boolean, currentHeat: Long, highHeat: Long) {
        updateHeat(currentHeat, highHeat)
        showProfile(liveFeed?.author)
    }

    fun updateHeat(currentHeat: Long, highHeat: Long) {
        this.currentHeat = currentHeat
        this.highHeat = highHeat
    }

    fun updateProfile(uid: String?, displayUid: String?, username: String?, bean: AuchorBean?,
                      livingJumpId: String?, permission: PRoomPermission?, roomType: String?,
                      invariableId: String?, liveId: String?, showTag: Boolean, followed: Boolean,
                      showGiftIcon: Boolean) {
        this.permission = permission
    }

    fun updatePermission(permission: PRoomPermission?, state: LiveStateBean?) {
        this.permission = permission
        state?.mLiveFeed?.let { liveFeed = it }
    }

    fun isProomAvailable(uid: String?): Boolean = proomAvailableChecker?.invoke(uid) ?: false

    fun dismiss() = Unit

    fun dismissProfile() = Unit

    fun destroy() {
        activity = null
        onUidListener = null
        proomAvailableChecker = null
    }

    /** A card asked for before the group had its page: it opens once the page is there. */
    var pendingUid: String? = null
        private set

    fun setPendingUid(uid: String?) {
        pendingUid = uid
        if (!uid.isNullOrEmpty() && activity != null) {
            pendingUid = null
            showProfile(uid)
        }
    }

    /** The room was left: its feed, permission and heat go; the page stays. */
    fun release() {
        liveFeed = null
        permission = null
        currentHeat = 0L
        highHeat = 0L
        pendingUid = null
    }

    // ---- The legacy room (LiveBase) calls these. ----

    /** Where the next card is opened from (the room's source tag). */
    var sourceTag: String? = null

    /** The uid the room shows cards for; the uid listener hears it. */
    fun setUid(uid: String?) {
        onUidListener?.invoke(uid)
    }

    /** A card with the party room's permission (what the viewer may do to the person). */
    fun showProfileWithPermission(displayUid: String?, nickname: String?, headIcon: String?, bean: AuchorBean?,
                                  scene: String?, permission: PRoomPermission?, voteValue: String?,
                                  liveState: String?, roomId: String?, isProomFinderHost: Boolean, showTag: Boolean) {
        showProfile(bean, permission)
    }
}
