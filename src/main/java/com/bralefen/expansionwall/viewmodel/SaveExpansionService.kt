/*
 * Submits wall content to the Submit endpoint.
 */
package com.bralefen.expansionwall.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.expansionwall.entity.MyExpansionWallEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object SaveExpansionService: LiveServiceNetX<Unit, SaveParam>(url = "https://" + HttpConstant.HOST + "/ExpansionWall/Submit", { jsonObject->
    JSONUtils.fromJson(MyExpansionWallEntity::class.java, jsonObject.toString())
    /**
     * The entity parsed above is discarded, and callers receive only Unit, so a success carries no
     * data.
     */
    Unit
},
    clazz = Unit::class.java,
    method = 1
)
