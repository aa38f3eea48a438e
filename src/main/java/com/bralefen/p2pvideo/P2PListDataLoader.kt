/*
 * Supplies list pages to RecyclerListViewWrapper by calling P2PVideoHTTPManager.getList. Refresh
 * always requests with a null offset, and load-more passes the offset stored from the last
 * successful response of either kind. On refresh, a non-empty banner list is wrapped in a BeanList
 * and inserted into the result list. Both paths report failure as a null result with more set to
 * false.
 */
package com.bralefen.p2pvideo

import android.app.Activity
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.BeanList
import com.bralefen.p2pvideo.bean.GetListBean

class P2PListDataLoader(val activity:Activity) : RecyclerListViewWrapper.RefreshListener<GetListBean, GetListBean> {

    /**
     * Created once in init and reused for every request.
     */
    var httpManager: P2PVideoHTTPManager?
    var offset: String? = null
    var anchorUid: String? = null
    var clubId: String? = null
    init {
        httpManager = P2PVideoHTTPManager()
    }

    override fun onLoadMore(callBack: RecyclerListViewWrapper.RefreshCallback<GetListBean, GetListBean>) {
        var callback = object : P2PVideoHTTPManager.P2PRequestCallBack<GetListBean>() {
            override fun onSuccess(listBean: GetListBean) {
                // Advances the paging cursor so the next load-more continues after this page.
                offset = listBean.offset
                callBack.onLoadMoreResult(listBean, true, listBean.more)
            }

            override fun onError(error: String?, errno: Int) {
                callBack.onLoadMoreResult(null, false, false)
            }
        }
        // Before any successful response the offset is still null, so this requests the same first
        // page as a refresh.
        httpManager?.getList(offset, callback);
    }

    override fun onRefresh(callBack: RecyclerListViewWrapper.RefreshCallback<GetListBean, GetListBean>, force: Boolean) {
        var callback = object : P2PVideoHTTPManager.P2PRequestCallBack<GetListBean>() {
            override fun onSuccess(result: GetListBean) {
                offset = result.offset
                if (result.banner != null && result.banner.size > 0) {
                    // the banner goes into the list as an item at banner_position
                    if (result.list == null) {
                        result.list = ArrayList()
                        result.banner_position = 0
                    }else if (result.list.size < result.banner_position) {
                        result.banner_position = result.list.size
                    }
                    var bannerItem = BeanList()
                    bannerItem.setBannerData(result.banner)
                    result.list?.add(result.banner_position, bannerItem)
                }
                // result.more is passed through unchanged; the banner row does not affect paging.
                callBack.onRefreshResult(result, true, result.more)
            }

            override fun onError(error: String?, errno: Int) {
                callBack.onRefreshResult(null, false, false)
            }
        }
        // The null offset always restarts from the first page; the offset from this response then
        // replaces the stored one.
        httpManager?.getList(null, callback)
    }


    fun setAnchorAndClubId(anchorUid: String,clubId:String){
        this.anchorUid = anchorUid
        this.clubId = clubId
    }

}
