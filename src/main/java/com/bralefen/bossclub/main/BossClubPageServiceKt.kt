/*
 * Turns a JSON response object into a BossClubPageEntity by serializing it back to a string and
 * handing that string to JSONUtils.
 */
package com.bralefen.bossclub.main

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.main.entity.page.BossClubPageEntity
import org.json.JSONObject

/**
 * When JSONUtils yields null, an empty default entity is returned instead, so the parser never
 * returns null.
 */
private fun parseEntity(jsonObject: JSONObject) =
    JSONUtils.fromJson(BossClubPageEntity::class.java, jsonObject.toString()) ?: BossClubPageEntity()


fun bossClubEntityParser(obj: JSONObject): BossClubPageEntity {
    return parseEntity(obj)
}
