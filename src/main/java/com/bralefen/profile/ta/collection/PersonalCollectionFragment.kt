/*
 * Shows an author's collections as a fixed default entry plus a horizontal list loaded from the
 * server, and reports to a host Listener whether anything is shown and which collection was
 * picked. onViewCreated binds the default entry, sets up the list and starts the request.
 * applyCollections then tells the host to show or hide and fills the adapter. Clicks from the
 * default item and from the adapter both end in onCollectionClick. When the viewer is the author,
 * dragging reorders items and sends the new id order to the server, reloading the list if that
 * fails.
 */
package com.bralefen.profile.ta.collection

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.dynamicpublish.bean.DynamicCollectionBean
import com.bralefen.dynamicpublish.bean.DynamicCollectionsResultBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.picturecreate.SelectedItemTouchHelper
import com.bralefen.profile.ta.collection.adapter.PersonalCollectionAdapter
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.recyclerview.GridItemDecoration
import com.lidroid.xutils.BaseBean

class PersonalCollectionFragment : BaseFragment(),
    PersonalCollectionItemView.Listener,
    PersonalCollectionAdapter.Listener {

    /**
     * Read once from the arguments written by newInstance; null if the fragment was created
     * without them.
     */
    val authorUid:String? by lazy {
        arguments?.getString(PARAM)
    }

    /**
     * Resolved on first use by walking up the parent fragments to the nearest one implementing
     * Listener, then falling back to the activity; if neither matches, every callback is dropped.
     */
    private val listener:Listener? by lazy {
        var fragment = parentFragment
        while (fragment != null && fragment !is Listener) {
            fragment = fragment.parentFragment
        }
        (fragment as? Listener) ?: activity as? Listener
    }

    private var itemView: PersonalCollectionItemView? = null
    private var recyclerView:RecyclerView? = null

    private var adapter:PersonalCollectionAdapter? = null

    private var selectedCollection:DynamicCollectionBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is a <merge> (PersonalCollectionView's): the fragment gives it its root.
        return ConstraintLayout(inflater.context).also { inflater.inflate(R.layout.layout_personal_collection, it, true) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default entry has an empty id and the default name; this same instance is bound to
        // the item view, which is what the == check in updateSelection compares against.
        selectedCollection = DynamicCollectionBean().apply {
            collection_id = ""
            collection_name = StringUtils.getString(R.string.default_collection_name)
        }
        itemView = view.findViewById(R.id.default_collection_item)
        itemView?.setListener(this)
        itemView?.bindCollection(selectedCollection)
        recyclerView = view.findViewById(R.id.collection_list)
        recyclerView?.let { setupRecyclerView(it) }
        requestCollections()
    }

    private fun setupRecyclerView(rlw: RecyclerView) {
        val manager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL,false)
        rlw.layoutManager = manager
        rlw.addItemDecoration(GridItemDecoration(0,DisplayUtils.dip2px(15f),0,0))
        adapter = PersonalCollectionAdapter()
        adapter?.setListener(this)
        rlw.adapter = adapter

        // only the author may reorder their own collections
        if (TextUtils.equals(authorUid,UserUtilsLite.getUserId())){
            val helper = ItemTouchHelper(
                SelectedItemTouchHelper(
                    { onDragStart() },
                { from, to -> onItemMoved(from, to) }
            ))
            helper.attachToRecyclerView(rlw)
        }
    }

    /**
     * Only onResponse acts, handing the result to applyCollections; the author is sent as the
     * author_uid query parameter.
     */
    private fun requestCollections() {
        HttpClient.executeAsync(
            ModelRequest(
                HttpConstant.FEED.AUTHOR_COLLECTIONS,
                object : ModelRequestListener<DynamicCollectionsResultBean?> {
                    override fun onAsyncResponse(response: DynamicCollectionsResultBean?) {

                    }

                    override fun onFailure(
                        error: HttpError?,
                        errno: Int,
                        msg: String?,
                        response: DynamicCollectionsResultBean?
                    ) {

                    }

                    override fun onResponse(response: DynamicCollectionsResultBean?) {
                        applyCollections(response)
                    }
                }
            ).apply {
                addGetParameter("author_uid",authorUid)
            }
        )
    }

    /**
     * A null response or an empty list asks the host to hide and returns before touching the
     * adapter, so earlier items stay in it. Otherwise the host is told to show, and the selection
     * is applied before setItems.
     */
    private fun applyCollections(response: DynamicCollectionsResultBean?) {
        val list = response?.list
        if (list.isNullOrEmpty()) {
            listener?.onVisibilityChanged(false)
            return
        }
        listener?.onVisibilityChanged(true)
        updateSelection(selectedCollection)
        adapter?.setItems(list)
    }

    /**
     * Null is ignored. The default item is marked selected only when the given collection equals
     * its bound one, so picking a list item unselects it. The adapter is told of every non-null
     * selection.
     */
    private fun updateSelection(collection:DynamicCollectionBean?) {
        collection ?: return
        itemView?.isSelected = collection == itemView?.collection
        adapter?.setSelectedCollection(collection)
    }

    private fun onDragStart() {

    }

    /**
     * After the local move, the whole resulting order is sent. Entries with a null or empty id are
     * skipped, so ids "a", "", "b" become "a,b".
     */
    private fun onItemMoved(from:Int,to:Int) {
        adapter?.moveItem(from, to)
        adapter?.getItems()?.let { list ->
            val collection = list.filter { it.collection_id.isNullOrEmpty().not() }
                .mapNotNull { it.collection_id }
                .joinToString(separator = ",") { it }
            sortCollections(collection)
        }
    }

    /**
     * An empty id string sends nothing. On failure the message is toasted and the list is fetched
     * again, so the shown order returns to the server's.
     */
    private fun sortCollections(ids:String?) {
        if (ids.isNullOrEmpty()) {
            return
        }
        HttpClient.executeAsync(
            ModelRequest(
                HttpConstant.FEED.SORT_COLLECTIONS,
                object : ModelRequestListener<BaseBean?> {
                    override fun onAsyncResponse(response: BaseBean?) {

                    }

                    override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                        ToastUtils.showToast(context, msg)
                        requestCollections()
                    }

                    override fun onResponse(response: BaseBean?) {

                    }
                }
            ).apply {
                addGetParameter("ids",ids)
            }
        )
    }

    /**
     * Reached from both the default item view and the adapter, because this fragment listens to
     * each. The selection is updated before the host is notified.
     */
    override fun onCollectionClick(collection: DynamicCollectionBean?) {
        updateSelection(collection)
        listener?.onCollectionChanged(collection)
    }

    interface Listener {
        fun onVisibilityChanged(show:Boolean)

        fun onCollectionChanged(collection: DynamicCollectionBean?)
    }

    companion object {

        const val PARAM = "author_uid"

        fun newInstance(authorUid:String?):PersonalCollectionFragment {
            val bundle = Bundle()
            bundle.putString(PARAM, authorUid)
            return PersonalCollectionFragment().apply {
                arguments = bundle
            }
        }
    }
}
