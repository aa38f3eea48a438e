/*
 * Shows the talent rank detail screen, built with Compose, from a TalentRankBean passed in the
 * intent. start() puts the bean under EXTRA_TALENT_RANK, and onCreate reads it back and hands it
 * to TalentRankDetailView inside hjTheme, hosted in a full-size ComposeView. The view's callbacks
 * come back here: back finishes the activity, an item click opens the live room, a secondary click
 * opens the user's profile and a feed click goes through CommonClickFilter. Each of these
 * navigations passes "talent_rank_detail" as its source.
 */
package com.bralefen.main.focus.newui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.composeui.hjTheme
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.main.CommonClickFilter
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.main.focus.newui.bean.TalentRankItem
import com.bralefen.profile.ta.PersonalActivity

class TalentRankDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // runCatching turns any exception thrown while reading the extra into null, so the view is
        // given a null bean rather than the activity crashing.
        val data = runCatching {
            intent?.getParcelableExtra<TalentRankBean>(EXTRA_TALENT_RANK)
        }.getOrNull()

        val compose = ComposeView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        compose.setContent {
            hjTheme {
                TalentRankDetailView(
                    bean = data,
                    onBack = { finish() },
                    onItemClick = { item -> openLiveRoom(item) },
                    onFeedClick = { bf -> jumpToFeed(bf) },
                    onItemSecondaryClick = { item -> openProfile(item) }
                )
            }
        }
        setContentView(compose)
        // The window may be null, in which case the immersive setting is skipped.
        window?.let { ImmerseUtil.setImmerse(it, true, 0) }
    }

    private fun jumpToFeed(feed: BaseFeed) {
        CommonClickFilter.onFeedClick(this, feed.relateid, "talent_rank_detail")
    }

    private fun openProfile(item: TalentRankItem) {
        val uid = item.uid
        // A null or empty uid makes the secondary click do nothing.
        if (!uid.isNullOrEmpty()) {
            PersonalActivity.start(this, uid, "talent_rank_detail", 0)
        }
    }

    private fun openLiveRoom(item: TalentRankItem) {
        val liveId = item.live_id
        // Items without a live_id ignore the click, so no live room is opened for an empty id.
        if (!liveId.isNullOrEmpty()) {
            ActivityJumpCenter.jumpToLiveRoom(this, liveId, "talent_rank_detail", "动态达人榜详情", "")
        }
    }

    companion object {
        /**
         * The same key is used to write the extra in start and to read it in onCreate.
         */
        private const val EXTRA_TALENT_RANK = "extra_talent_rank"

        fun start(context: Context, data: TalentRankBean) {
            val intent = Intent(context, TalentRankDetailActivity::class.java)
                .putExtra(EXTRA_TALENT_RANK, data)
            context.startActivity(intent)
        }
    }
}
