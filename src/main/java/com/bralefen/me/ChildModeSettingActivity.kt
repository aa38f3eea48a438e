package com.bralefen.me

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The settings page that child mode shows instead of the normal settings: its title bar.
 */
class ChildModeSettingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "青少年模式")
        setContentView(root)
    }
}
