/*
 * Network service that fetches one declaration's details as a MyExpansionWallEntity.
 */
package com.bralefen.expansionwall.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.expansionwall.entity.MyExpansionWallEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

/**
 * Takes a Param, so passing -1 calls the detail endpoint without any id field.
 */
object MyExpansionWallService : LiveServiceNetX<MyExpansionWallEntity, Param>(url = "https://" + HttpConstant.HOST + "/ExpansionWall/DeclarationDetail",{ jsonObject->
    JSONUtils.fromJson(MyExpansionWallEntity::class.java, jsonObject.toString())
}, clazz = MyExpansionWallEntity::class.java, method = 1)
