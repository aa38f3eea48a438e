/*
 * Receives a selected anchor, or notice of a cancellation.
 */
package com.bralefen.detail.gift

import com.bralefen.bean.AuchorBean

interface CallBack {
    fun onSelected(bean: AuchorBean)
    fun onCancel()
}
