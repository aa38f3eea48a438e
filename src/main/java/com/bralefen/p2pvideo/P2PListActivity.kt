/*
 * Builds the 1v1 video list screen: a top bar, a banner strip and a refreshable list. onCreate
 * creates the data loader and adapter, hands both to the RecyclerListViewWrapper, and registers a
 * callback that fills the title and banner strip from each head-refresh result before starting the
 * first load. On destroy the adapter reports its pending impression count.
 */
package com.bralefen.p2pvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.facebook.drawee.drawable.ScalingUtils
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.Banner
import com.bralefen.p2pvideo.bean.GetListBean
import com.bralefen.p2pvideo.view.BannerView
import com.bralefen.views.TopBarView

/* 1v1 video list screen */
class P2PListActivity :BaseActivity() {

    var bannerView: BannerView? = null
    var topBarView: TopBarView? = null
    var recyclerWrapper : RecyclerListViewWrapper<GetListBean,GetListBean>? = null
    var adapter  : P2PListAdapter? = null
    var layoutManager : LinearLayoutManager? = null
    var dataLoader : P2PListDataLoader? = null

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activitiy_p2p_list)
        recyclerWrapper = findViewById(R.id.rv_recycler)
        topBarView = findViewById(R.id.top_bar_view)
        bannerView = findViewById(R.id.banner_view)
        dataLoader = P2PListDataLoader(this)
        // The layout must contain rv_recycler, since its inner RecyclerView is asserted non-null
        // here; the wrapper also serves as the adapter's loading-view listener.
        adapter  = P2PListAdapter(recyclerWrapper,this, recyclerWrapper?.getRecyclerView()!!)
        layoutManager = LinearLayoutManager(this)
        // The loader is the refresh listener and the decoration reads spacing from this adapter,
        // so both must exist before setup.
        recyclerWrapper?.setup(layoutManager,adapter!! ,dataLoader, P2PListAdapter.GridNewItermDecoration(adapter!!))
        recyclerWrapper?.setOnRefreshCallBack(object : RecyclerListViewWrapper.OnRefreshCallBack<GetListBean,GetListBean> {
            // Load-more results change nothing on this screen; only head refreshes update the
            // title and banner.
            override fun onFootRefreshCallback(data: GetListBean?, isRefresh: Boolean, more: Boolean) {
            }

            override fun onHeadRefreshCallback(data: GetListBean?, isRefresh: Boolean, more: Boolean) {
                // The loader passes null on a failed refresh, so an error leaves the previous
                // title and banner in place.
                if (data == null) {
                    return
                }
                topBarView?.titleView?.text = data.title
                // Each corner entry is copied into a Banner with the same image and url; a null or
                // empty corner list hides the strip instead.
                if (data.corner != null && data.corner.size > 0) {
                    bannerView?.visibility = View.VISIBLE
                    var banners = ArrayList<Banner>()
                    for (corner in data.corner) {
                        var banner = Banner()
                        banner.image = corner.image
                        banner.url = corner.url
                        banners.add(banner)
                    }
                    // The scale type is set before setBanners so it applies to the banners passed
                    // in next.
                    bannerView?.adapter?.setScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    bannerView?.setBanners(banners)
                }else {
                    bannerView?.visibility = View.GONE
                }
            }
        })

        recyclerWrapper?.getRecyclerView()?.setBackgroundColor(Color.parseColor("#ffffff"))
        // Called last, after setup and the refresh callback are in place.
        recyclerWrapper?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the deepest position bound since the last refresh before the screen goes away.
        if (adapter != null) {
            adapter?.flushImpressions()
        }
    }


    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity,P2PListActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
