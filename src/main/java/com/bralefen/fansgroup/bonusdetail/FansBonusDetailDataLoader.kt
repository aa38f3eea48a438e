/*
 * Fetches bonus detail pages for one anchor and club and reports them to the list wrapper's
 * callback. onRefresh and onLoadMore share the offset field. Each successful response stores the
 * server's next cursor there, a refresh resets it to the first page, and load-more sends the
 * stored value. setIds supplies anchorUid and clubId and must run before the first request, or
 * both go out as null.
 */
package com.bralefen.fansgroup.bonusdetail

import android.app.Activity
import android.text.TextUtils
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.FansGroupManager
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils

class FansBonusDetailDataLoader(val activity: Activity) : RecyclerListViewWrapper.RefreshListener<FansBonusDetailBean, FansBonusDetailBean> {
    var offset: String? = "0"
    var anchorUid: String? = null
    var clubId: String? = null

    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<FansBonusDetailBean, FansBonusDetailBean>?, more: Boolean) {
        // A refresh always restarts from the first page, whatever onLoadMore had reached.
        offset = "0"
        FansGroupManager.getBonusDetail(UserUtils.getUserId(), anchorUid, clubId, offset, object : ModelRequestListener<FansBonusDetailBean> {
            override fun onResponse(bean: FansBonusDetailBean?) {
                // A missing callback or bean is reported as a failed refresh with no further
                // pages; offset only advances when a bean arrives.
                if (callback != null && bean != null) {
                    offset = bean.offset
                    callback.onRefreshResult(bean, true, bean.more)
                } else {
                    callback?.onRefreshResult(null, false, false)
                }
            }

            override fun onAsyncResponse(bean: FansBonusDetailBean?) {

            }

            override fun onFailure(e: HttpError?, errorno: Int, error: String?, bean: FansBonusDetailBean?) {
                // The callback is told first, even when the activity is already destroyed; in that
                // case only the toast and finish are skipped.
                callback?.onRefreshResult(bean, false, false)
                if (Utils.isActivityDestroyed(activity)) {
                    return
                }
                // For error number 2212, the server's message is shown if present, otherwise a
                // local string. A ClubTask event is then posted on the shared bus and the activity
                // closes. Any other error number only reports the failure.
                if (errorno == 2212) {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.not_allow_quit_conditions)
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), error)
                    }
                    EventBusManager.getInstance().eventBus.post(ClubMemberTaskBean.ClubTask())
                    activity.finish()
                }
            }
        })
    }

    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<FansBonusDetailBean, FansBonusDetailBean>?) {
        FansGroupManager.getBonusDetail(UserUtils.getUserId(), anchorUid, clubId, offset, object : ModelRequestListener<FansBonusDetailBean> {
            override fun onResponse(bean: FansBonusDetailBean?) {
                if (callback != null && bean != null) {
                    // The offset saved here is the one the next onLoadMore sends, until a refresh
                    // resets it.
                    offset = bean.offset
                    callback.onLoadMoreResult(bean, true, bean.more)
                } else {
                    callback?.onLoadMoreResult(null, false, false)
                }
            }

            override fun onAsyncResponse(bean: FansBonusDetailBean?) {

            }

            override fun onFailure(e: HttpError?, errorno: Int, error: String?, bean: FansBonusDetailBean?) {
                // Unlike a refresh, failure reports more as true and leaves offset unchanged,
                // so the next footer load retries the same page.
                callback?.onLoadMoreResult(bean, false, true)
            }
        })
    }

    /**
     * Overwrites both ids; requests already sent keep the values they were called with.
     */
    fun setIds(anchorUid: String, clubId: String) {
        this.anchorUid = anchorUid
        this.clubId = clubId
    }
}
