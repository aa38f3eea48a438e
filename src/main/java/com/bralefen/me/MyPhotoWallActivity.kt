package com.bralefen.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.me.picwall.PicWallNewFragment
import com.bralefen.views.titleBarPage

/** The user's photo wall (the "my info" page's photo row): hosts the picture wall editor. */
class MyPhotoWallActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "照片墙")
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        root.addView(container)
        setContentView(root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(container.id, PicWallNewFragment.newInstance(emptyList(), false, false, true))
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyPhotoWallActivity::class.java))
        }
    }
}
