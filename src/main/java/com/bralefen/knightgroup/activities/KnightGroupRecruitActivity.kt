package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The page where the user applies to join a knight group (the H5 page's "applyJoinKN"): its title
 * bar.
 */
class KnightGroupRecruitActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "守护团招募")
        setContentView(root)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KnightGroupRecruitActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
