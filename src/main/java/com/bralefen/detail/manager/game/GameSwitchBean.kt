/*
 * Mutable pair of app room id and mgId, both printed by toString.
 */
package com.bralefen.detail.manager.game

data class GameSwitchBean(var appRoomId:String,var mgId:Long) {
    override fun toString(): String = "GameSwitchBean(appRoomId='$appRoomId', mgId=$mgId)"
}
