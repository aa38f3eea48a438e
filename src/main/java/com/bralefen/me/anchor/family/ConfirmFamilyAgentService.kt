package com.bralefen.me.anchor.family

import com.bralefen.kotlin.Params
import com.bralefen.me.anchor.family.entity.ConfirmFamilyAgentEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import com.engine.utils.JSONUtils

/**
 * Confirms the agent (by uid) an anchor joins a family through; the answer is parsed into
 * ConfirmFamilyAgentEntity.
 */
object ConfirmFamilyAgentService : LiveServiceNetX<ConfirmFamilyAgentEntity, ConfirmFamilyAgentService.Param>(
    url = "https://${HttpConstant.LIVE_HOST}/Clientanchor/confirmFamilyAgent",
    parse = {
        JSONUtils.fromJson(ConfirmFamilyAgentEntity::class.java, it.toString()) ?: ConfirmFamilyAgentEntity()
    },
    clazz = ConfirmFamilyAgentEntity::class.java,
) {

    data class Param(val uid: String) : Params() {
        init {
            map.put("uid", uid)
        }
    }
}
