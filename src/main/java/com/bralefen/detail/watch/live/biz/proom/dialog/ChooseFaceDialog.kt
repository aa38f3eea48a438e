/*
 * Dialog that keeps its content view as a ChooseFaceLayout so that refreshLayout can forward the
 * refresh to it.
 */
package com.bralefen.detail.watch.live.biz.proom.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.live.hd.ChooseFaceLayout

@StabilityInferred(parameters = 0)
class ChooseFaceDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var layout: ChooseFaceLayout? = null

    override fun setContentView(view: View) {
        super.setContentView(view)
        // Any other view type makes this cast throw ClassCastException; until this runs,
        // refreshLayout does nothing.
        layout = view as ChooseFaceLayout
    }

    fun refreshLayout() {
        layout?.refresh()
    }
}
