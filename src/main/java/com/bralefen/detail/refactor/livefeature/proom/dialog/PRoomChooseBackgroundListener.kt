package com.bralefen.detail.refactor.livefeature.proom.dialog

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean

/**
 * What the party room's setting dialog hands on (written for the build from LiveProomSettingManager,
 * which takes these): a new room name, new cover, avatar or background pictures (or a video with
 * its thumbnail), and a background chosen from the list. Each hearer takes the ones it needs.
 */
interface PRoomChooseBackgroundListener {
    fun onNicknameChanged(prname: String?) {}
    fun updateRoomBackground(videoPath: String?, imagePath: String?) {}
    fun updatePRoomCover(coverLocalPath: String) {}
    fun updatePRoomAvatar(avatarLocalPath: String?) {}
    fun updatePRoomBackground(backgroundLocalPath: String?) {}
    /** A background chosen from the list; the legacy party room hears it as onChooseBackground. */
    fun applyBackground(background: PRoomBackgroundBean) = onChooseBackground(background)
    fun onChooseBackground(data: PRoomBackgroundBean) {}
    /** The list of backgrounds to choose from changed. */
    fun onBackgroundListChanged() {}
}
