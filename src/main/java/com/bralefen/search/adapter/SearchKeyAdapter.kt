/*
 * Shows search suggestions in a RecyclerView and adds a history header row when no keyword is set.
 * updateResults stores the keyword and the list together and redraws everything. getItemCount
 * works out headerCount from the keyword, and onBindViewHolder subtracts it to map a row position
 * to a result. Colours are read only when a holder is created, so setters called later affect only
 * rows inflated afterwards. Key rows highlight the first case-sensitive match of the keyword and
 * pass clicks to the registered listener.
 */
package com.bralefen.search.adapter

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.search.bean.SearchKeyItemInfo
import java.lang.ref.WeakReference

class SearchKeyAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by updateResults and never changed in place.
     */
    private val results = ArrayList<SearchKeyItemInfo>()
    private var textColor = Color.parseColor("#333333")
    private var secondaryTextColor = Color.parseColor("#999999")
    private var keyTextColor = Color.parseColor("#333333")
    private var historyBackgroundColor = Color.WHITE
    private var keyBackgroundColor = Color.WHITE
    /**
     * Stays null until updateResults runs; null or empty makes row 0 the history header.
     */
    private var keyword: String? = null
    /**
     * A weak reference keeps the adapter from holding the activity alive; bind stops early once
     * the activity is gone or finishing.
     */
    private var activityRef: WeakReference<Activity>
    private val KEY_VIEW_TYPE = 2
    private val HISTORY_VIEW_TYPE = 1
    private var onItemClickListener: OnItemClickLitener? = null
    /**
     * Either 1 or 0, written by getItemCount and read by onBindViewHolder, so both must use the
     * same keyword.
     */
    private var headerCount = 0

    init {
        activityRef = WeakReference(activity)
    }

    fun setTextColor2(color:Int){
        textColor = color
    }

    fun getTextColor() = textColor

    fun setHistoryBackgroundColor(color: Int) {
        historyBackgroundColor = color
    }

    fun getHistoryBackgroundColor() = historyBackgroundColor

    fun setKeyTextColor(color:Int){
        keyTextColor = color
    }
    fun getKeyTextColor() = keyTextColor

    fun setKeyBackgroundColor(color: Int) {
        keyBackgroundColor = color
    }

    fun getKeyBackgroundColor() = keyBackgroundColor

    override fun getItemCount(): Int {
        // without a keyword the history row is shown as a header
        headerCount = if(TextUtils.isEmpty(keyword)) 1 else 0
        return results.size + headerCount
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0, and only while the keyword is empty, is the history row; every other
        // position is a key row.
        return if(TextUtils.isEmpty(keyword) && position == 0) HISTORY_VIEW_TYPE else KEY_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == HISTORY_VIEW_TYPE) {
            val historyHolder = holder as SearchHistoryHolder
            historyHolder.bind()
        } else if (viewType == KEY_VIEW_TYPE) {
            var holder: SearchKeyViewHolder = holder as SearchKeyViewHolder
            // With an empty keyword and 3 results, the item count is 4 and position 1 maps to
            // results[0].
            holder.bind(results[position - headerCount], position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(viewGroup.context)
        if (viewType == HISTORY_VIEW_TYPE) {
            val view = inflater.inflate(R.layout.layout_search_key_history, viewGroup, false)
            viewHolder = SearchHistoryHolder(view)
        } else if (viewType == KEY_VIEW_TYPE) {
            var view = inflater.inflate(R.layout.layout_search_key_item, viewGroup, false)
            viewHolder = SearchKeyViewHolder(view)
        }
        // getItemViewType only returns the two handled types, so a holder is always assigned here.
        return viewHolder!!
    }

    fun setOnItemClickListener(mOnItemClickLitener: OnItemClickLitener) {
        this.onItemClickListener = mOnItemClickLitener
    }

    interface OnItemClickLitener {
        fun onKeywordClick(key:String, position: Int, keywork: String?)
        fun onItemLongClick(itemInfo: SearchKeyItemInfo?)
        fun onHistoryClick()
    }

    fun getSecondaryTextColor() = secondaryTextColor

    /**
     * Setting the keyword before notifying lets the next getItemCount decide whether the header is
     * shown.
     */
    fun updateResults(key: String, searchKeyResult: List<SearchKeyItemInfo>) {
        keyword = key
        results.clear()
        results.addAll(searchKeyResult)
        notifyDataSetChanged()
    }

    inner class SearchHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val titleView: TextView = itemView.findViewById(R.id.tv_search_history)

        init {
            // Colours are applied once at creation, so later setter calls do not restyle this row.
            itemView.setBackgroundColor(historyBackgroundColor)
            titleView.setTextColor(secondaryTextColor)
            titleView.setOnClickListener {
                onItemClickListener?.onHistoryClick()
            }
            itemView.findViewById<TextView>(R.id.tv_search_history_title).setTextColor(textColor)
        }

        fun bind(){
        }

    }


    private inner class SearchKeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val wordView: TextView = itemView.findViewById(R.id.tv_search_key)


        init {
            // The layout is inflated with the parent, so it carries RecyclerView.LayoutParams; the
            // width is forced to fill the list.
            var params = itemView.layoutParams as RecyclerView.LayoutParams
            params.width = RecyclerView.LayoutParams.MATCH_PARENT
            itemView.layoutParams = params
            wordView.setBackgroundColor(keyBackgroundColor)
            wordView.setTextColor(keyTextColor)
        }

        fun bind(searchKeyItemInfo: SearchKeyItemInfo?, position: Int) {
            // The tag keeps the bound item on the view.
            itemView.setTag(searchKeyItemInfo)
            val word = if (searchKeyItemInfo == null) "" else searchKeyItemInfo.word

            val activity = activityRef.get()
            // If this returns early, the row's text and click listeners are left unchanged.
            if(activity == null || activity.isFinishing){
                return
            }
            val foregroundColorSpan = ForegroundColorSpan(activity.resources.getColor(
                    com.bralefen.baseui.R.color.highlight))
            val spannableStringBuilder = SpannableStringBuilder(word)
            val key = keyword!!
            // ignoreCase is false, so the match is case-sensitive and only the first occurrence
            // counts; for "apple pie" and "pie", the index is 6 and the span covers 6 to 9.
            val index = word.indexOf(key, 0, false)
            if (index != -1) {
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + keyword!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                wordView.text = spannableStringBuilder
            } else {
                wordView.text = word
            }

            // Listeners are attached only when a listener is already registered and the item is
            // non-null.
            if (onItemClickListener != null) {
                searchKeyItemInfo?.let {
                    // The click reports the position captured at bind time, together with the
                    // keyword current when the click happens.
                    itemView.setOnClickListener { v -> onItemClickListener!!.onKeywordClick(it.word, position, keyword) }
                    itemView.setOnLongClickListener { v ->
                        onItemClickListener!!.onItemLongClick(searchKeyItemInfo)
                        true
                    }
                }
            }
        }
    }
}
