/*
 * Delivers a gift list to the nearest GiftListHolder above the fragment that owns the given view.
 * It walks up the parent fragments, falls back to the hosting activity, and drops the call
 * silently if neither implements the interface.
 */
package com.bralefen.giftnew.manager.center.gift

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import com.engine.logfile.logMessage
import com.bralefen.detail.gift.model.list.GiftListBean

internal fun dispatchGiftListToHolder(view: View, giftListBean: GiftListBean?) {
    val fragment = try {
        // findFragment throws IllegalStateException when the view belongs to no fragment; that
        // case is logged and nothing is delivered.
        view.findFragment<Fragment>()
    } catch (e: IllegalStateException) {
        val skipMessage = "skip panel callback: missing_fragment_owner"
        logMessage("GiftDiscount", skipMessage)
        return
    }
    // The search starts at the parent, so the view's own fragment is never chosen as the holder.
    var current = fragment.parentFragment
    while (current != null && current !is GiftListHolder) {
        current = current.parentFragment
    }
    val currentHolder = current as? GiftListHolder
    val holder = currentHolder
        ?: (fragment.activity as? GiftListHolder)
    holder?.onGiftListChanged(giftListBean)
}
