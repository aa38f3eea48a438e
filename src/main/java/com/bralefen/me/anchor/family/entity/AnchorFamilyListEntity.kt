package com.bralefen.me.anchor.family.entity

import androidx.annotation.Keep

/**
 * Answer of Clientanchor/getJoinFamilyInfo: the families an anchor may join, each with its agents.
 * Field names are the keys of the answer (read through JSONUtils).
 */
@Keep
class AnchorFamilyListEntity {
    var list: List<FamilyEntity>? = null

    @Keep
    class FamilyEntity {
        var family_id: String? = null
        var logo: String? = null
        var name: String? = null
        var boss_name: String? = null
        var agent_list: List<AgentEntity>? = null
    }

    @Keep
    class AgentEntity {
        var avatar: String? = null
        var name: String? = null
        var level: Int = 0
        var uid: String? = null
    }
}
