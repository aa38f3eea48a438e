package com.bralefen.pk

import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.ogre.Ogre3DController
import kotlinx.coroutines.CompletableDeferred

/**
 * The multi-link room's manager, with the members its extension functions use: the deferred that
 * awaitExitRoomResult waits on (a new one per wait) and the exit action that exitRoomCallback runs;
 * for the leave result (handleLeaveResult), the room switch that waits for the leave, the RTC
 * worker, the link's state and the 3D scene that shows the link.
 */
class MultiLinkManager {
    var leaveResultDeferred: CompletableDeferred<Boolean>? = null
    var exitRoomAction: () -> Unit = {}

    /** True while the link is left to switch to another room; the switch waits in switchRoomAction. */
    var switchingRoom = false
    var switchRoomAction: (() -> Unit)? = null
    var rtcBizListener: CommonRtcBizListener? = null
    var linkState: LinkState? = null
    var ogreController: Ogre3DController? = null
    var hostUid: String = ""
    var linkRoomId: String = ""

    /** Goes on with the room switch that waited for the leave. */
    fun resumeSwitchRoom() {
        switchingRoom = false
        val action = switchRoomAction
        switchRoomAction = null
        action?.invoke()
    }

    fun releaseWorker() {
        rtcBizListener?.releaseWorker()
    }

    fun resetLinkState() {
        linkState = null
    }

    /** The leave is done: resumes the one waiting in awaitExitRoomResult. */
    fun completeLeave() {
        leaveResultDeferred?.complete(true)
    }
}
