package com.bralefen.live.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.bralefen.virtuallive.view.VirtualLiveSelectView

/**
 * Bottom dialog around the virtual image picker of a live room; source names the room side that
 * opened it ("watch" for a viewer).
 */
class LiveVirtualSelectDialog(context: Context) : Dialog(context, com.bralefen.baseui.R.style.CustomDialog) {

    private val selectView = VirtualLiveSelectView(context)

    var source: String? = null
        private set

    init {
        setCanceledOnTouchOutside(true)
        setContentView(selectView)
        window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.setDimAmount(0f)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setSelectListener(listener: VirtualLiveSelectView.VirtualSelectListener?) {
        selectView.setSelectListener(listener)
    }

    fun setSource(source: String?) {
        this.source = source
    }

    fun setSelectMode(isMeta: Boolean, selectRole: Boolean) {
        selectView.setSelectMode(isMeta, selectRole)
    }
}
