package com.bralefen.kmusic.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The user's music videos page: its title bar.
 */
class MyMusicMVActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "我的音乐视频")
        setContentView(root)
    }
}
