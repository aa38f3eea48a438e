/*
 * Declares the contract for a live-detail "more" menu whose entries callers switch on or off
 * through setters, some taking Boolean flags and some Int values, and then apply with refreshMenu.
 * The default setProomPermission shows that order: it sets two flags and then refreshes. The menu
 * also holds a WatchMoreWanView that callers can set and read back, and adjustWanHeight sizes that
 * view against a Window.
 */
package com.bralefen.detail.refactor.dialog

import android.view.Window

import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView

interface BaseMoreMenuView {
    fun setShowFollow(show: Boolean)

    fun setShowShare(show: Boolean)

    fun setShowQuality(show: Int)

    fun setShowMode(show: Int)

    fun setShowWatchMore(show: Boolean)

    fun setShowLayout(show: Int)

    fun refreshMenu()

    fun setShowBeauty(show: Boolean)

    fun setShowProomSetting(isShowProomSetting: Boolean)

    fun setShowProomAvatarFrame(isShowProomAvatarFrame: Boolean)

    fun setOnWatchMoreClickListener(onWatchMoreClickListener: WatchMoreDialog.OnWatchMoreClickListener?)

    fun setShowDebugInfo(show: Boolean)

    fun setShowFloatWindow(show: Boolean)

    fun setShowSpeedTest(show: Boolean)

    fun setSupportRecordAndSnapshot(supportRecord: Boolean, supportSnapshot: Boolean)

    fun setLinked(linking: Boolean)

    fun setLinking(isLinking: Boolean)

    fun setMenuDisabled(disable: Boolean)

    /**
     * The view may be null, and getWanView hands back whatever was last set here.
     */
    fun setWanView(wanView: WatchMoreWanView?)

    fun getWanView(): WatchMoreWanView?

    fun setSupportWan(supportWan: Boolean)

    /**
     * @description 调整玩的高度
     * */
    fun adjustWanHeight(wanHeight: Int, window: Window?)

    fun hideMenu()

    /**
     * A party room's permission (the legacy room, LivePRoomBase, hands it on): its settings entry
     * shows for the room's admins, its avatar-frame entry in a party room.
     */
    fun setProomPermission(permission: com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission?,
                           state: com.bralefen.detail.refactor.livefeature.LiveStateBean?) {
        setShowProomSetting(com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission.canEditSetting(permission))
        // A null state hides the avatar-frame entry instead of failing.
        setShowProomAvatarFrame(state != null && state.isPRoom)
        // Refreshing once, after both flags are set, rebuilds the menu with both new values
        // together.
        refreshMenu()
    }
}
