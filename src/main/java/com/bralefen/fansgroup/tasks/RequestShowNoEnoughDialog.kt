/*
 * Declares a request to show an insufficient-balance dialog for a price.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context

/**
 * 让用户去充值
 */
interface RequestShowNoEnoughDialog {

    fun showNoEnoughDialog(context: Context, price: Int)
}
