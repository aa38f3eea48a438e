/*
 * Shows a paged list of records from the wallet proxy-sent endpoint. When the search bar submits a
 * keyword, the same adapter shows user search results instead. requestData picks the request by
 * keywordSearch, and its listeners fill the adapter, choose one of four panes (results, loading,
 * empty, error) and post messages to a main-looper WeakHandler whose handleMessage updates the
 * list footer. After each sent-list page, the rows, offset and more flag are copied into
 * sentCache, and restoreCachedResults puts them back when the search is cancelled or cleared.
 * initView must run before anything else, because it assigns every lateinit view and the adapter.
 */
package com.bralefen.giftnew.manager.center.backpack.search

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.detail.gift.BackpackSearchBean
import com.bralefen.detail.gift.BackpackSearchBeanList
import com.bralefen.detail.gift.KeyboardHeightObserver
import com.bralefen.detail.gift.PayForUserinfo
import com.bralefen.imchat.logic.ImConst
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.search.SearchHolder
import com.bralefen.search.SearchTopBar
import com.bralefen.search.bean.SearchInfo
import com.bralefen.search.view.SearchSuggestView
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.ViewUtilsLite
import com.bralefen.views.common.ViewError
import com.bralefen.views.listview.FooterVisibleType
import com.bralefen.views.listview.RefreshListener
import com.bralefen.views.listview.RefreshListView

/**
 * Must be created with an Activity context, because the close button and the search cancel
 * callback cast context to Activity to hide the soft keyboard.
 */
class BackpackSearchView(
    context: Context, attributeSet: AttributeSet
) : LinearLayout(context, attributeSet), View.OnClickListener, WeakHandler.IHandler, KeyboardHeightObserver {

    private val tag = "BackpackSearchView"

    lateinit var searchResult: RefreshListView
    lateinit var adapter: BackpackSearchAdapter
    lateinit var callBack: CallBack
    //头部搜索
    lateinit var searchBar: SearchTopBar
    lateinit var searchSuggestView: SearchSuggestView
    lateinit var searchHolder: SearchHolder

    /**
     * Chooses which request requestData sends and which listener accepts its answer. Each listener
     * drops responses that belong to the other mode.
     */
    private var keywordSearch = false
    /**
     * Assigned only in onSearch, together with keywordSearch = true, so the retry button reads it
     * only once it is set.
     */
    private lateinit var searchKey: String
    /**
     * Server-supplied start of the next sent-list page. Keyword search never sends it.
     */
    private var offset = 0
    /**
     * Guards requestData against overlapping requests. Every listener outcome that updates the
     * list clears it, and so do restoreCachedResults and onSearch.
     */
    private var loading = false
    /**
     * Set only in onDetachedFromWindow and never cleared here. Late network callbacks check it so
     * they never touch views that are gone.
     */
    private var detached = false
    /**
     * Read by updateFooterState to choose between the load-more footer and the no-more footer.
     */
    private var hasMore = false

    /**
     * Holds the sent-list state across a keyword search, which clears the adapter and resets
     * offset.
     */
    private val sentCache = ProxySentCache()

    /**
     * Snapshot of everything the sent list has shown so far, refreshed after each successful page.
     */
    inner class ProxySentCache {
        var offset: Int = 0
        var more: Boolean = false
        val list = ArrayList<BackpackSearchBean>()
    }

    lateinit var error_view: ViewError
    lateinit var empty_view: TextView
    lateinit var loading_view: View


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and after the callback that
     * queued the message has returned.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())
    /**
     * Private message codes that handleMessage dispatches on.
     */
    private val msgNetworkError = 3201
    private val msgEmpty = 3202
    private val msgLoading = 3203
    private val msgDataLoaded = 3204



    // Measures the visible window frame; the message is only built, not shown.
    private fun logWindowBounds(view: View) {
        val r = Rect()
        view.rootView.getWindowVisibleDisplayFrame(r)
        val dm = view.rootView.resources.displayMetrics
        val rootBottom = view.rootView.bottom
        val h = view.rootView.bottom
        val visibleH = r.bottom
        val message = "view bottom: $h r bottom:$visibleH "
    }

    /**
     * Leaves keyword mode and refills the adapter from sentCache without a network call. Clearing
     * loading here lets the next sent-list request go through even when a search is still in
     * flight; that search's answer is dropped by its !keywordSearch check.
     */
    private fun restoreCachedResults() {
        keywordSearch = false
        loading = false
        searchResult.stopRefresh()
        searchResult.stopLoadMore()
        val list = sentCache.list
        adapter.mList.clear()
        // An empty cache means nothing was loaded yet, so the empty message shows instead of a
        // blank list.
        if (list.size > 0) {
            adapter.addItems(list)
            handler.sendEmptyMessage(msgDataLoaded)
            showResults()
        } else {
            adapter.notifyDataSetChanged()
            if (adapter.count <= 0) {
                showMessage()
            }
        }
        // Keyword refreshes reset offset to 0, so the cached paging position must be restored for
        // load-more to continue where the sent list stopped.
        offset = sentCache.offset
        hasMore = sentCache.more
    }

    /**
     * Precondition checks run in order: no network shows the error state, a logged-out user or a
     * request already in flight is ignored silently.
     */
    private fun requestData(isRefresh: Boolean, key: String = "") {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            handler.sendEmptyMessage(msgNetworkError)
            return
        }
        if (!UserUtilsLite.isLoggedIn()) {
            return
        }
        if (loading) {
            return
        }
        loading = true
        if (offset == 0) {
            //offset 为0 说明是重新刷新状态
            adapter.clearItems()
            handler.sendEmptyMessage(msgLoading)
        } else if (isRefresh) {
            adapter.clearItems()
            handler.sendEmptyMessage(msgLoading)
            offset = 0
        }
        // Sent-list mode pages with offset, while keyword mode fetches one page of users.
        if (!keywordSearch) {
            // The cache is rebuilt on success from the adapter's full list. It therefore mirrors
            // every loaded page, not only the latest one.
            val onBackpackResponse = object : ModelRequestListener<BackpackSearchBeanList> {
                override fun onAsyncResponse(response: BackpackSearchBeanList?) {

                }

                // The keywordSearch check discards a sent-list page that arrives after a search
                // started, so it cannot mix into the search results.
                override fun onResponse(response: BackpackSearchBeanList?) {
                    if (detached || keywordSearch) {
                        return
                    }
                    loading = false
                    searchResult.stopRefresh()
                    searchResult.stopLoadMore()
                    if (response == null) {
                        return
                    }
                    val arrayList = response.getList()
                    if (arrayList != null && arrayList.size > 0) {
                        adapter.addItems(arrayList)
                        handler.sendEmptyMessage(msgDataLoaded)
                        showResults()
                    } else {
                        handler.sendEmptyMessage(msgDataLoaded)
                        if (adapter.count <= 0) {
                            showMessage()
                        }
                    }
                    // A missing offset in the response becomes 0 and a missing more flag becomes
                    // true.
                    sentCache.list.clear()
                    sentCache.list.addAll(adapter.mList)
                    offset = response.getOffset() ?: 0
                    sentCache.offset = offset
                    hasMore = response.getMore() ?: true
                    sentCache.more = hasMore
                }

                // A failed load-more keeps the rows already shown. handleMessage shows the error
                // pane only when the adapter is empty.
                override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: BackpackSearchBeanList?) {
                    if (detached) {
                        return
                    }
                    searchResult.stopLoadMore()
                    loading = false
                    searchResult.stopRefresh()
                    handler.sendEmptyMessage(msgNetworkError)
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), msg)
                    }
                }
            }
            val params = HashMap<String, String>()
            params["f"] = XpackConfig.getFlavor()
            // The flavor goes into the URL, and the token and offset go into the secured POST
            // body.
            val url = HttpUtils.buildUrl(HttpConstant.WALLET.PROXY_SENT_LIST, params)
            val request = SecurityPostModelRequest(url, onBackpackResponse)
            request.addSecurityPostParameter("token", UserUtilsLite.getToken())
            request.addSecurityPostParameter("offset", offset)
            // A failed page is not resent automatically. The user retries through the error view
            // or by pulling again.
            request.setRetry(false)
            HttpClient.executeAsync(request)
        } else {
            val listener = object : ModelRequestListener<SearchInfo> {
                override fun onAsyncResponse(response: SearchInfo) {
                }

                override fun onResponse(response: SearchInfo?) {
                    // Drops search results that arrive after the search was cancelled or cleared,
                    // which would otherwise overwrite the restored sent list.
                    if (detached || !keywordSearch) {
                        return
                    }
                    loading = false
                    searchResult.stopRefresh()
                    searchResult.stopLoadMore()
                    if (response == null) {
                        return
                    }
                    val authorBeens = response.users
                    if (authorBeens != null && authorBeens.size > 0) {
                        // Each found user becomes a BackpackSearchBean with only pay_for_userinfo
                        // filled, so the adapter renders both modes with one row type.
                        val backpackSearchBeanList = ArrayList<BackpackSearchBean>(authorBeens.size)
                        authorBeens.forEach {
                            val bean = BackpackSearchBean()
                            bean.pay_for_userinfo = PayForUserinfo()
                            bean.pay_for_userinfo!!.nickname = it.nickname
                            bean.pay_for_userinfo!!.avatar = it.avatar
                            bean.pay_for_userinfo!!.display_uid = it.display_uid
                            bean.pay_for_userinfo!!.uid = it.uid
                            bean.pay_for_userinfo!!.verifiedinfo = it.verifiedinfo
                            bean.pay_for_userinfo!!.level = it.level

                            backpackSearchBeanList.add(bean)
                        }
                        adapter.addItems(backpackSearchBeanList)
                        handler.sendEmptyMessage(msgDataLoaded)
                        showResults()
                    } else {
                        if (adapter.count <= 0) {
                            showMessage("没有搜索到相关信息")
                        }
                    }
                    // Keyword results are a single page, so load-more is turned off after they
                    // arrive.
                    searchResult.setPullLoadEnable(false)
                    searchResult.setPullRefreshEnable(true)
                }

                override fun onFailure(error: HttpError, errno: Int, msg: String, response: SearchInfo?) {
                    if (detached) {
                        return
                    }
                    searchResult.stopLoadMore()
                    loading = false
                    searchResult.stopRefresh()
                    handler.sendEmptyMessage(msgNetworkError)
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), msg)
                    }
                }
            }
            // Only the keyword is posted and no offset is sent.
            val request = ModelAdapterRequest(
                1,
                HttpConstant.SEARCH.SEARCH_USER,
                listener
            )
            request.setParser(SearchInfo.SearchInfoParser())
            request.addPostParameter("keyword", key)
            HttpClient.executeAsync(request)
        }
    }

    /**
     * Each show method leaves exactly one of the four panes visible and hides the other three.
     */
    private fun showError() {
        empty_view.visibility = View.GONE
        loading_view.visibility = View.GONE
        searchResult.visibility = View.GONE
        error_view.visibility = View.VISIBLE
    }

    private fun showResults() {
        empty_view.visibility = View.GONE
        loading_view.visibility = View.GONE
        error_view.visibility = View.GONE
        searchResult.visibility = View.VISIBLE
    }

    private fun showLoading() {
        empty_view.visibility = View.GONE
        searchResult.visibility = View.GONE
        error_view.visibility = View.GONE
        loading_view.visibility = View.VISIBLE
    }


    private fun showMessage(messageContent: String = "暂无代送记录") {
        empty_view.visibility = View.VISIBLE
        empty_view.text = messageContent
        loading_view.visibility = View.GONE
        searchResult.visibility = View.GONE
        error_view.visibility = View.GONE
    }

    /**
     * Runs after every successful load. It shows the "no more" footer once hasMore is false, and
     * turns pull-to-refresh off outside keyword mode.
     */
    private fun updateFooterState() {
        if (hasMore && !keywordSearch) {
            searchResult.setPullLoadEnable(true)
            searchResult.setNoMoreData(false)
        } else {
            searchResult.setPullLoadEnable(false)
            searchResult.setNoMoreData(true)
            searchResult.setNoMoreData(true)
        }
        searchResult.setPullRefreshEnable(keywordSearch)
    }

    /**
     * Entry point for the host to start or reload the sent list from its first page, leaving
     * keyword mode first.
     */
    fun refresh() {
        keywordSearch = false
        requestData(true)
    }

    /**
     * Inflates the layout into this view, wires the list, search bar and error retry, and returns
     * the inflated root.
     */
    fun initView(context: Context): View {
        setOnClickListener(this)
        val root = View.inflate(context, R.layout.ra, this)
        searchResult = root.findViewById<RefreshListView>(R.id.JT)
        searchResult.setNoMoreText("没有更多记录了~");
        searchResult.setFooterVisibleType(FooterVisibleType.FORCE_SHOW)
        adapter = BackpackSearchAdapter(this)
        searchResult.setAdapter(adapter)
        // Pull-to-refresh starts disabled and load-more enabled. updateFooterState changes both
        // after each load.
        searchResult.setPullRefreshEnable(false)
        searchResult.setPullLoadEnable(true)
        searchResult.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                if (!keywordSearch) {
                    requestData(true)
                }
            }

            override fun onLoadMore() {
                // No request is made in keyword mode. Posting msgDataLoaded with hasMore false
                // makes updateFooterState show the no-more footer.
                if (keywordSearch) {
                    offset = 0
                    this@BackpackSearchView.hasMore = false
                    handler.sendEmptyMessage(msgDataLoaded)
                } else {
                    requestData(false)
                }
            }
        })

        searchBar = root.findViewById(R.id.QT)
        searchSuggestView = root.findViewById(R.id.KT)

        searchSuggestView.setSuggestBackgroundColor(Color.parseColor("#1AFFFFFF"))
        searchHolder = SearchHolder(searchBar, searchSuggestView)

        searchSuggestView.mRootView.setBackgroundColor(resources.getColor(com.bralefen.resources.R.color.B))
        searchSuggestView.adapter?.setTextColor2(Color.WHITE)
        searchSuggestView.adapter?.setHistoryBackgroundColor(0)
        searchSuggestView.adapter?.setKeyTextColor(Color.WHITE)
        searchSuggestView.adapter?.setKeyBackgroundColor(0)
        searchSuggestView.recyclerView?.setBackgroundColor(resources.getColor(com.bralefen.gift.R.color.a))

        searchHolder.setFrom("prop_search")

        searchHolder.setCallBack(object : com.bralefen.search.CallBack {
            override fun onCancel() {
                Utils.hideSoftInput(context as Activity)
                // Cancelling the search returns to the cached sent list.
                restoreCachedResults()
            }

            override fun onSearch(keyword: String) {
                //进行request请求
                // A sent-list page still loading does not block the search; its answer is dropped
                // once keyword mode is on.
                if (!keywordSearch) {
                    loading = false
                }
                keywordSearch = true
                searchKey = keyword
                requestData(true, keyword)
            }

            override fun onInputCleared() {
                restoreCachedResults()
            }

            override fun onInputEmpty() {
                restoreCachedResults()
            }

        })


        error_view = root.findViewById<ViewError>(R.id.Re)
        error_view.setBackgroundColor(Color.TRANSPARENT)
        error_view.errorImage.visibility = View.GONE
        // Repeats the request for the mode that was active, starting from the first page.
        error_view.retryView.setOnClickListener {
            if (keywordSearch) {
                requestData(true,searchKey)
            } else {
                requestData(true)
            }
        }

        empty_view = root.findViewById<TextView>(R.id.Ae)
        loading_view = root.findViewById<View>(R.id.wC)
        root.findViewById<ImageView>(R.id.hT).setOnClickListener(this)
        return root
    }


    /**
     * Uses the keyboard height as the bottom margin so the view sits above it. For example, a
     * height of 600 gives a 600 px margin, and 0 removes it.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        ViewUtilsLite.setMargins(this, 0, 0, 0, height)
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            // Shows the error pane only when there are no rows, so existing results stay visible
            // after a failure.
            msgNetworkError -> {
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.shareLinkText)
                if (adapter.count == 0) {
                    showError()
                }
            }

            msgEmpty -> {
                showMessage()
            }

            msgLoading -> {
                showLoading()
            }

            // Queued rather than called inline, so updateFooterState sees the hasMore value the
            // response stored after sending this message.
            msgDataLoaded -> {
                updateFooterState()
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.hT -> {
                Utils.hideSoftInput(context as Activity)
                callBack.onBackPressed()
            }

            R.id.Re -> {
                requestData(true)
            }
        }
    }

    /**
     * Removing before adding keeps the layout listener from being registered twice when attach and
     * setVisibility both run.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) {
            viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
        super.onDetachedFromWindow()
        detached = true
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        logWindowBounds(this)
    }

    /**
     * This may be called before initView, so each lateinit view is checked with isInitialized
     * first.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            // Showing the view registers the layout listener and starts with the suggestions and
            // the search cancel button hidden.
            View.VISIBLE -> {
                viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                if (::searchSuggestView.isInitialized) {
                    searchSuggestView.visibility = View.GONE
                }
                if (::searchBar.isInitialized) {
                    searchBar.getCancelView().visibility = View.GONE
                }
            }

            // Hiding the view unregisters the listener, clears any typed keyword and closes the
            // keyboard, so the next show starts with an empty search bar.
            View.INVISIBLE,
            View.GONE -> {
                viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
                if (::searchBar.isInitialized) {
                    searchBar.getEditText().setText("")
                    if (context is Activity) {
                        Utils.hideSoftInputByToken(
                            context as Activity,
                            searchBar.getEditText().windowToken
                        )
                    }
                }

            }
        }
    }

}
