/*
 * A grid page view that requests groups of backgrounds, flattens them into header rows and image
 * rows, marks which images already exist as local files, and switches between loading, error and
 * empty states. It is built through create, which sets the listener before setupViews (the adapter
 * needs it) and pageBean afterwards. loadBackgrounds issues the request and shows loading;
 * onAsyncResponse builds the row list and posts it to the adapter. If the listener reports the
 * page as not selected, the built list is kept in pendingBackgrounds until applyPendingBackgrounds
 * is called.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem

import android.content.Context
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.engine.imageloader.FrescoImageLoader
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsPageBean
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.DownloadBackgroundTask
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.PRoomBackgroundListener
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.PRoomChooseBackgroundsPageAdapter
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.MD5Util
import com.bralefen.utils.StringUtils
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading

import java.io.File

class PRoomChooseBackgroundsPageView(
    context: Context
) : CustomConstraint(context) {

    private var recyclerView: RecyclerView? = null
    private var adapter: PRoomChooseBackgroundsPageAdapter? = null
    private var errorView: ViewError? = null
    private var emptyView: ViewEmpty? = null
    private var loadingView: ViewLoading? = null
    /**
     * Supplies the request URL and the page title; stays null until create assigns it after
     * setupViews.
     */
    private var pageBean: PRoomBackgroundsPageBean? = null
    /**
     * Must be set before setupViews, which passes it to the adapter with a non-null assertion.
     */
    var listener: PRoomBackgroundListener? = null
    /**
     * Rows built while the page was not selected; null once they are applied or when the page was
     * selected at response time.
     */
    private var pendingBackgrounds: ArrayList<PRoomBackgroundBean>? = null

    /**
     * Left empty; the child views are looked up in setupViews, which create calls.
     */
    override fun initView() {
    }

    override fun getLayoutId() = R.layout.layout_proom_choose_background_page

    // 公开方法：检查背景列表是否为空（供外部检测）
    fun isBackgroundsEmpty(): Boolean {
        // Also true when the adapter has not been created yet.
        return adapter?.isEmpty() ?: true
    }


    /**
     * The URL comes from pageBean, so it is null if pageBean was never set. Loading is shown right
     * after the request is issued.
     */
    fun loadBackgrounds(proomId: String) {
        val url = pageBean?.requestUrl
        val requestProomId = proomId
        val requestListener = object :
            ModelRequestListener<PRoomBackgroundsBean> {

            // Nothing is done here; all handling is in onAsyncResponse.
            override fun onResponse(response: PRoomBackgroundsBean?) {

            }

            override fun onAsyncResponse(response: PRoomBackgroundsBean?) {
                if (response == null) {
                    // A null response is passed on the main thread to onFailure with errno -1, so
                    // the default failure text is shown.
                    post { onFailure(null, -1, null, null) }
                    return
                }

                if (response.list == null) {
                    // A missing list is treated as empty, which ends in the empty state.
                    response.list = ArrayList()
                }
                val newList = ArrayList<PRoomBackgroundBean>()

                // These flags limit the default and local items to the first group that has a
                // backgrounds list.
                var bFirstCheckDefaultLoc = false
                var bFirstCheckDefaultRemote = false
                for (bean in response.list!!) {
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.title)) {
                            // A titled group adds a row holding only sectionTitle, placed before
                            // that group's images.
                            val bgBean = PRoomBackgroundBean()
                            bgBean.sectionTitle = bean.title
                            newList.add(bgBean)
                        }
                        if (bean.backgrounds != null) {
                            // 在第一组"精选背景"的最前面插入默认背景（只插入一次）
                            if (!bFirstCheckDefaultRemote && TextUtils.equals(pageBean?.title, "精选背景")) {
                                bean.backgrounds?.add(0, createDefaultBackground())
                                bFirstCheckDefaultRemote = true
                            }
                            // 在第一组"精选背景"的最前面插入本地上传背景（只插入一次）
                            if (!bFirstCheckDefaultLoc && TextUtils.equals(pageBean?.title, "精选背景")) {
                                bean.backgrounds?.add(0, createLocalBackground())
                                bFirstCheckDefaultLoc = true
                            }
                            for (image in bean.backgrounds!!) {
                                if (image != null) {
                                    // fileName is the MD5 of the video URL, or of the image URL
                                    // when there is no video. If both are empty, fileName stays
                                    // empty and downloaded is left as it was; the inserted default
                                    // and local items therefore keep downloaded = true.
                                    image.fileName = if (TextUtils.isEmpty(image.video)) "" else MD5Util.md5(image.video)
                                    if (TextUtils.isEmpty(image.fileName)) {
                                        image.fileName = if (TextUtils.isEmpty(image.image)) "" else MD5Util.md5(image.image)
                                    }
                                    if (!TextUtils.isEmpty(image.fileName)) {
                                        val path = DownloadBackgroundTask.getLocalFilePath(image.fileName!!)
                                        image.downloaded = File(path).exists()
                                    }
                                    newList.add(image)
                                }
                            }
                        }
                    }
                }
                
                // 检查Tab是否被选中，如果被选中则立即更新UI，否则保存数据
                val isTabSelected = listener?.isPageSelected() ?: true // listener 为空或返回 null 时视为选中
                // pendingBackgrounds is written here on the response thread, while
                // applyPendingBackgrounds reads it.
                if (isTabSelected) {
                    pendingBackgrounds = null
                    post {
                        updateBackgrounds(newList)
                    }
                } else {
                    pendingBackgrounds = newList
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                errmsg: String?,
                response: PRoomBackgroundsBean?
            ) {
                // Falls back to the built-in failure text when the server gives no message.
                val msg = if (TextUtils.isEmpty(errmsg)) StringUtils.getString(R.string.proom_background_load_failed) else errmsg
                showError(msg)
            }
        }

        ProomUtils.requestBackgrounds(url, requestProomId, requestListener)
        showLoading()
    }

    // 刷新列表
    fun refreshBackgrounds() {
        // Redraws every row from the adapter's current data without changing it; refreshAdapter
        // and refreshGrid do the same.
        adapter?.notifyDataSetChanged()
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun refreshGrid() {
        adapter?.notifyDataSetChanged()
    }

    // 应用之前保存的数据
    fun applyPendingBackgrounds() {
        // Does nothing when nothing is pending. Clearing the list afterwards stops a second call
        // from applying the same rows again.
        pendingBackgrounds?.let { backgrounds ->
            updateBackgrounds(backgrounds)
            pendingBackgrounds = null
        }
    }

    private fun updateBackgrounds(newList: ArrayList<PRoomBackgroundBean>) {
        adapter?.setData(newList)
        // Loading only is hidden for a non-empty list, since showLoading already hid the error and
        // empty views.
        if (newList.isEmpty()) {
            showEmptyState()
        } else {
            hideLoading()
        }
    }

    private fun showEmptyState() {
        errorView?.visibility = GONE
        loadingView?.visibility = GONE
        emptyView?.visibility = VISIBLE
        emptyView?.setEmptyText(StringUtils.getString(R.string.proom_background_empty, pageBean?.title))// 主区文本包含分组名称
    }

    private fun showError(errorMsg: String?) {
        loadingView?.visibility = GONE
        emptyView?.visibility = GONE
        errorView?.visibility = VISIBLE
        errorView?.setErrorText(errorMsg)
    }

    private fun showLoading() {
        errorView?.visibility = GONE
        emptyView?.visibility = GONE
        loadingView?.visibility = VISIBLE
    }

    private fun hideLoading() {
        loadingView?.visibility = GONE
    }

    private fun setupViews() {
        recyclerView = findViewById(R.id.recycler_view)
        val context = rootView.context
        // Four columns: view type 2 spans the whole row and every other type takes one cell. For
        // example, a header followed by six images fills three rows: the header, four images, then
        // two images.
        val layoutManager = GridLayoutManager(context, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (adapter?.getItemViewType(position)) {
                        1 -> 1
                        2 -> 4
                        else -> 1
                    }
                }
            }
        }
        recyclerView?.layoutManager = layoutManager

        adapter = PRoomChooseBackgroundsPageAdapter(listener!!)
        // Stable ids depend on the adapter returning a distinct id for each row.
        adapter!!.setHasStableIds(true)
        recyclerView?.adapter = adapter

        errorView = findViewById(R.id.view_error)
        emptyView = findViewById(R.id.view_empty)

        loadingView = findViewById(R.id.view_loading)
    }

    companion object {

        fun create(
            context: Context,
            pageBean: PRoomBackgroundsPageBean,
            backgroundClickListener: PRoomBackgroundListener
        ): PRoomChooseBackgroundsPageView {
            val view = PRoomChooseBackgroundsPageView(context)
            // The listener must be set before setupViews; pageBean can follow because setupViews
            // does not read it.
            view.listener = backgroundClickListener
            view.setupViews()
            view.pageBean = pageBean
            return view
        }

        // 创建默认背景项（插入到第一组精选背景）
        fun createDefaultBackground(): PRoomBackgroundBean {
            return PRoomBackgroundBean().apply {
                // A fixed id, and no video or image URL, so loadBackgrounds never recomputes
                // downloaded for this item.
                id = "default_background"  // 固定ID
                title = StringUtils.getString(R.string.proom_background_default)
                downloaded = true  // 默认背景使用内置资源，视为已准备好
                thumb_image = FrescoImageLoader.getResourceUri(R.drawable.proom_background_default_thumb)
            }
        }

        // 创建本地背景项（插入到第一组精选背景）
        fun createLocalBackground(): PRoomBackgroundBean {
            return PRoomBackgroundBean().apply {
                // Built like the default item, with its own fixed id and thumbnail resource, so
                // downloaded also stays true.
                id = "local_background"  // 本地上传背景的固定ID
                title = StringUtils.getString(R.string.proom_background_local)
                downloaded = true  // 本地背景使用内置资源
                thumb_image = FrescoImageLoader.getResourceUri(R.drawable.proom_background_local_thumb)
            }
        }
    }
}
