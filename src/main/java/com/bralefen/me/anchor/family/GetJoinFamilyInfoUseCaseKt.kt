/*
 * Flattens the response into rows using only the first family in list. It produces one Family row
 * followed by one Agent row per agent, and turns null text fields into empty strings.
 */
package com.bralefen.me.anchor.family

import com.bralefen.me.anchor.family.entity.AnchorFamilyListEntity

fun AnchorFamilyListEntity.toSealedFamilies(): List<SealedAnchorFamily> {
    // A null or empty list returns an empty list, so no Family row and no Agent rows appear.
    val familyEntity = list?.firstOrNull() ?: return listOf()
    val familyList = mutableListOf<SealedAnchorFamily>()
    familyEntity.run {
        familyList += SealedAnchorFamily.Family(
            familyId = family_id ?: "",
            logo = logo ?: "",
            familyName = name ?: "",
            bossName = boss_name ?: ""
        )

        // A null agent_list adds nothing, leaving just the Family row.
        familyList += agent_list?.map { agent ->
            SealedAnchorFamily.Agent(
                avatar = agent.avatar ?: "",
                name = agent.name ?: "",
                level = agent.level,
                uid = agent.uid ?: ""
            )
        } ?: listOf()
    }

    return familyList
}
