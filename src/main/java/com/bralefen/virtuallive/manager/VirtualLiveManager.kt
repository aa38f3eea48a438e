package com.bralefen.virtuallive.manager

import com.bralefen.virtuallive.info.VirtualLiveSelectInfo

/**
 * The virtual-live choices of this user: the AR roles of the user's own and the public ones (as
 * the app last got them, [setArLists]) that the link preview lists, and the mode of the link under
 * way ("video" while none is set).
 */
object VirtualLiveManager {

    @Volatile
    private var myArList: List<VirtualLiveSelectInfo>? = null

    @Volatile
    private var publicArList: List<VirtualLiveSelectInfo>? = null

    @JvmStatic
    fun setArLists(mine: List<VirtualLiveSelectInfo>?, public: List<VirtualLiveSelectInfo>?) {
        myArList = mine
        publicArList = public
    }

    @JvmStatic
    fun getMyArList(): List<VirtualLiveSelectInfo>? = myArList

    @JvmStatic
    fun getPublicArList(): List<VirtualLiveSelectInfo>? = publicArList

    @JvmStatic
    fun getVirtualMode(): String = VirtualLiveModeStateManager.modeState.value?.mode ?: "video"
}
