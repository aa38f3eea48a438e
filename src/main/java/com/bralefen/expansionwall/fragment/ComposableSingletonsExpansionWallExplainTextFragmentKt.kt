/*
 * Holds four fixed Compose bodies that set out the expansion wall rules, one section per lambda:
 * posting a declaration, gaining exposure, responding to declarations, and special notes. Each
 * lambda is typed as a LazyItemScope extension, so it can be passed as the content of one lazy
 * list item. Every section opens with a bold heading in 0xFF333333 and follows it with body lines
 * in 0xFF666666, all at 14sp. Body lines are indented by leading spaces in the string itself
 * rather than by padding, so editing that text also changes the indent. @JvmField exposes each
 * lambda as a plain static field.
 */
package com.bralefen.expansionwall.fragment

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * List items of the expansion wall explanation text.
 */
internal object ComposableSingletonsExpansionWallExplainTextFragmentKt {
    /**
     * Posting section, which states the one-declaration-per-person limit and the 72-hour
     * auto-clear; its heading has no top padding, while the later headings add 10dp to separate
     * sections.
     */
    @JvmField
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "发布扩列宣言",
            color = Color(0xFF333333),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "        通过宣言发布自己的交友需求",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
        Text(
            text = "        每个人仅可发布一个宣言，但可以随时更新类型和内容",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
        Text(
            text = "        为了保证宣言的时效性，发布超过72小时的宣言会被自动清除，可根据自己实时状态重新发布",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
    }

    /**
     * Exposure section: declarations updated within 24 hours, or with tags filled in, or whose
     * owner is online, are shown first.
     */
    @JvmField
    val lambda2: @Composable LazyItemScope.() -> Unit = {
        Text(
            modifier = Modifier.padding(top = 10.dp),
            text = "获得更多曝光",
            color = Color(0xFF333333),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "        24小时内更新过的宣言优先被曝光",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
        Text(
            text = "        填写标签、实时在线的宣言优先被曝光",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
    }

    /**
     * Responding section: browse others' declarations on the square and poke one to connect.
     */
    @JvmField
    val lambda3: @Composable LazyItemScope.() -> Unit = {
        Text(
            modifier = Modifier.padding(top = 10.dp),
            text = "回应宣言",
            color = Color(0xFF333333),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "        在扩列广场上浏览友友们的宣言",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
        Text(
            text = "        感觉对的TA立刻戳一戳，开启你们的连结",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
    }

    /**
     * Single-line special note: in mystery-person mode others still see the declaration text, but
     * identity details stay hidden.
     */
    @JvmField
    val lambda4: @Composable LazyItemScope.() -> Unit = {
        Text(
            modifier = Modifier.padding(top = 10.dp),
            text = "特殊说明",
            color = Color(0xFF333333),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "        开启神秘人后，他人可以看到你的宣言内容，但身份信息依然隐藏哦",
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
    }
}
