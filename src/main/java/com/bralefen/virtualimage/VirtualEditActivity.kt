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

        /** Opens the editor on an image: its property JSON, whose it is, and whether it may be taken on. */
        @JvmStatic
        fun start(context: Context, property: String?, uid: String?, allow: Boolean) {
            val intent = Intent(context, VirtualEditActivity::class.java)
                .putExtra(EXTRA_PROPERTY, property)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_ALLOW, allow)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        const val EXTRA_PROPERTY = "property"
        const val EXTRA_UID = "uid"
        const val EXTRA_ALLOW = "allow"
    }
}
