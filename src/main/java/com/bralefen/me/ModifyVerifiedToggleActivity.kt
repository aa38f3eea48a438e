package com.bralefen.me

import android.view.View
import android.widget.CheckBox
import com.bralefen.user.UserUtils

/** A verified user's switch whether the verification shows on the profile (the "my info" page's verify row, request 1002). */
class ModifyVerifiedToggleActivity : ModifyUserFieldActivity() {
    override val pageTitle = "认证展示"
    override val field = "show_verified"
    override fun currentValue(): String = if (UserUtils.isShowVerified()) "Y" else "N"

    private lateinit var box: CheckBox

    override fun createInput(): View {
        box = CheckBox(this)
        box.text = "在资料页展示认证"
        box.isChecked = currentValue() == "Y"
        return box
    }

    override fun value(): String = if (box.isChecked) "Y" else "N"
    override fun stored(value: String) = UserUtils.setShowVerified(value == "Y")
}
