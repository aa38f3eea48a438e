package com.bralefen.fansgroup

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.kotlin.NoParam
import com.bralefen.network.ClubService
import org.json.JSONObject

/**
 * 我的超级粉丝-佩戴LOGO接口
 */
object MySuperFansLogoList : ClubService<LogoWearListEntity, NoParam>(
    "/Club/mySuperFansLogoList?f=${XpackConfig.getAppFlag()}",
    { obj -> parseEntity(obj) }
)

// The object is re-serialized to a string so JSONUtils can map it onto LogoWearListEntity. It
// stands outside the object because the super constructor's converter cannot reach its members.
private fun parseEntity(obj: JSONObject): LogoWearListEntity {
    return JSONUtils.fromJson(LogoWearListEntity::class.java, obj.toString())
}
