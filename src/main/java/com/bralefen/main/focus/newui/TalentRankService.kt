package com.bralefen.main.focus.newui

import com.bralefen.kotlin.NoParam2
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

/**
 * 达人菜单
 */
object TalentRankService : LiveServiceNetX<TalentRankBean, NoParam2>(
    "https://${HttpConstant.HOST}/feeds/talentRank",
    { jsonObject -> TalentRankBean.fromJson(jsonObject) },
    TalentRankBean::class.java,
    method = 0
)
