package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.views.titleBarPage

/**
 * The page of the knight group that the user belongs to: its title bar and, when opened from a
 * room, the group's name for that room.
 */
class KnightGroupBelongsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "我的守护团")
        val clubName = intent.getStringExtra(EXTRA_CLUB_NAME)
        if (!clubName.isNullOrEmpty()) {
            val nameView = TextView(this)
            nameView.text = clubName
            root.addView(nameView)
        }
        setContentView(root)
    }

    companion object {
        const val EXTRA_UID = "uid"
        const val EXTRA_RELATE_ID = "relateid"
        const val EXTRA_CLUB_NAME = "club_name"
        const val EXTRA_FROM_LIVE = "from_live"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KnightGroupBelongsActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** Opened from a room: the room's ids, the user's group and whether a live room opened it. */
        @JvmStatic
        fun start(context: Context, uid: String?, relateId: String?, info: KnightGroupMyClubInfo?, fromLive: Boolean) {
            val intent = Intent(context, KnightGroupBelongsActivity::class.java)
            intent.putExtra(EXTRA_UID, uid)
            intent.putExtra(EXTRA_RELATE_ID, relateId)
            intent.putExtra(EXTRA_CLUB_NAME, info?.clubInfo?.clubName)
            intent.putExtra(EXTRA_FROM_LIVE, fromLive)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
