/*
 * Dialog that keeps its content view as a VirtualLiveSelectView and forwards the start and stop of
 * selection to it; both calls do nothing until setContentView has stored that view.
 */
package com.bralefen.detail.watch.live.biz.proom.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.virtuallive.view.VirtualLiveSelectView

@StabilityInferred(parameters = 0)
class VirtualLiveSelectDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var selectView: VirtualLiveSelectView? = null

    override fun setContentView(view: View) {
        super.setContentView(view)
        // Any other view type makes this cast throw ClassCastException.
        selectView = view as VirtualLiveSelectView
    }

    fun startSelection() {
        selectView?.startSelect()
    }

    fun stopSelection() {
        selectView?.stopSelect()
    }

}
