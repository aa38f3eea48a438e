package com.bralefen.share

/**
 * Told which share button of NewShareView was clicked, one callback per ShareViewType.type.
 */
interface ShareViewListener {
    fun onShareType0()
    fun onShareType1()
    fun onShareType2()
    fun onShareType3()
    fun onShareType4()
    fun onShareType5()
    fun onShareType6()
    fun onShareType7()
    fun onShareType9()
    fun onShareType12()
    fun onShareType13()
    fun onShareType14()
    fun onShareType15()
    fun onShareType16()
}
