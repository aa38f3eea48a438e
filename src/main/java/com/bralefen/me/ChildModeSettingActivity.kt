package com.bralefen.me

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.childmode.ChildModeChange
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.titleBarPage

/**
 * The settings page that the me tab's settings button opens in child mode: leaving child mode
 * (ChildModeDialogHelper.changeChildMode, as the home page's exit button does), which closes the
 * page.
 */
class ChildModeSettingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "青少年模式")
        val exit = TextView(this)
        exit.id = android.R.id.button1
        exit.text = "关闭青少年模式"
        exit.gravity = Gravity.CENTER
        val pad = DisplayUtils.dip2px(16f)
        exit.setPadding(pad, pad, pad, pad)
        exit.setOnClickListener {
            ChildModeDialogHelper.with(this).changeChildMode(ChildModeChange(false, true))
            finish()
        }
        root.addView(exit, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
    }
}
