package com.bralefen.detail.watch.live.biz.buff

/**
 * 皇帝卡展示所需字段的 diff key。
 * 这里只取展示相关的 4 个字段做值比较，供 [emperorBuffInfoChanges] 去重使用。
 *
 * 仅 [emperorBuffInfoChanges] 内部使用，故声明为 internal。
 */
internal data class EmperorBuffDisplayKey(
    val uid: String?,
    val avatar: String?,
    val name: String?,
    val text: String?,
)
