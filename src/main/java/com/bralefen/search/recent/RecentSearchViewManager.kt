/*
 * Drives the recent-search panel: it reads words from RecentSearches into a RecyclerView, draws
 * divider lines between them, and reports user actions through Listener. show makes the panel
 * visible and reloads the whole list. A tap on a row passes its word to onWordClick. A long press
 * asks for confirmation and then deletes that word from both the store and the adapter, while the
 * clear button empties both at once. onClearAll fires after a full clear and also when single
 * deletions leave the list empty. Store and adapter are updated separately at each step, so they
 * stay in step only if every change goes through this class.
 */
package com.bralefen.search.recent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.baseui.R
import com.bralefen.dialog.CustomDialogConfirm
import com.bralefen.search.RecentSearches
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite

class RecentSearchViewManager(
    private val view: View,
    val listener: Listener,
    val recentSearches: RecentSearches
) {
    /**
     * An inner-class instance, so it can reach listenerImpl for each new holder.
     */
    val adapter = RecentSearchAdapter()

    val context: Context get() = view.context

    /**
     * One shared listener serves all holders. It reads the holder's bound text when the event
     * happens rather than capturing a word at creation, so a recycled holder reports the word it
     * currently shows.
     */
    val listenerImpl: RecentSearchViewHolder.Listener = object : RecentSearchViewHolder.Listener {
        override fun onItemClick(viewHolder: RecentSearchViewHolder) {
            // Null or blank text, such as a holder not yet bound or a word of only spaces,
            // produces no callback.
            viewHolder.text?.takeIf { !it.isBlank() }?.let { word ->
                listener.onWordClick(word)
            }
        }

        override fun onLongClick(viewHolder: RecentSearchViewHolder) {
            val dialog = CustomDialogConfirm(context);
            dialog.setContent(StringUtilsLite.getString(R.string.confirm_delete_search_word, dialog.context));
            dialog.setDismissListener(object: CustomDialogConfirm.DismissListener {
                override fun trigger(`object`: Any?) {}
                override fun onConfirm() {
                    // The store is updated by text, but the adapter by current adapter position.
                    // Both must refer to the same row at the moment of confirmation.
                    recentSearches.remove(viewHolder.text ?: "")
                    adapter.removeItem(viewHolder.adapterPosition)

                    // Deleting the last word one at a time ends the same way as pressing the clear
                    // button.
                    if (adapter.itemCount == 0) {
                        listener.onClearAll()
                    }
                }

                override fun onCancel() {}
            });
            dialog.show();
        }
    }

    init {
        // A function reference; clearAll takes the clicked View to match OnClickListener.
        view.findViewById<View>(R.id.clear_search_history).setOnClickListener(::clearAll)

        view.findViewById<RecyclerView>(R.id.recent_search_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RecentSearchViewManager.adapter

            val resources = context.resources
            val height = resources.getDimensionPixelOffset(R.dimen.search_history_divider_height)
            val padding = resources.getDimensionPixelOffset(R.dimen.search_history_divider_margin)
            val color = resources.getColor(R.color.search_history_divider)
            // Divider pixel sizes are read from resources once during setup, and the decoration
            // keeps them for every layout and draw pass.
            addItemDecoration(
                SearchHistoryDecoration(
                    height,
                    padding,
                    color
                )
            )
        }
    }

    private fun clearAll(v: View) {
        recentSearches.clear()
        adapter.clear()

        listener.onClearAll()
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun isVisible(): Boolean = view.visibility == View.VISIBLE

    fun show() {
        view.visibility = View.VISIBLE

        // Reloads from the store each time the panel is shown, so changes made elsewhere while it
        // was hidden appear here.
        adapter.updateWords(recentSearches.getWords())
    }

    interface Listener {
        fun onClearAll()
        fun onWordClick(word: String)
    }

    inner class RecentSearchAdapter : RecyclerView.Adapter<RecentSearchViewHolder>() {
        private var words: List<String> = emptyList()

        fun updateWords(words: List<String>) {
            this.words = words
            notifyDataSetChanged()
        }

        fun removeItem(position: Int) {
            // Builds a new list without that index. Only that row is notified, so the other rows
            // keep their views and can animate into place.
            words = words.filterIndexed { i, _ -> i != position }
            notifyItemRemoved(position)
        }

        fun clear() {
            words = emptyList()
            notifyDataSetChanged()
        }

        // 创建ViewHolder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                RecentSearchViewHolder.layout,
                parent,
                false
            )
            return RecentSearchViewHolder(view, listenerImpl)
        }

        // 绑定数据到ViewHolder
        override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
            holder.bind(words[position])
        }

        // 返回item数量
        override fun getItemCount() = words.size
    }

    class RecentSearchViewHolder(private val view: View, listener: Listener): RecyclerView.ViewHolder(view) {
        var text: String? = null
            private set

        init {
            // The long-press handler returns true to consume the event, so a long press does not
            // also fire the click.
            view.setOnLongClickListener { handleLongClick(listener, this, it) }
            view.setOnClickListener { handleClick(listener, this, it) }
        }

        private fun handleLongClick(listener: Listener, holder: RecentSearchViewHolder, v: View): Boolean {
            listener.onLongClick(holder)
            return true
        }

        private fun handleClick(listener: Listener, holder: RecentSearchViewHolder, v: View) {
            listener.onItemClick(holder)
        }

        fun bind(word: String) {
            (view as? TextView)?.let {
                it.text = word
            }

            text = word
        }

        interface Listener {
            fun onLongClick(viewHolder: RecentSearchViewHolder)
            fun onItemClick(viewHolder: RecentSearchViewHolder)
        }

        companion object {
            val layout: Int
                get() = R.layout.item_recent_search
        }
    }

    class SearchHistoryDecoration(
        private val dividerHeight: Int,
        private val dividerMargin: Int,
        dividerColor: Int
    ) : RecyclerView.ItemDecoration() {
        private val paint: Paint = Paint().apply {
            color = dividerColor
        }

        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            // The first row gets space above and below; every other row gets space below only.
            // With dividerHeight 2, row 0 gets (0, 2, 0, 2) and row 3 gets (0, 0, 0, 2).
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, dividerHeight, 0, dividerHeight)
            } else {
                outRect.set(0, 0, 0, dividerHeight)
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView,
                            state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val left: Int = parent.left
            val right: Int = parent.right
            val childCount = parent.childCount
            // The top bar runs from x 0 to parent.right with no margin and fills the space
            // reserved above the first row.
            c.drawRect(0f, 0f, parent.right.toFloat(), dividerHeight.toFloat(), paint)

            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Each divider sits right under its child, after the child's bottom margin, inside
                // the bottom offset from getItemOffsets. Its left and right edges are inset by
                // dividerMargin: with left 0, right 400 and margin 12 it runs from 12 to 388.
                val top = child.bottom + params.bottomMargin
                val bottom = top + dividerHeight
                c.drawRect(
                    (left + dividerMargin).toFloat(), top.toFloat(),
                    (right - dividerMargin).toFloat(), bottom.toFloat(), paint
                )
            }
        }

        companion object {
            private val leftInset = DisplayUtils.dpToPx(12.0f)
            private val hairlineHeight = DisplayUtils.dpToPx(0.3f)

        }
    }
}
