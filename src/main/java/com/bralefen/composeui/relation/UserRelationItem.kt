package com.bralefen.composeui.relation

import androidx.compose.ui.graphics.Color

/**
 * 列表项
 * @param avatar : 列表项头像
 * @param borderColor : 列表项边框颜色
 * @param relationName : 列表项关系名字
 * @param bgColor : 列表项背景颜色
 * @param nameColor : 关系名字颜色
 * @param isEmpty : 是否显示空数据
 */
data class UserRelationItem(val avatar: String?, val borderColor: Color, val relationName: String,  
    val bgColor: Color,  
    val nameColor: Color,  
    val isEmpty: Boolean
)
