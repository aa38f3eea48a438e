package com.bralefen.live.pannel.program

import android.text.InputFilter
import android.text.Spanned
import com.bralefen.utils.ToastUtils

/**
 * The program name of the panel's form holds at most 10 characters (the form asks for 1 to 10);
 * typing past that keeps what fits and tells the anchor the limit.
 */
class ProgramNameFilter(private val panel: ProgramListPanelView) : InputFilter.LengthFilter(10) {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)
        if (result != null) {
            ToastUtils.showToast(panel.context, "表演项目字数应在1-10个字之间")
        }
        return result
    }
}
