package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.knightgroup.bean.GroupInfo
import com.bralefen.knightgroup.dataloader.KnightGroupInfoDataLoader
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.views.titleBarPage

/**
 * The page of another knight group, opened from a recruit row with the group's club id: its title
 * bar, the club id, and the group's name and member count as KnightGroupInfoDataLoader loads them.
 */
class KnightGroupOtherActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "守护团")
        val clubId = intent.getIntExtra(EXTRA_CLUB_ID, 0)
        val clubIdView = TextView(this)
        clubIdView.text = "守护团ID：$clubId"
        root.addView(clubIdView)
        val nameView = TextView(this)
        val membersView = TextView(this)
        root.addView(nameView)
        root.addView(membersView)
        setContentView(root)
        KnightGroupInfoDataLoader(clubId).onRefresh(object : RecyclerListViewWrapper.RefreshCallback<GroupInfo, GroupInfo> {
            override fun onRefreshResult(data: GroupInfo?, success: Boolean, hasMore: Boolean) {
                val info = data?.info
                if (!success || info == null || isFinishing) return
                nameView.text = info.get("clubName")?.asString ?: ""
                membersView.text = getString(
                    R.string.recruit_member_count_format,
                    info.get("clubMembers")?.asInt ?: 0,
                    info.get("clubMembersTotal")?.asInt ?: 0
                )
            }

            override fun onLoadMoreResult(data: GroupInfo?, success: Boolean, hasMore: Boolean) {
            }
        }, false)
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
