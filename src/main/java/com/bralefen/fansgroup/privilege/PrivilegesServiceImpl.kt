package com.bralefen.fansgroup.privilege

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import org.json.JSONObject

/** The privileges of an anchor's fans group: the "data" array of ClubPrivilege/getList. */
object PrivilegesServiceImpl : PrivilegesService {

    private fun parsePrivileges(jsonObject: JSONObject): List<PrivilegesService.PrivilegeEntity> =
        JSONUtils.fromJsonArray(
            Array<PrivilegesService.PrivilegeEntity>::class.java,
            jsonObject.optJSONArray("data")?.toString()
        ).orEmpty()

    override fun fetch(
        params: PrivilegesService.Param,
        onResult: (Either<Failure, List<PrivilegesService.PrivilegeEntity>>) -> Unit
    ) {
        HttpGetHelper.requestSecurityPure(
            "https://${HttpConstant.CLUB_HOST}/ClubPrivilege/getList?f=${XpackConfig.getFValue()}",
            params,
            parser = ::parsePrivileges,
            onResult = onResult
        )
    }
}
