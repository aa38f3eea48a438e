/*
 * Empty seat whose rendered view, once bound, reports clicks to dyContext.onEmptySeatClick with
 * the seat id and the host and guest flags.
 */
package com.bralefen.dylayout.virtual.views

import android.view.View
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DySeatEmptyView(dyContext: DyContext, jsonObject: JSONObject) :
    DyView(dyContext, jsonObject) {
    companion object {
    }

    private fun onEmptySeatClick(
        view: DySeatEmptyView,
        seat: String,
        asHost:Boolean,
        asGuest:Boolean,
        v: View
    ) {
        view.dyContext.onEmptySeatClick(seat, asHost,asGuest)
    }

    fun bindEmptyClick(seat: String, asHost: Boolean, asGuest: Boolean) {
        // Has no effect before the render view exists. A later call replaces the captured seat and
        // flags.
        this.renderView?.view?.setOnClickListener { v -> onEmptySeatClick(this, seat, asHost, asGuest, v) }
    }
}
