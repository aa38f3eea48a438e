/*
 * Shows a bottom dialog with a two-column grid of collections, fetched from the server when the
 * view is created. Row events come back through the adapter's callback. A plain tap reports the
 * chosen collection to a Listener found on an enclosing fragment or the activity, then closes the
 * dialog. A delete tap asks for confirmation, sends a delete request and, once the server
 * succeeds, drops the row locally. Adding opens a separate dialog and reloads the list when that
 * dialog reports success.
 */
package com.bralefen.dynamicpublish.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.dialog.BottomShowDialogFragment
import com.bralefen.dialog.CustomDialogV2
import com.bralefen.dynamicpublish.R
import com.bralefen.dynamicpublish.bean.DynamicCollectionBean
import com.bralefen.dynamicpublish.bean.DynamicCollectionsResultBean
import com.bralefen.dynamicpublish.dialog.adapter.DynamicCollectionsAdapter
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.views.recyclerview.GridItemDecoration
import com.lidroid.xutils.BaseBean

/**
 * Desc:动态收藏
 */
class DynamicCollectionsDialog : BottomShowDialogFragment(), View.OnClickListener {

    /**
     * Resolved lazily on first use and then cached for the dialog's lifetime. It stays null if no
     * enclosing fragment or the activity implements Listener.
     */
    private val listener by lazy { fetchListener() }
    /**
     * Holds the collection that was current when the dialog opened. It marks the selected row in
     * the adapter and decides in removeCollection whether a deletion must clear the caller's
     * selection. Reading it calls requireArguments, so the dialog must have arguments, as
     * newInstance provides.
     */
    private val collectionInfo by lazy { fetchCollectionInfo() }
    private var recyclerView: RecyclerView? = null
    private var adapter: DynamicCollectionsAdapter? = null
    private var emptyView: View? = null

    interface Listener {
        fun onCollectionSelected(model: DynamicCollectionBean?)
    }

    companion object {
        /**
         * Stores the possibly null current collection under the same key that fetchCollectionInfo
         * reads back.
         */
        fun newInstance(model: DynamicCollectionBean?): DynamicCollectionsDialog {
            val bundle = Bundle().apply {
                putParcelable("key_collection_info", model)
            }
            return DynamicCollectionsDialog().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_dynamic_collections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.apply {
            // The dialog window spans the full width, with its height taken from a dimension
            // resource instead of wrapping the content.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getDimensionPixelSize(requireContext(), R.dimen.a)
            )
        }

        view.findViewById<View>(R.id.f1)?.apply {
            setOnClickListener(this@DynamicCollectionsDialog)
        }
        view.findViewById<View>(R.id.c1)?.apply {
            setOnClickListener(this@DynamicCollectionsDialog)
        }

        recyclerView = view.findViewById(R.id.K0)
        // Lays out two columns per row.
        val manager = GridLayoutManager(context, 2)
        recyclerView?.apply {
            layoutManager = manager
            addItemDecoration(GridItemDecoration(0, 0, 0, 0))
        }
        // The adapter is attached before loadData runs, so the response handlers find it in place.
        // It keeps its own reference to the current collection to highlight the matching row.
        adapter = DynamicCollectionsAdapter(collectionInfo).apply {
            callback = collectionsCallback
        }
        recyclerView?.adapter = adapter
        emptyView = view.findViewById(R.id.x)
        loadData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 关闭
            R.id.f1 -> {
                dismiss()
            }
            // 添加
            R.id.c1 -> {
                showAddDialog()
            }
        }
    }

    /**
     * 获取监听器
     */
    private fun fetchListener(): Listener? {
        // 从父容器或Activity中查找监听器
        var target: Fragment? = parentFragment
        // Walks outward through nested parent fragments and returns the nearest one implementing
        // Listener. The host activity is tried only when none of them does.
        while (target != null) {
            if (target is Listener) {
                return target
            }
            target = target.parentFragment
        }
        return (activity as? Listener)
    }

    /**
     * 从参数中读取收藏信息
     */
    private fun fetchCollectionInfo(): DynamicCollectionBean? {
        return requireArguments().getParcelable("key_collection_info")
    }

    /**
     * 删除收藏
     */
    private fun deleteCollection(model: DynamicCollectionBean?) {
        // Nothing is sent for a null model or for one without an id.
        val collectionId = model?.collection_id ?: return
        val listener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(response: BaseBean?) {
                ToastUtils.showToast(StringUtilsLite.getString(R.string.d))
                // After the server confirms, the list is trimmed locally instead of being
                // reloaded.
                removeCollection(model)
            }

            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                response: BaseBean?
            ) {
                // A null or empty server message falls back to a generic string resource.
                ToastUtils.showToast(if (TextUtils.isEmpty(msg)) StringUtilsLite.getString(com.bralefen.baseui.R.string.G3) else msg)
            }

            override fun onAsyncResponse(response: BaseBean?) {}
        }
        val request = ModelRequest(0, HttpConstant.FEED.DELETE_COLLECTION, listener)
        request.addGetParameter("collection_id", collectionId)
        HttpClient.executeAsync(request)
    }

    /**
     * 加载收藏列表
     */
    private fun loadData() {
        val listener = object : ModelRequestListener<DynamicCollectionsResultBean> {
            override fun onResponse(response: DynamicCollectionsResultBean?) {
                showCollections(response)
            }

            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                response: DynamicCollectionsResultBean?
            ) {
                ToastUtils.showToast(if (TextUtils.isEmpty(msg)) StringUtilsLite.getString(com.bralefen.baseui.R.string.G3) else msg)
                // On failure the empty view appears only if the adapter holds nothing, so a list
                // shown earlier stays visible.
                setEmptyVisible(adapter?.isEmpty() == true)
            }

            override fun onAsyncResponse(response: DynamicCollectionsResultBean?) {}
        }
        val request = ModelRequest(HttpConstant.FEED.COLLECTION_LIST, listener)
        HttpClient.executeAsync(request)
    }

    /**
     * 移除收藏
     */
    private fun removeCollection(model: DynamicCollectionBean?) {
        val collectionId = model?.collection_id
        // If the deleted collection is the one the dialog opened with, the listener receives a
        // null selection, clearing the caller's choice.
        val isSelected = TextUtils.equals(collectionId, collectionInfo?.collection_id)
        if (isSelected) {
            listener?.onCollectionSelected(null)
        }
        adapter?.removeItem(model)
        setEmptyVisible(adapter?.isEmpty() == true)
    }

    /**
     * 展示收藏列表
     */
    private fun showCollections(response: DynamicCollectionsResultBean?) {
        // A null response leaves the current list and the empty view untouched.
        if (response == null) return

        adapter?.setData(response.list)
        // Visibility follows the response list itself, so either a null or an empty list shows the
        // empty view.
        setEmptyVisible(response.list.isNullOrEmpty())
    }

    /**
     * 添加分组
     */
    private fun showAddDialog() {
        val activity = activity ?: return
        val dialog = DynamicCollectionsAddDialog.newInstance(activity)
        dialog.setCallback(object : DynamicCollectionsAddDialog.CollectionsAddCallback {
            override fun onCollectionAdded() {
                // A successful add reloads the whole list from the server instead of inserting the
                // new item.
                loadData()
            }
        })
        dialog.show()
    }

    private fun setEmptyVisible(visible: Boolean) {
        emptyView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 收藏分组回调
     */
    private val collectionsCallback = object : DynamicCollectionsAdapter.DynamicCollectionsCallback {
        override fun onCollectionClicked(model: DynamicCollectionBean?) {
            // The choice is reported before the dialog dismisses, and it goes nowhere if no
            // listener was found.
            listener?.onCollectionSelected(model)
            dismiss()
        }

        override fun onDeleteRequested(model: DynamicCollectionBean?) {
            val activity = activity ?: return
            // Deletion happens only after the user confirms with OK; cancel and the other dialog
            // events do nothing.
            val dialog = CustomDialogV2(activity).apply {
                setTitleText(StringUtilsLite.getString(R.string.e))
                setContent(StringUtilsLite.getString(R.string.c))
                setOkText(StringUtilsLite.getString(R.string.dynamic_collection_delete_ok))
                setCancelText(StringUtilsLite.getString(com.bralefen.basecomponent.R.string.j))
                setDismissListener(object : CustomDialogV2.DismissListener {
                    override fun onCLickOk() {
                        deleteCollection(model)
                    }

                    override fun Trigger(value: Any?) {}

                    override fun onClickCancel() {}
                })
            }
            dialog.show()
        }
    }

}
