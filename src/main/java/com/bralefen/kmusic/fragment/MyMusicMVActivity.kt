package com.bralefen.kmusic.fragment

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.TopBarView

/**
 * The user's music videos page: its title bar.
 */
class MyMusicMVActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val topBar = TopBarView(this)
        topBar.titleView.text = "我的音乐视频"
        root.addView(topBar)
        setContentView(root)
    }
}
