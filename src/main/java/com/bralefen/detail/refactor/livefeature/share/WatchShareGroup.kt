package com.bralefen.detail.refactor.livefeature.share

import android.app.Activity
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.share.SharePopupMenu
import com.prinono.zego.NobleInvisibleHelper

/**
 * The share menu of a watched room: the room's feed (no line names a share url for a live) shared
 * through [SharePopupMenu], the full menu
 * (with copy link) unless the room asks for the short one. A red packet share shows the menu under
 * the packet's title.
 */
class WatchShareGroup {
    private var activity: Activity? = null
    private var menu: SharePopupMenu? = null
    private var listener: WatchShareGroupListener? = null
    private var dismissListener: SharePopupMenu.ShareDismissListener? = null
    private var invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack? = null
    private var showAll = true
    private var playback = false
    private var showScreenshot = false
    var isGame = false
        private set

    fun attach(activity: Activity?) {
        this.activity = activity
    }

    fun setGame(game: Boolean) {
        isGame = game
    }

    fun setListener(listener: WatchShareGroupListener?) {
        this.listener = listener
    }

    fun setCallback(callBack: NobleInvisibleHelper.InvisibleCallBack?) {
        invisibleCallBack = callBack
    }

    fun setShowAll(showAll: Boolean) {
        this.showAll = showAll
        setShowing(true)
    }

    fun setPlayback(playback: Boolean) {
        this.playback = playback
    }

    fun setShowScreenshot(show: Boolean) {
        showScreenshot = show
    }

    /** A room turned full screen closes its share menu. */
    fun onFullScreenChanged(fullScreen: Boolean) {
        if (fullScreen) {
            menu?.dismiss()
        }
    }

    fun setShareDismissListener(listener: SharePopupMenu.ShareDismissListener?) {
        dismissListener = listener
        menu?.setShareDismissListener(listener)
    }

    fun setDismissListener(listener: SharePopupMenu.ShareDismissListener?) = setShareDismissListener(listener)

    /** Shows (true) or closes (false) the share menu of the room's feed. */
    fun setShowing(show: Boolean) {
        if (show) {
            bindTitle(null, null, null)
            showMenu(null)
        } else menu?.dismiss()
    }

    private var packetTsId: String? = null
    private var packetTitle: String? = null
    private var packetShareTitle: String? = null

    /** The red packet's id and titles for the next share: the menu's title and the shared text. */
    fun bindTitle(tsId: String?, specialTitle: String?, shareTitle: String?) {
        packetTsId = tsId?.takeIf { it.isNotEmpty() }
        packetTitle = specialTitle?.takeIf { it.isNotEmpty() }
        packetShareTitle = shareTitle?.takeIf { it.isNotEmpty() }
    }

    fun showRedPacket(hiddenOther: Boolean, title: String?, worldRedPacketItemBean: WorldRedPacketItemBean?,
                      renqiRedPackedInfo: RenqiRedPacketInfo?, isRenqiVersion: Boolean,
                      listener: SharePopupMenu.ShareDismissListener?) {
        dismissListener = listener
        showAll = !hiddenOther
        showMenu(title)
    }

    /** Shows the share menu of the room's feed; [listener] hears it close. */
    fun show(listener: SharePopupMenu.ShareDismissListener?) {
        setShareDismissListener(listener)
        setShowing(true)
    }

    /** A red packet's share: the menu carries the packet's id, the world packet shows the short menu. */
    fun showRedPacketShare(isWorld: Boolean, redPacketId: String?, bean: WorldRedPacketItemBean?,
                           info: RenqiRedPacketInfo?, isRenqi: Boolean,
                           listener: SharePopupMenu.ShareDismissListener?) {
        bindTitle(redPacketId, null, null)
        showRedPacket(isWorld, null, bean, info, isRenqi, listener)
    }

    private fun showMenu(title: String?) {
        val host = activity ?: return
        val feed = listener?.getLiveFeed() ?: return
        menu?.dismiss()
        menu = SharePopupMenu(host).apply {
            setShareInfo(packetTsId ?: feed.relateid, null, title ?: packetTitle ?: feed.title,
                packetShareTitle ?: feed.title, feed.author?.avatar,
                if (showScreenshot) "live_screenshot" else if (playback) "replay" else "live")
            setShareDismissListener(dismissListener)
            show(showAll)
        }
    }

    fun destroy() {
        menu?.dismiss()
        menu = null
        activity = null
        listener?.onShareFinished()
    }

    /** The live has ended: its share menu closes. */
    fun onLiveEnd() {
        setShowing(false)
    }
}
