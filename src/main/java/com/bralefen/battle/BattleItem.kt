package com.bralefen.battle

import com.bralefen.pk.competition.BattleReportBoardItemEntity

/**
 * One activity of the battle list: battleId and boardId are the activity id, url its page, and
 * selected whether the room's board shows it. isSpecial (a gift activity) and isFansGroup (the fans
 * group) pick the list's action for it; the backend's item names neither, so both start off.
 */
class BattleItem(
    val battleId: String,
    val boardId: String?,
    val name: String?,
    val icon: String?,
    val url: String?,
    val bannerInfo: String?,
    val isRecommend: Boolean
) {
    var isSelected: Boolean = false
        private set
    var isSpecial: Boolean = false
    var isFansGroup: Boolean = false

    /** The room id of the watch side's list is the activity's page. */
    val roomId: String?
        get() = url

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    fun isGiftItem(): Boolean = isSpecial

    fun isFansGroupItem(): Boolean = isFansGroup
}

fun BattleReportBoardItemEntity.toBattleItem(): BattleItem {
    val item = BattleItem(activity_id ?: "", activity_id, activity_name, icon, jump_url, banner_info, is_recommend == true)
    item.setSelected(show_this == true)
    return item
}
