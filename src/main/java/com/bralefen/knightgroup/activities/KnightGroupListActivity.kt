package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The list of knight groups that the user can join: its title bar.
 */
class KnightGroupListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "守护团")
        setContentView(root)
    }

    companion object {
        const val EXTRA_RELATE_ID = "relateid"
        const val EXTRA_FROM_LIVE = "from_live"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KnightGroupListActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** Opened from a room: the room's id and whether a live room opened it. */
        @JvmStatic
        fun start(context: Context, relateId: String?, fromLive: Boolean) {
            val intent = Intent(context, KnightGroupListActivity::class.java)
            intent.putExtra(EXTRA_RELATE_ID, relateId)
            intent.putExtra(EXTRA_FROM_LIVE, fromLive)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
