package com.bralefen.fansgroup.accompany.service

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.network.ClubService
import org.json.JSONObject

/**
 * The url is built once, when this object initializes, so getFValue() is read only then, unlike in
 * GetAccompanyAwardServiceImpl.fetch.
 */
object GetAccompanyGiftServiceImpl :
    ClubService<GetAccompanyGiftService.AccompanyGiftEntity, GetAccompanyGiftService.Param>(
        path = "/ClubSign/getInfo?f=${XpackConfig.getFValue()}",
        converter = { jsonObject: JSONObject ->
            JSONUtils.fromJson(
                GetAccompanyGiftService.AccompanyGiftEntity::class.java,
                jsonObject.toString()
            )
        }
    ), GetAccompanyGiftService
