package com.bralefen.virtualimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The editor of the user's virtual image: its title bar.
 */
class VirtualEditActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "我的虚拟形象")
        setContentView(root)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, VirtualEditActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
