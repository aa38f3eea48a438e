/*
 * Singleton that implements GetTargetService by configuring ClubService with the task list path.
 * The path's f value is read from XpackConfig once, when the object is first initialized. Each
 * JSON reply is turned back into a string and mapped onto TargetEntity by JSONUtils.
 */
package com.bralefen.fansgroup.target.service

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.network.ClubService
import org.json.JSONObject

object GetTargetServiceImpl :
    ClubService<GetTargetService.TargetEntity, GetTargetService.Param>(
        "/ClubTask/getTaskListV2?f=" + XpackConfig.getFlag(),
        { jsonObject: JSONObject ->
            JSONUtils.fromJson(
                GetTargetService.TargetEntity::class.java,
                jsonObject.toString()
            )
        }
    ), GetTargetService
