/*
 * Shows a gender badge with the age next to it for an AuchorBean. bindAuthor picks the background
 * and icon from genderTyle and shows the age computed from birthday. It returns whether the gender
 * was recognized, so the caller can decide whether to show the badge.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.utils.NumberUtils

class MsgChatCardGenderItemView : RelativeLayout {
    private var backgroundLayout: RelativeLayout? = null
    private var genderIcon: ImageView? = null
    private var ageText: TextView? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_gender_item, this, true)
        backgroundLayout = findViewById(R.id.rl_gender_bg)
        genderIcon = findViewById(R.id.iv_gender)
        ageText = findViewById(R.id.tv_age)
    }

    fun bindAuthor(auchorBean: AuchorBean): Boolean {
        var visibility = true
        // Reset first because a recycled view may have hidden the icon on an earlier bind with an
        // unknown gender.
        genderIcon?.visibility = View.VISIBLE
        if (auchorBean.genderTyle == AuchorBean.GENDER_TYPE.FEMALE) {
            backgroundLayout?.setBackgroundResource(R.drawable.bg_gender_female)
            genderIcon?.setImageResource(R.drawable.ic_gender_female)
        } else if (auchorBean.genderTyle == AuchorBean.GENDER_TYPE.MALE) {
            backgroundLayout?.setBackgroundResource(R.drawable.bg_gender_male)
            genderIcon?.setImageResource(R.drawable.ic_gender_male)
        } else {
            genderIcon?.visibility = View.GONE
            backgroundLayout?.setBackgroundResource(R.drawable.bg_gender_female)
            visibility = false
        }

        // Birthday is parsed as yyyy-MM-dd. An age of zero or less, which may come from an empty
        // or unparsable date, hides the age text.
        val age = NumberUtils.yearDiff("yyyy-MM-dd", auchorBean.birthday)
        if (age > 0) {
            ageText?.text = age.toString()
        } else {
            ageText?.visibility = View.GONE
        }

        // The result reflects only the gender branch; a hidden age does not change it.
        return visibility
    }
}
