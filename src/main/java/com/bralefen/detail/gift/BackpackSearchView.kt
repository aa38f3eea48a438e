/*
 * A LinearLayout panel in the gift backpack UI that shows a paged list of proxy-sent records and
 * can switch to a keyword user search. loadData picks one of two requests based on searchMode, and
 * both fill the same BackpackSearchAdapter. Record responses are also copied into ProxySentCache,
 * so clearing or cancelling a search restores the records without another request. Changes to the
 * visible state are posted as message codes through the WeakHandler, and each code selects which
 * of the list, empty, loading and error views is shown. The loading flag blocks overlapping
 * requests, and the detached flag makes late responses do nothing once the view has left its
 * window.
 */
package com.bralefen.detail.gift

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.imchat.logic.ImConst
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.search.SearchHolder
import com.bralefen.search.SearchInfoAll
import com.bralefen.search.SearchTopBar
import com.bralefen.search.view.SearchSuggestView
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.ViewUtils
import com.bralefen.views.common.ViewError
import com.bralefen.views.listview.FooterVisibleType
import com.bralefen.views.listview.RefreshListener
import com.bralefen.views.listview.RefreshListView

class BackpackSearchView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet),
        View.OnClickListener, WeakHandler.IHandler, KeyboardHeightObserver {
    /**
     * Holds the records list, offset and hasMore from the last record load, so restoreFromCache
     * can return to that state after a search.
     */
    private val cache = ProxySentCache()
    lateinit var giftView: GiftView
    lateinit var callBack: CallBack
    private val handler = WeakHandler(this)
    val listView: RefreshListView
    val adapter: BackpackSearchAdapter
    val topBar: SearchTopBar
    val suggestView: SearchSuggestView
    val searchHolder: SearchHolder
    /**
     * Assigned only in onSearch, which also sets searchMode; the retry button reads it only when
     * searchMode is true, so it is set before it is read.
     */
    private lateinit var searchKey: String
    /**
     * Private codes that handleMessage dispatches on; they only need to differ from each other
     * within this handler.
     */
    private val msgNoNetwork = 3201
    private val msgEmpty = 3202
    private val msgLoading = 3203
    private val msgUpdateFooter = 3204
    /**
     * True from onSearch until restoreFromCache or refresh; it decides which request loadData
     * sends and what load-more and retry do.
     */
    private var searchMode = false
    val errorView: ViewError
    val emptyView: TextView
    val loadingView: View
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Paging cursor for records, sent as the "offset" parameter and replaced by the server's
     * offset on each record response.
     */
    private var offset = 0
    private var loading = false
    private var detached = false
    private var hasMore = false

    init {
        this.setOnClickListener(this)
        View.inflate(context, R.layout.layout_prop_search, this)
        listView = findViewById(R.id.search_result)
        listView.setNoMoreText("没有更多记录了~")
        listView.setFooterVisibleType(FooterVisibleType.FORCE_SHOW)
        adapter = BackpackSearchAdapter(this)
        listView.adapter = adapter
        listView.setPullRefreshEnable(false)
        listView.setPullLoadEnable(true)
        listView.setRefreshListener(object : RefreshListener {
            // In search mode there is no paging: offset is reset, hasMore is cleared and the
            // footer switches to its "no more" state.
            override fun onLoadMore() {
                if (searchMode) {
                    offset = 0
                    hasMore = false
                    handler.sendEmptyMessage(msgUpdateFooter)
                } else {
                    loadData(false)
                }
            }

            override fun onRefresh() {
                if (!searchMode) {
                    loadData(true)
                }
            }

        })
        topBar = findViewById(R.id.search_top_bar)

        suggestView = findViewById(R.id.search_suggest_view)
        suggestView.dividerColor = Color.parseColor("#1AFFFFFF")
        searchHolder = SearchHolder(topBar, suggestView)
        suggestView.mRootView.setBackgroundColor(Color.TRANSPARENT)
        suggestView.adapter?.setTextColor2(Color.WHITE)
        suggestView.adapter?.setHistoryBackgroundColor(Color.TRANSPARENT)
        suggestView.adapter?.setKeyTextColor(Color.WHITE)
        suggestView.adapter?.setKeyBackgroundColor(Color.TRANSPARENT)
        suggestView.recyclerView?.setBackgroundColor(Color.parseColor("#170D15"))
        searchHolder.setFrom("prop_search")
        searchHolder.setCallBack(object : com.bralefen.search.CallBack {
            override fun onSearch(key: String) {
                searchMode = true
                searchKey = key
                loadData(true, key)
            }

            override fun onInputCleared() {
                restoreFromCache()
            }

            override fun onInputEmpty() {
                restoreFromCache()

            }

            override fun onCancel() {
                Utils.hideSoftInput(context as Activity)
                restoreFromCache()
            }
        });

        errorView = findViewById(R.id.error_view)
        errorView.setBackgroundColor(Color.TRANSPARENT)
        errorView.errorImage.visibility = View.GONE
        errorView.retryView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (searchMode) {
                    loadData(true, searchKey)
                } else {
                    loadData(true);
                }
            }
        });
        emptyView = findViewById(R.id.empty_view)
        loadingView = findViewById(R.id.loading_view)
        findViewById<ImageView>(R.id.search_back).setOnClickListener(this)
        // Called on every layout pass while the view is visible. It reads the window's visible
        // frame and logs the root view's bottom beside the frame bottom.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeight = rootView.resources.displayMetrics.heightPixels
                var keypadHeight = rootView.bottom - r.bottom
                LivingLog.log("SearchView", "view bottom: ${rootView.bottom} r bottom:${r.bottom} ")
            }

        }

    }

    fun clearSearch() {
        topBar.getEditText().setText("")
        suggestView.visibility = View.GONE
    }

    /**
     * Puts back the record list after a search. The footer message is posted before offset and
     * hasMore are restored. The handler runs it later on the main thread, so updateFooter sees the
     * restored hasMore.
     */
    private fun restoreFromCache() {
        searchMode = false
        loading = false
        listView.stopLoadMore()
        listView.stopRefresh(true)
        val beans = cache.list
        // The adapter is emptied first so search results never mix with the restored records.
        adapter.items.clear()
        if (beans.size > 0) {
            adapter.addItems(beans)
            handler.sendEmptyMessage(msgUpdateFooter)
            showList()
        } else {
            adapter.notifyDataSetChanged()
            LivingLog.log("savelive", "获取网络数据 is null")
            if (adapter.count <= 0) {
                showEmptyText()
            }
        }
        offset = cache.offset
        hasMore = cache.hasMore
    }

    fun refresh() {
        searchMode = false
        loadData(true)
    }

    /**
     * reset is ignored when offset is already 0, because the list is cleared anyway. For example,
     * with offset 20, reset=false keeps the list and requests the page at 20. With reset=true the
     * list is cleared, loading is shown and offset goes back to 0.
     */
    private fun loadData(reset: Boolean, keyword: String = "") {
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            handler.sendEmptyMessage(msgNoNetwork)
            return
        }
        // Returns quietly when no user is logged in, with no message and no state change.
        if (!UserUtils.isLogin()) return
        // Set here and cleared in both callbacks, so a second call made while a request is in
        // flight returns without doing anything.
        if (loading) return
        loading = true
        if (offset == 0) {
            adapter.clear()
            handler.sendEmptyMessage(msgLoading)
        } else if (reset) {
            adapter.clear()
            handler.sendEmptyMessage(msgLoading)
            offset = 0
        }
        if (!searchMode) {
            // The cache is cleared before every record request and refilled from the whole adapter
            // on success, so it always mirrors every page loaded so far.
            cache.list.clear()
            val listener = object : ModelRequestListener<BackpackSearchBeanList> {
                override fun onResponse(data: BackpackSearchBeanList?) {
                    if (detached) return
                    loading = false
                    listView.stopLoadMore()
                    listView.stopRefresh(true)
                    data?.let {
                        val beans = it.getList()
                        if (beans != null && beans.size > 0) {
                            adapter.addItems(beans)
                            // This copies adapter.items, not just beans, so pages appended earlier
                            // stay in the cache.
                            cache.list.addAll(adapter.items)
                            handler.sendEmptyMessage(msgUpdateFooter)
                            showList()
                        } else {
                            LivingLog.log("savelive", "获取网络数据 is null")
                            if (adapter.count <= 0) {
                                showEmptyText()
                            }
                        }
                        // A missing offset resets paging to 0. A missing "more" flag counts as
                        // more data available, which keeps load-more enabled.
                        offset = it.getOffset() ?: 0
                        cache.offset = offset
                        hasMore = it.getMore() ?: true
                        cache.hasMore = hasMore
                    }
                }

                override fun onAsyncResponse(`object`: BackpackSearchBeanList?) {

                }

                override fun onFailure(e: HttpError?, status: Int, errorMsg: String?,
                                       objectError: BackpackSearchBeanList?) {
                    if (detached) return
                    listView.stopRefresh(true)
                    loading = false
                    listView.stopLoadMore()
                    handler.sendEmptyMessage(msgNoNetwork)
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), errorMsg)
                    }
                }

            }
            val map = HashMap<String, String>()
            map["f"] = "android_new"
            val url = HttpUtils.buildUrl(HttpConstant.WALLET.PROXY_SENT_RECORDS, map)
            val request = SecurityPostModelRequest(url, listener)
            request.addParam("token", UserUtils.getToken())
            request.addParam("offset", offset)
            request.setShouldCache(false)
            HttpClient.executeAsync(request)
        } else {
            val listener = object : ModelRequestListener<SearchInfoAll> {
                override fun onResponse(data: SearchInfoAll?) {
                    // The !searchMode check drops a search result that arrives after the user
                    // cancelled or cleared the search, so it cannot overwrite the restored
                    // records.
                    if (detached || !searchMode) return
                    loading = false
                    listView.stopLoadMore()
                    listView.stopRefresh(true)
                    data?.let {
                        val beans = it.user.users
                        if (beans != null && beans.size > 0) {
                            // Each user from the search result becomes a BackpackSearchBean whose
                            // PayForUserinfo copies the user's identity and display fields, so the
                            // same adapter can show search hits.
                            val list = ArrayList<BackpackSearchBean>(beans.size)
                            beans.forEach {
                                val bean = BackpackSearchBean()
                                bean.pay_for_userinfo = PayForUserinfo()
                                val userInfo = bean.pay_for_userinfo
                                userInfo!!.nickname = it.nickname
                                userInfo!!.avatar = it.avatar
                                userInfo!!.display_uid = it.display_uid
                                userInfo!!.uid = it.uid
                                userInfo!!.verifiedinfo = it.verifiedinfo
                                userInfo!!.level = it.level
                                list.add(bean)
                            }
                            adapter.addItems(list)
                            handler.sendEmptyMessage(msgUpdateFooter)
                            showList()
                        } else {
                            LivingLog.log("savelive", "获取网络数据 is null")
                            if (adapter.count <= 0) {
                                showEmptyText("没有搜索到相关信息")
                            }
                        }

                        // These flags are set right away, but the footer message posted above is
                        // handled afterwards, and updateFooter then sets the pull flags again.
                        listView.setPullLoadEnable(false)
                        listView.setPullRefreshEnable(true)
                    }
                }

                override fun onAsyncResponse(`object`: SearchInfoAll) {

                }

                override fun onFailure(e: HttpError, status: Int, errorMsg: String,
                                       objectError: SearchInfoAll?) {
                    if (detached || !searchMode) return
                    listView.stopRefresh(true)
                    loading = false
                    listView.stopLoadMore()
                    handler.sendEmptyMessage(msgNoNetwork)
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), errorMsg)
                    }
                }

            }
            // Search sends only the keyword, with no offset, so results arrive as a single page.
            val request = ModelAdapterRequest<SearchInfoAll>(1,
                    HttpConstant.SEARCH.SEARCH_ALL, listener)
            request.setParser(SearchInfoAll.SearchInfoParser())
            request.addParam("keyword", keyword)
            HttpClient.executeAsync(request)
        }
    }

    /**
     * The whole view is its own click listener, so taps that no child handles end up here. The
     * back button hides the keyboard and returns control to the backpack panel through giftView,
     * which must already be set.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_back -> {
                Utils.hideSoftInput(context as Activity)
                giftView.backpackManager.setVisible(true)
                val manager = giftView.backpackManager
                manager.setSearchVisible(false, giftView.panelView)
            }
            R.id.error_view -> {
                loadData(true)
            }
        }
    }

    /**
     * Runs on the handler's thread after the sender has returned, so state set later in the same
     * callback is visible here.
     */
    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            msgNoNetwork -> {
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NET_UNAVAILABLE_TIP)
                // The error view replaces the list only when nothing is listed. A failed load-more
                // keeps the rows already shown and only shows the toast.
                if (adapter.count == 0) {
                    showError()
                }
            }
            msgEmpty -> {
                showEmptyText()
            }
            msgLoading -> {
                showLoading()
            }
            msgUpdateFooter -> {
                updateFooter()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Read by every response callback, so results that arrive after detaching leave the views
        // and flags unchanged.
        detached = true
    }

    /**
     * Shows the load-more footer or the "no more" text based on hasMore. It always turns
     * pull-to-refresh off.
     */
    private fun updateFooter() {
        if (hasMore) {
            listView.setPullLoadEnable(true)
            listView.setNoMoreData(false)
        } else {
            listView.setPullLoadEnable(false)
            listView.setNoMoreData(true)
        }
        listView.setPullRefreshEnable(false)
    }

    /**
     * Each of these four show methods makes exactly one of the error, empty, loading and list
     * views visible and hides the other three.
     */
    private fun showError() {
        emptyView.visibility = View.GONE
        loadingView.visibility = View.GONE
        listView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    /**
     * The default text is for an empty records list. Search passes its own no-results text.
     */
    private fun showEmptyText(msg: String = "暂无代送记录") {
        emptyView.visibility = View.VISIBLE
        emptyView.setText(msg)
        loadingView.visibility = View.GONE
        listView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    private fun showLoading() {
        emptyView.visibility = View.GONE
        listView.visibility = View.GONE
        errorView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }

    private fun showList() {
        emptyView.visibility = View.GONE
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        listView.visibility = View.VISIBLE
    }

    /**
     * The layout listener is registered only while the view is visible. Hiding the view removes
     * the listener and clears the search input.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> {
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                suggestView.visibility = View.GONE
                // Hides the suggestion list and the clear button each time the panel is shown
                // again.
                topBar.getClearView().visibility = View.GONE
            }
            View.INVISIBLE, View.GONE -> {
                viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
                topBar.getEditText().setText("")
            }
        }
    }

    /**
     * Sets the bottom margin to the keyboard height so the panel sits above the keyboard. A height
     * of 0 removes the margin.
     */
    override fun onKeyboardHeightChanged(heigh: Int, flag: Int) {
        ViewUtils.setMargins(this, 0, 0, 0, heigh)
    }

    // Keeps the proxy-sent records so they can be restored after a search
    inner class ProxySentCache() {
        /**
         * offset and hasMore are copied from the outer fields after each successful record
         * response and copied back in restoreFromCache.
         */
        var hasMore = false
        var offset = 0
        val list = ArrayList<BackpackSearchBean>()
    }
}
