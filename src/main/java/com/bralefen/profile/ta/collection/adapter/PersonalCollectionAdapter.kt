/*
 * Backs a RecyclerView list of DynamicCollectionBean entries, each drawn by a
 * PersonalCollectionItemView that gets the adapter's listener when it is created. Callers replace
 * the list with setItems, reorder it with moveItem and mark one entry with setSelectedCollection.
 * Binding compares each view's collection with the selected one to set its selected state.
 * getItems hands out the adapter's own list, so later changes show through it.
 */
package com.bralefen.profile.ta.collection.adapter

import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.dynamicpublish.bean.DynamicCollectionBean
import com.bralefen.profile.ta.collection.PersonalCollectionItemView
import java.util.Collections

@StabilityInferred(parameters = 0)
class PersonalCollectionAdapter : RecyclerView.Adapter<PersonalCollectionAdapter.CollectionViewHolder>() {
    interface Listener : PersonalCollectionItemView.Listener

    inner class CollectionViewHolder(
        itemView: PersonalCollectionItemView
    ) : RecyclerView.ViewHolder(itemView)

    companion object;

    private var itemListener: Listener? = null
    private var selectedCollection: DynamicCollectionBean? = null
    private val items: MutableList<DynamicCollectionBean> = ArrayList()

    private fun getItemAt(position: Int): DynamicCollectionBean? {
        // Out-of-range positions yield null, which is passed on to bindCollection.
        if (position !in items.indices) return null
        return items[position]
    }

    fun getItems(): List<DynamicCollectionBean> {
        return items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        val itemView = holder.itemView as? PersonalCollectionItemView ?: return
        val collection = getItemAt(position)
        itemView.bindCollection(collection)
        // Selection uses ==, so it follows DynamicCollectionBean's equals and is checked against
        // the view's collection after binding.
        itemView.setSelected(itemView.collection == selectedCollection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        val itemView = PersonalCollectionItemView(parent.getContext())
        // The listener is captured here, so a later setListener call reaches only views created
        // afterwards.
        itemView.setListener(itemListener)
        return CollectionViewHolder(itemView)
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition < 0 || toPosition < 0) return
        if (fromPosition >= items.size || toPosition >= items.size) return
        // Swaps only the two entries; for example, [a,b,c] with 0 and 2 becomes [c,b,a]. Both
        // indices were range-checked above, so the swap cannot throw.
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setItems(collections: List<DynamicCollectionBean>?) {
        items.clear()
        if (collections != null) {
            items.addAll(collections)
        }
        notifyDataSetChanged()
    }

    fun setListener(listener: Listener?) {
        this.itemListener = listener
    }

    fun setSelectedCollection(collection: DynamicCollectionBean) {
        selectedCollection = collection
        // Every row is rebound so that both the old and the new selection redraw.
        notifyDataSetChanged()
    }
}
