/*
 * Shows keyword suggestions under a search box, fetched from the server as the user types.
 * onSearchTextChanged trims the text and calls search. search either clears the list, shows a
 * network error, or posts the keyword and a count and fills the adapter from the asynchronous
 * reply. The chosen flag lets the host skip one text change and hide the list instead. callback
 * must be assigned before searching, since the empty-keyword path, both reply handlers and
 * retryLoading read it.
 */
package com.bralefen.search.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseView
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.search.adapter.SearchKeyAdapter
import com.bralefen.search.bean.SearchKeyInfo
import com.bralefen.search.bean.SearchKeyItemInfo
import java.util.ArrayList
import java.util.HashMap

class SearchSuggestView : BaseView {

    /**
     * When true, the next onSearchTextChanged clears the list, hides this view and resets the flag
     * instead of searching.
     */
    var chosen = false

    lateinit var mRootView: View

    var recyclerView: RecyclerView? = null
        private set

    var adapter: SearchKeyAdapter? = null
        private set

    /**
     * Read when initView adds the divider decoration; changing it afterwards does not recolor that
     * decoration.
     */
    var dividerColor: Int = Color.parseColor("#FFEDEDED")

    lateinit var callback: SearchSuggestCallback

    private val defaultNum = "10"

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun initView() {
        super.initView()
        inflateLayout(R.layout.item_view_suggest)
        mRootView = findViewById(R.id.suggest_root)
        initLoadingView(mRootView as ViewGroup)

        recyclerView = findViewById<View>(R.id.suggest_recycler_view) as RecyclerView

        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter and divider exist only if unwrapping the context finds an Activity;
        // otherwise adapter stays null and each adapter!! call here throws.
        val activity = findActivity(context) as? Activity
        activity?.let {
            adapter = SearchKeyAdapter(it)
            recyclerView!!.adapter = adapter
            recyclerView!!.addItemDecoration(SearchSuggestDecoration(dividerColor))
        }
    }

    /**
     * Trims characters at or below ' ' from both ends. start advances over leading blanks until a
     * non-blank sets flagStart, then end walks back over trailing blanks. For "  ab " (length 5),
     * start stops at 2 and end at 3, so "ab" is searched. All-blank text ends with start = length
     * and end = length - 1, giving "", so search takes its empty-keyword branch.
     */
    fun onSearchTextChanged(s: Editable) {
        if (!chosen) {
            var start = 0
            var end = s.length - 1

            var flagStart = false
            while (start <= end) {
                val curStart = if (!flagStart) start else end

                val isBlankStart = s[curStart] - ' ' <= 0
                if (flagStart) {
                    if (isBlankStart) {
                        end--
                    }else{
                        break
                    }
                } else {
                    if (!isBlankStart) {
                        flagStart = true
                    } else {
                        start++
                    }
                }
            }
            search(s.subSequence(start, end + 1).toString(), defaultNum)
        } else {
            // This path never searches; it only consumes the flag.
            chosen = false
            adapter!!.updateResults("", ArrayList())
            visibility = GONE
        }

    }

    private var requestTask: HttpTask? = null
    /**
     * An empty keyword is handled locally: the list is cleared, this view is shown, loading is
     * hidden and the callback is told, with no request.
     */
    fun search(keyword: String, num: String) {
        if (TextUtils.isEmpty(keyword)) {
            chosen = false
            visibility = VISIBLE
            adapter!!.updateResults("", ArrayList())
            resetLoading()
            callback.onKeywordEmpty()
            return
        }
        //执行搜索
        if (!HttpUtilsLite.isNetworkConnected(context.applicationContext)) {
            recyclerView!!.visibility = GONE
            loadingManager.showError(com.bralefen.baseui.R.drawable.ic_network_error, resources.getString(com.bralefen.baseui.R.string.network_error_tips))
            return
        }
        // Cancels the previous request before starting the next, so requestTask tracks at most one
        // request.
        if (requestTask != null) {
            requestTask!!.cancel()
        }
        val listener = object : ModelRequestListener<SearchKeyInfo> {
            override fun onAsyncResponse(bean: SearchKeyInfo) {
            }

            // On failure the list is emptied, the error view is shown, and the list is still made
            // visible.
            override fun onFailure(e: HttpError, errno: Int, msg: String, response: SearchKeyInfo?) {
                adapter!!.updateResults(keyword, ArrayList())
                loadingManager.showError(com.bralefen.baseui.R.drawable.ic_network_error, resources.getString(com.bralefen.baseui.R.string.network_error_tips))
                callback.onSuggestShown()
                recyclerView!!.visibility = VISIBLE
            }

            override fun onResponse(response: SearchKeyInfo) {
                callback.onSuggestResponse()
                resetLoading()
                // A nonzero errno, a null result or an empty result all show an empty list; only
                // errno 0 with at least one item shows results.
                if (response.errno == 0) {
                    if (response.result != null && response.result.size > 0) {
                        adapter!!.updateResults(keyword, response.result)
                    } else {
                        adapter!!.updateResults(keyword, ArrayList())
                    }
                } else {
                    adapter!!.updateResults(keyword, ArrayList())
                }
                callback.onSuggestShown()
                recyclerView!!.visibility = VISIBLE
            }
        }
        val urlParameters = HashMap<String, String>()
        urlParameters["word"] = keyword
        urlParameters["num"] = num
        val request = ModelRequest(1, HttpConstant.SEARCH.SUGGEST, listener)
        request.setPostParameters(urlParameters)
        requestTask = HttpClient.executeAsync(request)
    }

    /**
     * A null or empty list returns early and leaves the current suggestions on screen; otherwise
     * each word becomes one item under an empty keyword.
     */
    fun showRecentWords(recentWords: List<String>?) {
        if (recentWords.isNullOrEmpty()) {
            return
        }
        val list = ArrayList<SearchKeyItemInfo>()
        for (i in recentWords.indices) {
            list.add(SearchKeyItemInfo(recentWords[i]))
        }
        adapter!!.updateResults("", list)
    }

    /** The colour behind the suggestion list. */
    fun setSuggestBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setOnItemClickListener(onItemClickListener: SearchKeyAdapter.OnItemClickLitener) {
        adapter!!.setOnItemClickListener(onItemClickListener)
    }

    /**
     * Follows baseContext through ContextWrapper layers until an Activity is found, and returns
     * null if the chain ends at a context that is neither.
     */
    private fun findActivity(context: Context?): Context? {
        if (context == null) return null
        if (context is Activity) return context
        if (context is ContextWrapper) return findActivity(context.baseContext)
        return null
    }

    override fun retryLoading() {
        super.retryLoading()
        // Searches again 300 ms later with the callback's current keyword and a count of 10, the
        // same as defaultNum.
        postDelayed({ search(callback.getKeyword(), "10") }, 300)
    }

    fun resetLoading() {
        loadingManager.hideLoading()
    }

}
