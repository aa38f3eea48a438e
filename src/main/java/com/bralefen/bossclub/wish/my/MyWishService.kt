/*
 * Single shared request that fetches the member's author task, parses the JSON response into a
 * MyWishEntity and sends a room id as its parameter.
 */
package com.bralefen.bossclub.wish.my

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.wish.my.entity.MyWishEntity
import com.bralefen.kotlin.ParamsAny

class MyWishService private constructor() :
        BossClubService<MyWishEntity, MyWishService.Param>(
            "/BossClub/Member/getMyAuthorTask?f=${XpackConfig.appFlag()}", { json ->
                JSONUtils.fromJson(
                    MyWishEntity::class.java,
                    json.toString()
                )
            }) {
    companion object {
        /**
         * The constructor is private, so this is the only instance.
         */
        val instance = MyWishService()
    }

    data class Param(private val roomId: String) : ParamsAny() {

        init {
            // Writes roomId into the inherited parameter map as soon as a Param is created.
            paramMap()["roomId"] = roomId
        }

    }

}
