/*
 * Routes seat-layout events from a shared flow to a host-supplied Listener.
 * handleProomDyLayoutEvent collects the flow inside owner.repeatOnResumed, and handleEvent
 * dispatches each event subtype to one private handler. Most handlers pass the event's fields
 * unchanged to the Listener. The follow, seat-user and contribute handlers add login checks, a
 * follow request or an H5 rank page. The Listener also supplies room context such as roomId,
 * liveId, role flags and permission, which is read at the moment each event is handled.
 */
package com.bralefen.detail.watch.live.biz.dy

import android.app.Activity
import android.graphics.Rect
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.subscribe.HuaWeiSubscribeManager
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.h5.H5UrlConstants
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.bean.ProomUser
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils
import kotlinx.coroutines.flow.SharedFlow

class ProomDyLayoutManager(
    private val listener: Listener,
) {

    /**
     * Holds the callbacks plus read-only room context. The properties are queried on every event
     * rather than cached, so handlers see the host's current role and ids.
     */
    interface Listener {

        fun onPlayMediaView(uid: String?, sn: String?, pullUrl: String?, encode: String?, usign: String?, rect: Rect, viewPos: Int, muteAudio: Boolean)

        fun onAudienceClick()

        fun onLoginRequired()

        fun onLinkControl(linkControl: LinkControlBean)

        fun onMySeatClick()

        fun onPlayVideo(puser: ProomUser?, rect: Rect)

        fun showAuthor(auchorBean: AuchorBean)

        fun onSeatEmptyClick(seat: String, asHost: Boolean, asGuest: Boolean)

        fun onVideoInfoChanged(uid: String?, streamBean: FpsInfo?)

        fun showAuthorCard(authorBean: AuchorBean?, pRoomPermission: PRoomPermission?)

        /**
         * When this is null, the follow handler skips push subscription, and a null value is
         * passed on to the login jump.
         */
        val activity: Activity?

        val isGuestSeat: Boolean

        val isHost: Boolean

        val permission: PRoomPermission?

        val roomId: String?

        val isAudienceSeat: Boolean

        val liveId: String?
    }

    fun handleProomDyLayoutEvent(owner: LifecycleOwner, proomLayoutFlow: SharedFlow<DyProomLayoutEvent>?) {
        // A null flow means nothing is collected and no lifecycle block is registered.
        if (proomLayoutFlow == null) return
        owner.repeatOnResumed(Lifecycle.State.CREATED) {
            // Events are handled one at a time, in the order they are emitted.
            proomLayoutFlow.collect { event -> handleEvent(event) }
        }
    }

    private fun handleEvent(event: DyProomLayoutEvent){
        // A new event subtype needs its own branch here before it reaches any handler.
        when(event){
            is DyProomLayoutEvent.ChangeVideoInfoEvent -> onVideoInfoChanged(event)
            is DyProomLayoutEvent.FollowClickEvent -> onFollowClick(event)
            is DyProomLayoutEvent.SeatEmptyClickEvent -> onSeatEmptyClick(event)
            is DyProomLayoutEvent.SeatMuteControlClickEvent -> onSeatMuteControlClick(event)
            is DyProomLayoutEvent.PlayVideoEvent -> onPlayVideo(event)
            is DyProomLayoutEvent.PlayMediaViewEvent -> onPlayMediaView(event)
            is DyProomLayoutEvent.SeatUserClickEvent -> onSeatUserClick(event)
            is DyProomLayoutEvent.AudienceClickEvent -> onAudienceClick(event)
            is DyProomLayoutEvent.ContributeClickEvent -> showRanks(event)
        }
    }

    private fun onVideoInfoChanged(event: DyProomLayoutEvent.ChangeVideoInfoEvent){
        listener.onVideoInfoChanged(event.uid, event.streamBean)
    }

    private fun showRanks(event: DyProomLayoutEvent.ContributeClickEvent) {
        // Plain concatenation without URL encoding, so a null id becomes the text "null". For
        // example, roomId 12, liveId 34 and uid 56 give
        // CONTRIBUTE_RANK?room_id=12&live_id=34&author=56&transparent=true.
        var url = H5UrlConstants.CONTRIBUTE_RANK + "?room_id=" + listener.roomId + "&live_id=" + listener.liveId + "&author=" + event.uid + "&transparent=true"
        String.format("onShowRanks url:$url")
        // Opens the page as a transparent, cancelable sheet at 62% of the height.
        JumpUtils.SubscriptH5Inner.url(url)
            .transparent(true)
            .heightRatio(0.62f)
            .cancelable(true)
            .start()
    }

    private fun onFollowClick(event: DyProomLayoutEvent.FollowClickEvent){
        if (UserUtilsLite.isLogin()) {
            var qid = event.uid
            // The follow request is sent only for a non-empty uid, but push subscription below
            // still runs with the raw uid.
            if (!qid.isNullOrEmpty()) {
                // The current liveId is passed to follow as fid.
                val fid = listener.liveId
                UserNetHelper.follow(qid, fid)
            }
            listener.activity?.also {
                HuaWeiSubscribeManager.instance.trySubscribePush(it, event.uid, event.userIcon, false)
            }
        } else {
            // A logged-out user gets only this callback, and nothing is followed or subscribed.
            listener.onLoginRequired()
        }
    }

    private fun showAuthor(user: AuchorBean?) {
        user ?: return
        listener.showAuthor(user)
    }

    private fun onPlayVideo(event: DyProomLayoutEvent.PlayVideoEvent) {
        listener.onPlayVideo(event.puser, event.rect)
    }

    private fun onSeatEmptyClick(event: DyProomLayoutEvent.SeatEmptyClickEvent) {
        listener.onSeatEmptyClick(event.seat, event.asHost, event.asGuest)
    }

    private fun onSeatMuteControlClick(event: DyProomLayoutEvent.SeatMuteControlClickEvent) {
        listener.onLinkControl(event.linkControl)
    }

    private fun onSeatUserClick(event: DyProomLayoutEvent.SeatUserClickEvent) {
        // A null seat user drops the event before the login check.
        val puser = event.puser ?: return
        if (!UserUtilsLite.isLogin()) {
            // This path opens the login screen directly instead of going through onLoginRequired.
            ActivityJumpUtils.jumpLoginActivity(listener.activity)
            return
        }
        // Order matters: a seat with an empty link_id shows the plain author view even if it is
        // the current user; isMe is checked only for linked seats.
        if (TextUtils.isEmpty(puser.link_id)) {
            showAuthor(puser.user)
        } else if (puser.isMe()) {
            listener.onMySeatClick()
        } else if (listener.isHost) {
            showAuthorCard(puser.user, listener.permission)
        } else if (event.type == 0 && (listener.isGuestSeat || listener.isAudienceSeat)) {
            showAuthorCard(puser.user, listener.permission)
        } else {
            showAuthorCard(puser.user, listener.permission)
        }
    }

    private fun onPlayMediaView(event: DyProomLayoutEvent.PlayMediaViewEvent){
        listener.onPlayMediaView(event.uid, event.sn, event.pullUrl, event.encode, event.usign, event.rect, event.viewPos, event.muteAudio)
    }

    private fun onAudienceClick(event: DyProomLayoutEvent.AudienceClickEvent){
        listener.onAudienceClick()
    }


    private fun showAuthorCard(authorBean: AuchorBean?, permission: PRoomPermission?) {
        // A seat without a user bean shows no card.
        authorBean ?: return
        listener.showAuthorCard(authorBean, permission)
    }
}
