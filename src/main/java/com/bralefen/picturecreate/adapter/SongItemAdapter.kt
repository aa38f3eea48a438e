/*
 * Feeds a paged song list into a RecyclerListViewWrapper, keeping every row in items, which both
 * the item count and binding read. refreshData swaps in a fresh page through DiffUtil, and
 * appendData adds a page at the end. Both first flag the song that matches the view model's
 * selected item, or the in-use item when nothing is selected. Row and favorite clicks build a
 * changed copy of items, tell the listener and diff the copy in through updateList. items is
 * replaced on every change rather than edited, so the old list stays intact for diffing.
 */
package com.bralefen.picturecreate.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.picturecreate.bean.SongItem
import com.bralefen.picturecreate.bean.SongList
import com.bralefen.picturecreate.viewmodel.SongItemViewModel
import com.bralefen.resources.utils.Resource

class SongItemAdapter(
    context: Context,
    private val rlw: RecyclerListViewWrapper<SongList, SongList>,
    private val vm: SongItemViewModel,
    private val listener: Listener
) : RecyclerListViewWrapper.RefreshAdapter<SongList, SongList>(
    null,
    context,
) {
    private val className = SongItemAdapter::class.java.simpleName
    /**
     * Every position returns this one type, so the other branch in onCreateDataViewHolder is
     * reached only for types this adapter never reports.
     */
    private val songViewType = 999
    private var items: List<SongItem> = emptyList()

    interface Listener {
        fun onItemSelected(item: SongItem)
        fun onPlayClick(item: SongItem)
        fun onFavoriteChanged(id: String, favorite: Boolean)
    }

    /**
     * 刷新（重新拉取，替换全部）
     */
    override fun refreshData(data: SongList?) {
        // A null page leaves the current rows unchanged.
        if (data == null) return
        // 恢复选中状态
        val useSelectedItem = vm.selectedItemFlow.value
        // The selected item wins, and useItemFlow is read only when nothing is selected. Only the
        // first song with a matching id is flagged, and the other songs keep whatever isSelect
        // value arrived with the page.
        val selectedItem = vm.selectedItemFlow.value
        if (selectedItem != null) {
            data.list.firstOrNull { it.id == useSelectedItem?.id }?.isSelect = true
        } else {
            val useSelectedItem = vm.useItemFlow.value
            if (vm.useItemFlow.value != null) {
                data.list.firstOrNull { it.id == useSelectedItem?.id }?.isSelect = true
            }
        }
        val newList = data.list
        // Rows whose id, isSelect and favorite all match the old list are treated as unchanged and
        // are not rebound.
        val result = DiffUtil.calculateDiff(SongListDiffCallback(items, newList))
        result.dispatchUpdatesTo(this@SongItemAdapter)
        this@SongItemAdapter.items = newList
    }

    /**
     * 加载更多（追加）
     */
    override fun appendData(data: SongList?) {
        // A null or empty page returns without any change.
        if (data?.list.isNullOrEmpty()) return
        // The old size is the first inserted index, so 20 existing songs plus 10 new ones notifies
        // the inserted range 20 to 29.
        val oldSize = items.size
        // 恢复选中状态
        val useSelectedItem = vm.selectedItemFlow.value
        if (vm.selectedItemFlow.value != null) {
            data?.list?.firstOrNull { it.id == useSelectedItem?.id }?.isSelect = true
        } else {
            val useSelectedItem = vm.useItemFlow.value
            if (vm.useItemFlow.value != null) {
                data?.list?.firstOrNull { it.id == useSelectedItem?.id }?.isSelect = true
            }
        }
        // Concatenation builds a new list and keeps the earlier one unchanged.
        items = items + (data?.list ?: emptyList())
        notifyItemRangeInserted(oldSize, data?.list?.size ?:0)
    }

    override fun getDataCount(): Int {
        return items.size
    }

    override fun getDataViewType(position: Int): Int {
        return songViewType
    }

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        if (viewType == songViewType) {
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.tg, parent, false)
            return SongItemViewHolder(view)
        } else {
            return FeedViewHolder(TextView(parent?.context))
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        if (holder !is SongItemViewHolder) return
        val item = items[position]
        // 设置选中状态
        if (item.isSelect) {
            holder.selectedIcon.visibility = View.VISIBLE
            holder.badgeText.visibility = View.VISIBLE
            GlideImageLoader.getInstance().loadImageResource(
                com.bralefen.nearby.live.R.drawable.b,
                holder.iconView
            )
            holder.nameText.setTextColor(Color.parseColor("#FF61AF"))
        } else {
            holder.selectedIcon.visibility = View.GONE
            holder.badgeText.visibility = View.GONE
            GlideImageLoader.getInstance().loadImageResource(
                com.bralefen.nearby.live.R.drawable.a,
                holder.iconView
            )
            holder.nameText.setTextColor(Color.parseColor("#3D3D3D"))
        }
        holder.nameText.text = item.name
        // 作曲者信息是否完整
        if (!TextUtils.isEmpty(item.producer) && !TextUtils.isEmpty(item.length)) {
            holder.producerText.text = "${item.producer} · ${item.length}"
        } else {
            holder.producerText.text = "${item.producer}${item.length}"
        }
        // A null favorite shows as not selected.
        holder.favoriteIcon.isSelected = (item.favorite == true)
        // 点击事件
        holder.itemRoot.setOnClickListener { onItemClick(item, it) }
        GlideImageLoader.getInstance().loadRoundedImage(
            item.avatar,
            holder.coverImage,
            Resource.dpToPx(4)
        )
        holder.favoriteIcon.setOnClickListener { onFavoriteClick(item, it) }
        holder.badgeText.setOnClickListener { onPlayClick(item, it) }
    }

    inner class SongItemViewHolder(itemView: View) : FeedViewHolder(itemView) {
        val selectedIcon: ImageView
        val itemRoot: View
        val nameText: TextView
        val producerText: TextView
        val favoriteIcon: ImageView
        val iconView: ImageView
        val badgeText: TextView
        val coverImage: ImageView

        init {
            itemRoot = itemView.findViewById(R.id.qc0)
            selectedIcon = itemView.findViewById(R.id.Bu)
            nameText = itemView.findViewById(R.id.Y50)
            iconView = itemView.findViewById(R.id.Ls)
            producerText = itemView.findViewById(R.id.u40)
            favoriteIcon = itemView.findViewById(R.id.ys)
            badgeText = itemView.findViewById(R.id.N80)
            coverImage = itemView.findViewById(R.id.Cs)
        }
    }

    /**
     * DiffUtil 回调，用于高效更新列表
     */
    class SongListDiffCallback(
        private val oldList: List<SongItem>,
        private val newList: List<SongItem>,
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Two rows count as the same song when their ids match.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        /**
         * Only the selection and favorite flags are compared, since click updates change nothing
         * else.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.isSelect == newItem.isSelect && oldItem.favorite == newItem.favorite
        }
    }

    /**
     * Copies every song so that exactly the songs sharing the clicked id are selected. The
     * listener hears about the selection before the new list is diffed in.
     */
    private fun onItemClick(item: SongItem, view: View) {
        // 点击项设为选中，其余取消选中
        val updatedList = items.map { songItem ->
            if (item.id == songItem.id) {
                songItem.copy(isSelect = true)
            } else {
                songItem.copy(isSelect = false)
            }
        }
        listener.onItemSelected(item)
        updateList(updatedList)
    }

    private fun onPlayClick(item: SongItem, view: View) {
        listener.onPlayClick(item)
    }

    private fun onFavoriteClick(item: SongItem, view: View) {
        // 切换点击项的收藏状态
        if (item.favorite != null) {
            val cancelOrRequest = !item.favorite
            val songId = item.id
            val updatedList = items.map { songItem ->
                if (item.id == songItem.id) {
                    songItem.copy(favorite = !songItem.favorite!!)
                } else {
                    // Other songs are copied with their favorite unchanged, giving a whole new
                    // list for the diff.
                    songItem.copy(favorite = songItem.favorite)
                }
            }
            listener.onFavoriteChanged(songId ?: "", cancelOrRequest)
            updateList(updatedList)
        }
    }

    /**
     * Shared by both click paths, it diffs the current items against the new list and then adopts
     * the new list.
     */
    private fun updateList(newList: List<SongItem>) {
        val result = DiffUtil.calculateDiff(SongListDiffCallback(items, newList))
        result.dispatchUpdatesTo(this@SongItemAdapter)
        this@SongItemAdapter.items = newList
    }
}
