/*
 * Hot-list row for one party room: images, titles, category, online avatars and count, plus layout
 * values such as isBig, coverCornerRadius and pictureRatioNum.
 */
package com.bralefen.home.channels.hot

data class HotPartyRoom(
    val avatar: String,
    val borderBg: String,
    val cover: String,
    val verifyIcon: String,
    val roomCategory: String,
    val title: String,
    val titleImage: String,
    val groupDesc: String,
    val onLineAvatars: List<String>,
    val onLineCount: Long,
    val coverCornerRadius: Int,
    val feedPopularizeName: String,
    val isBig: Boolean,
    val pictureRatioNum: Int
) : HotItem() {
    companion object
}
