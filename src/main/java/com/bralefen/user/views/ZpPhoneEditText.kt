package com.bralefen.user.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A phone number field; the number may be typed with spaces or dashes between its digits. */
class ZpPhoneEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** The number as typed, without the spaces and dashes: "138 0013-8000" gives "13800138000". */
    fun getRawPhoneNumber(): String = (text?.toString() ?: "").replace(Regex("[\\s-]"), "")
}
