/*
 * Declares one callback, onTypeChanged, which implementers receive with a new integer type.
 */
package com.bralefen.fansgroup.base

interface FansGroupBaseFragment {

    fun onTypeChanged(type: Int)
}
