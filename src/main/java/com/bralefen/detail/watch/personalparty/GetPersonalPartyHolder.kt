/*
 * Gives access to the holder of personal party creation info.
 */
package com.bralefen.detail.watch.personalparty

interface GetPersonalPartyHolder {
    /**
     * 获取个人会客信息在这
     */
    fun getCreateInfoHolder(): PersonalPartyCreateInfoHolder
}
