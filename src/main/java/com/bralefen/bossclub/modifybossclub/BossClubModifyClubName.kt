/*
 * Configures a BossClubService for the updateName path with the from value appended, sent as
 * non-POST, and parses the reply into a BaseBean.
 */
package com.bralefen.bossclub.modifybossclub

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.bossclub.core.BossClubService
import com.lidroid.xutils.BaseBean

object BossClubModifyClubName: BossClubService<BaseBean, ModifyBossClubNameParams>("/BossClub/updateName?f=" + XpackConfig.getFrom(), { obj ->
    JSONUtils.fromJson(BaseBean::class.java, obj.toString()) as BaseBean
}, isPost = false)
