package com.bralefen.me

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bralefen.user.UserUtilsLite

/** Edits the gender (the "my info" page's gender row, request 1010): one of two choices. */
class ModifyUserGenderActivity : ModifyUserFieldActivity() {
    override val pageTitle = "修改性别"
    override val field = "gender"
    override fun currentValue(): String = UserUtilsLite.getUserGender()

    private lateinit var group: RadioGroup
    private val choices = listOf("M" to "男", "F" to "女")

    override fun createInput(): View {
        group = RadioGroup(this)
        choices.forEachIndexed { index, (value, label) ->
            val button = RadioButton(this)
            button.id = index + 1
            button.text = label
            group.addView(button)
            if (value == currentValue()) group.check(button.id)
        }
        return group
    }

    override fun value(): String =
        choices.getOrNull(group.checkedRadioButtonId - 1)?.first ?: currentValue()
}
