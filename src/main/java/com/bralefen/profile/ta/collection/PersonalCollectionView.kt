/*
 * Displays the same collection strip as a standalone view: it uses the same layout, binds an
 * equivalent default entry and loads from the general collections endpoint, which gets no author
 * parameter. Instead of calling a host, it sets its own visibility from whether the list is empty.
 * No listener is set on the item view or the adapter, and no drag reordering is set up here.
 */
package com.bralefen.profile.ta.collection

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.dynamicpublish.bean.DynamicCollectionBean
import com.bralefen.dynamicpublish.bean.DynamicCollectionsResultBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.ta.collection.adapter.PersonalCollectionAdapter
import com.bralefen.utils.StringUtils

class PersonalCollectionView @JvmOverloads constructor(
    context: Context,attrs: AttributeSet? = null,defStyleAttr:Int = 0
) : CustomConstraint(context, attrs, defStyleAttr){

    private var itemView: PersonalCollectionItemView? = null
    private var recyclerView:RecyclerView? = null
    private var adapter:PersonalCollectionAdapter? = null

    private var selectedCollection:DynamicCollectionBean? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_personal_collection
    }

    /**
     * Every call of initView issues a new collections request after the default entry is bound and
     * the adapter is attached.
     */
    override fun initView() {
        selectedCollection = DynamicCollectionBean().apply {
            collection_id = ""
            collection_name = StringUtils.getString(R.string.default_collection_name)
        }
        itemView = findViewById(R.id.default_collection_item)
        itemView?.bindCollection(selectedCollection)
        recyclerView = findViewById(R.id.collection_list)
        recyclerView?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        adapter = PersonalCollectionAdapter()
        recyclerView?.adapter = adapter
        requestCollections()
    }

    private fun requestCollections() {
        HttpClient.executeAsync(
            ModelRequest(
                HttpConstant.FEED.COLLECTIONS,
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
            )
        )
    }

    /**
     * A null or empty list sets GONE and returns without updating the adapter. Otherwise the view
     * becomes VISIBLE, the default selection is reapplied and the items are handed to the adapter.
     */
    private fun applyCollections(response: DynamicCollectionsResultBean?) {
        val list = response?.list
        if (list.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        updateSelection(selectedCollection)
        adapter?.setItems(list)
    }

    /**
     * Only marks the default item selected, and only when given the default entry itself. It never
     * clears the flag and never tells the adapter about the selection.
     */
    private fun updateSelection(collection:DynamicCollectionBean?) {
        collection ?: return
        if (collection == selectedCollection) {
            itemView?.isSelected = true
        }
    }

    companion object
}
