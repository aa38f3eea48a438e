/*
 * Wraps a non-focusable, wrap-content PopupWindow inflated from a guide layout, with an image
 * inside that closes it. The popup is built only when a non-null Context is given; otherwise
 * showAtBottom and dismissPopup do nothing.
 */
package com.bralefen.profile.me

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import com.bralefen.R

class NewAnchorLiveGuidePop(ctx: Context?) {

    private var popup:PopupWindow? = null

    init {
        ctx?.let {
            val contentView = LayoutInflater.from(it).inflate(R.layout.ad4, null)
            popup = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
            popup?.isFocusable = false
            contentView.findViewById<ImageView>(R.id.bfq)!!.setOnClickListener {
                dismissPopup()
            }
        }
    }

    fun dismissPopup() {
        popup?.dismiss()
    }

    // Shows the popup at the bottom, lifted by the anchor view's height and vertical margins.
    fun showAtBottom(view: View?) {
        if (view == null) {
            return
        }
        try {
            popup?.let { popWin ->
                val layoutParams = view.layoutParams
                layoutParams?.let {
                    // If the layout params are not MarginLayoutParams, the cast throws and the
                    // catch below swallows it, so the popup is not shown.
                    val marginLayoutParams = it as ViewGroup.MarginLayoutParams
                    // Example: a 100px-tall view with 8px top and bottom margins lifts the popup
                    // 116px above the bottom edge.
                    popWin.showAtLocation(view, Gravity.BOTTOM, 0, view.height + marginLayoutParams.bottomMargin + marginLayoutParams.topMargin)
                }
            }
        } catch (e: Exception) {
        }
    }
}
