package com.bralefen.me.picwall

import com.bralefen.bean.WallDetail

/**
 * One slot of the picture wall: the avatar, a picture, or a plus holder that adds a picture. A
 * picture slot can be checked.
 */
sealed class PicWallItem {
    abstract val isChecked: Boolean

    /** The avatar's slot is the wall's cover; a random pick takes the other pictures. */
    val isCoverPhoto: Boolean get() = this is PicWallAvatar
}

/** The avatar's slot, the first of the wall. */
data class PicWallAvatar(val detail: WallDetail, override val isChecked: Boolean = false) : PicWallItem() {
    fun getWallDetail(): WallDetail = detail
}

data class PicWallPicture(val detail: WallDetail, override val isChecked: Boolean = false) : PicWallItem()

/** The free slot that adds a picture. */
object PicWallPlusHolder : PicWallItem() {
    override val isChecked: Boolean = false
}

/** The plus holder of the feedback wall at a live's end. */
object FinishEndFeedBackPlusHolder : PicWallItem() {
    override val isChecked: Boolean = false
}
