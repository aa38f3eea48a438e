/*
 * Shows the bonus record list for one anchor and one fans group. start puts both ids into the
 * launch intent, and onCreate closes the screen if either is absent. initViews then connects the
 * list wrapper, a vertical layout manager, the adapter and a data loader that holds the two ids.
 * Reloads happen from the error view's refresh click and from onResume whenever the adapter holds
 * nothing.
 */
package com.bralefen.fansgroup.bonusdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.TopBarView
import com.bralefen.views.recyclerview.CustomMarginItemDecoration

/**
 * 粉丝团奖励记录
 */
class FansGroupBonusDetailActivity : BaseActivity(), RecyclerListViewWrapper.Listener {

    companion object {

        /**
         * 主播id
         */
        const val EXTRA_ANCHOR_UID = "fans_group_anchor_uid"

        /**
         * 粉丝团id
         */
        const val EXTRA_CLUB_ID = "fans_group_club_id"


        /**
         * 打开粉丝团奖励记录页面
         */
        @JvmStatic
        fun start(context: Context, anchorUid: String, clubId: String) {
            // The activity is started through the given context, and both ids are always put into
            // the intent.
            context.startActivity(Intent().apply {
                this.setClass(context, FansGroupBonusDetailActivity::class.java)

                this.putExtra(EXTRA_ANCHOR_UID, anchorUid)
                this.putExtra(EXTRA_CLUB_ID, clubId)

            })
        }
    }

    var bonusWrapper: FansBonusDetailRecycleViewWrapper? = null
    var adapter: FansBonusDetailAdapter? = null
    var anchorUid = ""
    var clubId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_log_details)

        intent.let {
            // Both extras are required; otherwise finish and return so initViews never runs with
            // blank ids.
            if (it.hasExtra(EXTRA_ANCHOR_UID) && it.hasExtra(EXTRA_CLUB_ID)) {
                anchorUid = it.getStringExtra(EXTRA_ANCHOR_UID)
                clubId = it.getStringExtra(EXTRA_CLUB_ID)
            } else {
                finish()
                return
            }
        }

        initViews()
    }


    fun initViews() {
        this.findViewById<TopBarView>(R.id.fans_bonus_detail_topbar).let {
            it.titleView.setText(R.string.fans_group_club_list_top_bar_left_button)
        }

        bonusWrapper = this.findViewById<FansBonusDetailRecycleViewWrapper>(R.id.gift_log_details_recycleView)
        bonusWrapper?.setListener(this)
        bonusWrapper?.getRecyclerView()?.setHasFixedSize(true)

        // The non-null assertion depends on the layout containing the wrapper view with this id.
        val layoutManager = bonusWrapper!!.CleverLoadingLinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        // The adapter passes loading-view changes on to the wrapper, which decides how they are
        // shown.
        adapter = FansBonusDetailAdapter(object : AdapterLoadingView.Listener {
            override fun onLoadingView(data: View?, loadingView: AdapterLoadingView?, visible: Boolean, clickable: Boolean) {
                bonusWrapper?.onLoadingView(data, loadingView, visible, clickable)
            }
        }, this)


        val dataLoader = FansBonusDetailDataLoader(this)
        // The ids taken from the intent go to the loader before the wrapper receives it in setup.
        dataLoader.setIds(anchorUid,clubId)

        // The decoration's last argument is 10dp converted to pixels; the other three margins are
        // zero.
        bonusWrapper?.setup(layoutManager, adapter, dataLoader
                , CustomMarginItemDecoration(0, 0, 0, DisplayUtils.dpToPx(10f)))
    }


    override fun onErrorViewRefreshClick(v: View?) {
        bonusWrapper?.refresh()
    }

    override fun onEmptyViewJumpClick(v: View?) {
        TODO("not implemented")
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so an empty list is loaded on first display and
        // on every return to the screen while it stays empty.
        if (adapter != null && adapter!!.isEmpty) {
            bonusWrapper?.refresh()
        }
    }
}
