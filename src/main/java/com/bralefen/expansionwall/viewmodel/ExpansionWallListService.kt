/*
 * Network service that fetches a page of wall feeds.
 */
package com.bralefen.expansionwall.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.expansionwall.entity.ExpansionWalls
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

/**
 * Sends the WallsParam fields to the FeedList endpoint and maps the JSON response into
 * ExpansionWalls through JSONUtils.
 */
object ExpansionWallListService : LiveServiceNetX<ExpansionWalls, WallsParam>(url = "https://" + HttpConstant.HOST + "/ExpansionWall/FeedList",{ jsonObject->
    JSONUtils.fromJson(ExpansionWalls::class.java, jsonObject.toString())
}, clazz = ExpansionWalls::class.java, method = 1)
