/*
 * Binds collection beans into grid rows and marks as selected the row whose id matches the
 * collection given to the constructor. Each row holder keeps the bean it last bound. It forwards
 * taps on the whole row or on its delete view to the callback, which must be set before clicks
 * have any effect.
 */
package com.bralefen.dynamicpublish.dialog.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.bralefen.dynamicpublish.R
import com.bralefen.dynamicpublish.bean.DynamicCollectionBean

/**
 * Desc:动态收藏列表RV
 */
class DynamicCollectionsAdapter(private val collection: DynamicCollectionBean?) :
    BaseRVAdapter<DynamicCollectionBean>() {

    var callback: DynamicCollectionsCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dynamic_collection, parent, false)
        )
    }

    inner class CollectionViewHolder(itemView: View?) :
        BaseRVAdapter.BaseViewHolder<DynamicCollectionBean>(itemView), View.OnClickListener {

        /**
         * Holds the bean bound last, which is handed to the callback on click. It shadows the
         * adapter's constructor property of the same name, which is why setModel qualifies the
         * outer one.
         */
        private var collection: DynamicCollectionBean? = null
        private var nameView: TextView? = null
        private var deleteView: ImageView? = null

        init {
            itemView?.apply {
                setOnClickListener(this@CollectionViewHolder)
            }
            nameView = findViewById(R.id.b1) as TextView?
            deleteView = findViewById(R.id.D) as ImageView?
            deleteView?.setOnClickListener(this@CollectionViewHolder)
        }

        override fun setModel(model: DynamicCollectionBean?, position: Int) {
            this.collection = model
            // 与当前选中的收藏比较
            val selected = TextUtils.equals(
                model?.collection_id,
                this@DynamicCollectionsAdapter.collection?.collection_id
            )
            itemView.isSelected = selected
            nameView?.text = model?.collection_name
        }

        override fun onClick(v: View?) {
            // A tap on the row is matched by view identity, and a tap on the delete view by its
            // id.
            when {
                v == itemView -> {
                    callback?.onCollectionClicked(collection)
                }
                v?.id == R.id.D -> {
                    callback?.onDeleteRequested(collection)
                }
            }
        }
    }

    interface DynamicCollectionsCallback {
        fun onCollectionClicked(model: DynamicCollectionBean?)
        fun onDeleteRequested(model: DynamicCollectionBean?)
    }

}
