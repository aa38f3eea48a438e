package com.bralefen.search

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The search box row: the keyword input, a clear button shown while it holds text, and the cancel
 * button. SearchHolder wires it to its screen.
 */
class SearchTopBar(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    private val editText = EditText(context)
    private val clearView = TextView(context)
    private val cancelView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        editText.setSingleLine()
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        editText.hint = "搜索"
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        clearView.text = "×"
        clearView.setTextColor(Color.GRAY)
        clearView.visibility = View.GONE
        addView(clearView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        cancelView.text = "取消"
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addView(cancelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun getEditText(): EditText = editText

    fun getClearView(): View = clearView

    fun getCancelView(): View = cancelView
}
