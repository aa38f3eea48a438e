package com.bralefen.giftnew

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData

/**
 * 多人PK礼物面板快照。
 *
 * @property selectUser 当前选中的用户
 * @property authorData 主播列表数据
 */
@Keep
@StabilityInferred(parameters = 0)
data class MultiPkGiftPanelSnapshot(
    val selectUser: AuchorBean?,
    val authorData: MultipkGiftAuthorData
)
