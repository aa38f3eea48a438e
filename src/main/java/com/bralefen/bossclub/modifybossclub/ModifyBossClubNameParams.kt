/*
 * Builds the request parameter map at construction, adding the from value, the room id and the new
 * name.
 */
package com.bralefen.bossclub.modifybossclub

import com.bralefen.XpackConfig
import com.bralefen.kotlin.ParamsAny

data class ModifyBossClubNameParams(private val roomId: Int?,
                                    private val name: String) : ParamsAny() {

    init {
        params()["f"] = XpackConfig.getFrom()
        // A null roomId becomes the string "null".
        params()["roomId"] = roomId.toString()
        params()["name"] = name
    }
}
