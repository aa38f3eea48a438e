/*
 * Holds expedition settings: display texts, images, an invade count, and reward entries.
 */
package com.bralefen.guard.dialog.yuanzheng

data class RandomExpeditionConfig(
    val topImage: String,//顶部图片
    val amount: Int,
    val buttonMessage: String,
    val icon: String,
    val invadeNum: Int,//入侵数量
    val name: String,
    val id: String,
    val message: String,
    val awardInfo: MutableList<RandomExpeditionRewardInfo>
)
