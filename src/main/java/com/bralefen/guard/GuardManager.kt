package com.bralefen.guard

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.guard.dialog.GuardOccupyDialog
import com.bralefen.guard.dialog.VirtualGuardDialog
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean
import com.bralefen.views.live.GuardPendantView
import com.bralefen.virtualimage.view.VirtualImageTextureView

/**
 * Keeps the guard of one live room: the guard pendant shown in [container], the room it belongs
 * to, the fight under way and the PK progress. The pendant shows only while a guard is known, the
 * guard is enabled and the room has not hidden it.
 */
class GuardManager(private val activity: Activity, private val container: ViewGroup) {

    interface OnGuardManagerListener {
        fun getRequestId(): String
        fun getWatchTime(): Long
        fun onInvisibleCallBack()
        // Called by the legacy room (LiveBase) under these names.
        fun onGuardChanged() { }
    }

    private var listener: OnGuardManagerListener? = null
    var liveId: String? = null
        private set
    var authorId: String? = null
        private set
    var tjdot: String? = null
        private set

    private var pendantView: GuardPendantView? = null
    private var dialogManager: GuardianDialogManager? = null
    var currentPlugin: VirtualPKInfo.Plugin? = null
        private set
    var isEnabled = true
        private set
    var isHidden = false
        private set
    var isPendantShown = false
        private set
    var isDestroyed = false
        private set

    /** The guard's end time as the pendant last reported it. */
    var endTime: String? = null
        private set
    var pkProgress: PKActionItem.PKProgress? = null
        private set
    /** The last chat line of the guard user, shown with the pendant. */
    var guardContent: String? = null
        private set

    var pngArray: VirtualImageTextureView.PngVirtualArray? = null
        private set
    var pngEndTime = 0L
        private set

    /** The state of the virtual fight under way (0 started, 1 ended, 2 restored), -1 for none. */
    var fightState = -1
        private set
    var fightSuccess = false
        private set
    /** elapsedRealtime at which the fight countdown ends, 0 when none runs. */
    var fightCountdownEnd = 0L
        private set
    var fightResult: VirtualPKInfo.Result? = null
        private set
    var fightDialogStatus: String? = null
        private set
    private var topMargin = 0

    /** Told when the guard on the sofa or its exit state changes (previous guard null when unchanged). */
    fun interface GuardChangeListener {
        fun onGuardChanged(showBuy: Boolean, guard: AuchorBean?, exited: Boolean, lastGuard: AuchorBean?, lastExited: Boolean)
    }

    /** What the room tells the guard sofa: its state, its author and whether this side is the author's. */
    class RoomState {
        @JvmField
        var liveStateListener: LiveStateListener? = null
        @JvmField
        var author: AuchorBean? = null
        /** The author's own side, until the author is first found on the sofa list. */
        @JvmField
        var isUploadView = false
        @JvmField
        var authorInSofaListener: Runnable? = null

        fun onAuthorInSofa() {
            authorInSofaListener?.run()
        }
    }

    @JvmField
    val roomState = RoomState()

    /** The guard gift that holds the sofa, or null. */
    @JvmField
    var guardGift: ChatGift? = null

    /** While set, the sofa's visibility is left as it is. */
    @JvmField
    var visibilityLocked = false

    /** The sofa list is left as it comes while set. */
    @JvmField
    var sofaDisabled = false

    @JvmField
    var guardChangeListener: GuardChangeListener = GuardChangeListener { _, _, _, _, _ -> }

    @JvmField
    val sofaHelper = GuardSofaHelper(this, false)

    /** The room's author, for whom the sofa is held. */
    fun getHost(): AuchorBean = roomState.author ?: AuchorBean().also { it.uid = authorId }

    fun getLiveData(): String? = liveId

    fun getRoomData(): String? = authorId

    /** Opens the occupy dialog of the sofa for [chatGift] with [config]. */
    fun showOccupyDialog(chatGift: ChatGift?, config: GuardOccupyDialog.DisplayConfig) {
        if (isDestroyed) {
            return
        }
        val manager = dialogManager ?: GuardianDialogManager(activity).also { dialogManager = it }
        manager.show(chatGift, null, config)
    }

    fun setOnGuardManagerListener(listener: OnGuardManagerListener?) {
        this.listener = listener
    }

    fun setLiveId(liveId: String?) {
        this.liveId = liveId
    }

    fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    fun setTjdot(tjdot: String?) {
        this.tjdot = tjdot
    }

    /** Shows [plugin] as the room's guard on the pendant, made when first needed. */
    fun showPlugin(
        isLandscape: Boolean,
        plugin: VirtualPKInfo.Plugin?,
        authorId: String?,
        isResult: Boolean,
        clickListener: GuardPendantView.GuardOnClickListener?
    ) {
        if (isDestroyed || plugin == null) {
            return
        }
        currentPlugin = plugin
        val view = pendantView ?: GuardPendantView(activity).also {
            pendantView = it
            container.addView(it)
            applyTopMargin(it)
        }
        view.setPlugin(plugin, authorId ?: this.authorId, clickListener)
        applyVisibility()
    }

    /** The pendant's distance from the top of its container (lower in landscape). */
    fun setTopMargin(margin: Int) {
        topMargin = margin
        pendantView?.let { applyTopMargin(it) }
    }

    private fun applyTopMargin(view: View) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = topMargin
        view.layoutParams = params
    }

    /** Closes the guard dialogs; the pendant stays. */
    fun dismiss() {
        dialogManager?.release()
    }

    fun enableGuard(enable: Boolean) {
        isEnabled = enable
        applyVisibility()
    }

    fun setHidden(hidden: Boolean) {
        isHidden = hidden
        applyVisibility()
    }

    private fun applyVisibility() {
        pendantView?.setShown(isEnabled && !isHidden && currentPlugin != null)
    }

    fun onShowChanged(isShow: Boolean) {
        isPendantShown = isShow
    }

    fun updateEndTime(endTime: String?) {
        this.endTime = endTime
    }

    /** Keeps the guard image's frames when they were made, for the guard panel. */
    fun handlePngResult(array: VirtualImageTextureView.PngVirtualArray?, endTime: Long, success: Boolean) {
        pngArray = if (success) array else null
        pngEndTime = endTime
    }

    fun handleGuardClick(
        isLandscape: Boolean,
        array: VirtualImageTextureView.PngVirtualArray?,
        endTime: Long,
        guardAdapterBean: GuardAdapterBean?,
        tab: String?,
        position: Int
    ) {
        pngArray = array ?: pngArray
        pngEndTime = endTime
        val live = liveId ?: return
        val author = authorId ?: return
        if (isDestroyed) return
        VirtualGuardDialog(activity, live, author, guardAdapterBean, pngArray, pngEndTime, listener).show()
    }

    // Occupying the guard goes through the occupy dialog, which shows who holds the author's
    // seat; sending a battle gift goes through VirtualPKView, on the guard panel (handleGuardClick).
    fun occupyGuard(uid: String?, liveId: String?, authorId: String?) {
        if (isDestroyed) {
            return
        }
        val config = GuardOccupyDialog.DisplayConfig()
        config.host = AuchorBean().also { it.uid = authorId ?: this.authorId }
        val manager = dialogManager ?: GuardianDialogManager(activity).also { dialogManager = it }
        manager.show(null, null, config)
    }

    fun sendBattleGift(
        isLandscape: Boolean,
        tab: String?,
        position: Int,
        giftId: String?,
        giftName: String?,
        roomEvent: LiveRoomCommonEventData?,
        platform: Int
    ) {
    }

    /** The guard animation of [gift] was tapped: the viewer may take the guard from its sender. */
    fun onGuardClick(gift: ChatGift) {
        occupyGuard(gift.mAuthorBean?.uid, liveId, authorId)
    }

    /** The guard animation of [gift] ran its life out: its sender's last chat line goes with it. */
    fun onGuardTimeout(gift: ChatGift) {
        if (gift.mAuthorBean?.uid == currentPlugin?.uid) {
            guardContent = null
        }
    }

    fun updatePkProgress(progress: PKActionItem.PKProgress?) {
        pkProgress = progress
    }

    /** A chat line counts only when its sender is the guard shown. */
    fun updateContent(uid: String?, text: String?) {
        val plugin = currentPlugin ?: return
        if (uid != null && uid == plugin.uid) {
            guardContent = text
        }
    }

    fun onVirtualFightState(state: Int, success: Boolean) {
        fightState = state
        fightSuccess = success
    }

    /** [duration] is in seconds. */
    fun startFightCountdown(duration: Long) {
        fightCountdownEnd = SystemClock.elapsedRealtime() + duration * 1000
    }

    fun showResultMessage(result: VirtualPKInfo.Result?) {
        fightResult = result ?: return
        fightCountdownEnd = 0L
    }

    /** The H5 page's fight status is the status of the guard shown; a status that is no number is ignored. */
    fun setFightStatus(bean: GuardH5SetFightStatusBusBean) {
        val status = bean.status.toIntOrNull() ?: return
        currentPlugin?.fightStatus = status
    }

    fun showFightDialog(bean: GuardH5ShowFightDialogBusBean) {
        fightDialogStatus = bean.fightStatus
    }

    /** Ends the fight under way; the guard shown stays. */
    fun stop() {
        fightState = -1
        fightCountdownEnd = 0L
        fightResult = null
    }

    /** Forgets the guard and the fight, and hides the pendant. */
    fun reset() {
        stop()
        currentPlugin = null
        pkProgress = null
        guardContent = null
        pngArray = null
        pendantView?.clear()
    }

    fun destroy() {
        reset()
        pendantView?.let { container.removeView(it) }
        pendantView = null
        dialogManager?.destroy()
        dialogManager = null
        listener = null
        isDestroyed = true
    }

    // ---- The legacy room (LiveBase) calls these. ----

    /** Whether the room is watched in portrait; the pendant sits lower in landscape. */
    var isPortrait = true
        private set

    /** Goods (virtual images) that viewers put on in this room, newest last. */
    val usedGoods = ArrayList<String>()

    fun setPortrait(portrait: Boolean) {
        isPortrait = portrait
    }

    /** A room coming back (re-entered) may show its guard again. */
    fun prepare() {
        isDestroyed = false
        applyVisibility()
    }

    fun refreshPendant() {
        applyVisibility()
    }

    /** A viewer put on virtual goods: the guard view keeps them for its image. */
    fun onVirtualUse(uid: String?, self: Boolean, goodsIds: List<String>?) {
        goodsIds?.let { usedGoods.addAll(it) }
    }

    /** The room page's guard entry for [uid]: the guard's occupy dialog opens for this room. */
    fun show(isLandscape: Boolean, uid: String?) {
        occupyGuard(uid, liveId, authorId)
    }
}
