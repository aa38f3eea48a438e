package com.bralefen.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The KTV lyric page that the H5 page's "showLyricPage" opens: its title bar.
 */
class KtvLyricActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "歌词")
        setContentView(root)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KtvLyricActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
