/*
 * One board entry in display form: activity identity, link, images, font styling, rank data,
 * scroll_play items and optional tasks, stored as BaseStoreData.
 */
package com.bralefen.pk.competition

import android.annotation.SuppressLint

/**
 * 展示的entity
 */
@SuppressLint("ParcelCreator")
data class  BattleReportBoardDisplayEntity constructor(
        val activity_name: String?,
        val activity_id: String?,
        val jump_url: String?,
        val live_image: String?,
        val select_image: String?,
        val font_color: String?,
        val font_content: String?,
        val rank_max: String?,
        val sort: Int?,
        val id: Int?,
        val rank_info: ContractRankInfo?,
        val show_this: Boolean?,
        val banner_info:String?,
        val scroll_play: List<BattleReportBoardItemContent>?,
        val all_task:List<BattleFansGroupTask>? = null
) : com.bralefen.bean.feed.BaseStoreData() {
        /**
         * True only when all_task is non-null and holds at least one task, so the default null
         * means no tasks.
         */
        fun hasTask():Boolean{
                return all_task != null && all_task.isNotEmpty()
        }

}
