package com.bralefen.profile.me.account

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.TopBarView

/**
 * The account page that the me page opens from its balance row: its title bar.
 */
class NewAccountActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val topBar = TopBarView(this)
        topBar.titleView.text = "我的账户"
        root.addView(topBar)
        setContentView(root)
    }
}
