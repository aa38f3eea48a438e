package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The page of another knight group, opened from a recruit row with the group's club id: its title
 * bar and the club id it was given.
 */
class KnightGroupOtherActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "守护团")
        val clubIdView = TextView(this)
        clubIdView.text = "守护团ID：${intent.getIntExtra(EXTRA_CLUB_ID, 0)}"
        root.addView(clubIdView)
        setContentView(root)
    }

    companion object {
        const val EXTRA_CLUB_ID = "club_id"

        @JvmStatic
        fun launch(context: Context, clubId: Int) {
            val intent = Intent(context, KnightGroupOtherActivity::class.java)
            intent.putExtra(EXTRA_CLUB_ID, clubId)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
