package com.bralefen.me

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.TopBarView

/**
 * The settings page that child mode shows instead of the normal settings: its title bar.
 */
class ChildModeSettingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val topBar = TopBarView(this)
        topBar.titleView.text = "青少年模式"
        root.addView(topBar)
        setContentView(root)
    }
}
