/*
 * Feeds a RecyclerView with background entries of two kinds. Entries with a section title are
 * shown as header rows, and all others as square thumbnail cells. The adapter keeps no selection
 * of its own. Each thumbnail bind asks backgroundClickListener.selectedBackground and compares
 * ids, and a tap hands the bound bean back through onBackgroundSelected. After a selection
 * changes, the items must be rebound for the highlight to move.
 */
package com.bralefen.personparty.view

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.bralefen.personparty.info.PersonalPrepareInfo
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils

class PersonalPartyChooseBackgroundsPageAdapter(
    private val backgroundClickListener: PersonalPartyBackgroundListener,
) : BaseRVAdapter<PersonalPrepareInfo.PersonalBackgroundBean>() {

    companion object;

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Splits the screen width into three square cells after removing two 15dp side margins and
     * four 10dp gaps. At 1080px wide and density 3, that is (1080-90-120)/3, which gives 290px.
     */
    private val itemWidth = (DisplayUtils.getScreenWidth()- DisplayUtils.dip2px(15.0f)*2- DisplayUtils.dip2px(10.0f) * 4) /3

    /**
     * With no current selection, no item is highlighted.
     */
    private fun isModelSelected(model: PersonalPrepareInfo.PersonalBackgroundBean): Boolean {
        val selectBackground = backgroundClickListener.selectedBackground ?: return false
        return isSameBackground(selectBackground, model)
    }

    /**
     * A non-empty sectionTitle makes the entry a header (type 2), and anything else is a thumbnail
     * (type 1). A null item falls back to the base class type.
     */
    override fun getItemViewType(position: Int): Int {
        val model = getItem(position) ?: return super.getItemViewType(position)
        return when {
            !TextUtils.isEmpty(model.sectionTitle) -> 2
            else -> 1
        }
    }

    /**
     * Ids follow position, not the bean, so an item's id changes when entries are inserted or
     * removed ahead of it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Any view type other than 2, including the base fallback, gets a thumbnail holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            2 ->  {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.he, parent, false)
                SectionTitleViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.ge, parent, false)
                BackgroundViewHolder(v)
            }
        }
    }

    /**
     * Matches by id only, and returns false if either bean is null. Under TextUtils.equals, two
     * beans whose ids are both null count as the same.
     */
    fun isSameBackground(
        background0: PersonalPrepareInfo.PersonalBackgroundBean?,
        background1: PersonalPrepareInfo.PersonalBackgroundBean?,
    ): Boolean {
        if (background0 == null || background1 == null) return false
        return TextUtils.equals(background0.id, background1.id)
    }

    inner class SectionTitleViewHolder(itemView: View) : BaseRVAdapter.BaseViewHolder<PersonalPrepareInfo.PersonalBackgroundBean>(itemView) {

        private var titleView : TextView? = findViewById(R.id.E70)

        override fun setModel(
            model: PersonalPrepareInfo.PersonalBackgroundBean,
            position: Int,
        ) {
            titleView?.text = model.sectionTitle
        }
    }

    inner class BackgroundViewHolder(
        itemView: View,
    ) : BaseRVAdapter.BaseViewHolder<PersonalPrepareInfo.PersonalBackgroundBean>(itemView),
        View.OnClickListener {

        private var background: PersonalPrepareInfo.PersonalBackgroundBean? = null
        private var thumbView : ImageView? = null
        private var titleView : TextView? = null
        private var subtitleView : TextView? = null
        private var selectedMask : View? = null
        private var selectedBorder : View? = null
        private var checkIcon : ImageView? = null
        private var dynamicBadge : View? = null
        private var loadingView : ProgressBar? = null

        /**
         * The click goes on the whole item view. The thumbnail is forced square at itemWidth, and
         * the cell starts unselected until the first bind.
         */
        init {
            itemView.setOnClickListener(this)
            thumbView = findViewById(R.id.Fo)
            titleView = findViewById(R.id.Y50)
            subtitleView = findViewById(R.id.m30)
            selectedMask = findViewById(R.id.Kc0)
            selectedBorder = findViewById(R.id.dc0)
            checkIcon = findViewById(R.id.Po)
            dynamicBadge = findViewById(R.id.Lp)
            loadingView = findViewById(R.id.iL)
            setSelectedState(false)
            val layoutParams = thumbView?.layoutParams
            layoutParams?.width = itemWidth
            layoutParams?.height = itemWidth
            thumbView?.layoutParams = layoutParams
        }

        private fun setSelectedState(isSelected: Boolean) {
            selectedMask?.visibility = if (isSelected) View.VISIBLE else View.GONE
            selectedBorder?.visibility = if (isSelected) View.VISIBLE else View.GONE
            checkIcon?.visibility = if (isSelected) View.VISIBLE else View.GONE
        }

        /**
         * Shows the spinner while isloadIng is set. It also recomputes the highlight from the
         * listener's current selection.
         */
        private fun updateLoadingState(model: PersonalPrepareInfo.PersonalBackgroundBean) {
            if (model.isloadIng) {
                loadingView?.visibility = View.VISIBLE
            } else {
                loadingView?.visibility = View.GONE
            }
            val selected = isModelSelected(model)
            setSelectedState(selected)
        }

        /**
         * Keeps the bean so a later click reports it. Before the first bind, a click reports null.
         */
        override fun setModel(
            model: PersonalPrepareInfo.PersonalBackgroundBean,
            position: Int,
        ) {
            this.background = model
            // The thumbnail URL is preferred, with the full image as the fallback. Both are drawn
            // with 12dp corners at itemWidth by itemWidth. thumbView!! throws if the layout lacks
            // that view.
            if (!TextUtils.isEmpty(model.thumb_image)) {
                GlideImageLoader.getInstance().loadRoundImageAtSize(
                    model.thumb_image,
                    thumbView!!,
                    Resource.dp(12),
                    0,
                    0,
                    null,
                    null,
                    null,
                    itemWidth,
                    itemWidth
                )
            } else {
                GlideImageLoader.getInstance().loadRoundImageAtSize(
                    model.image,
                    thumbView!!,
                    Resource.dp(12),
                    0,
                    0,
                    null,
                    null,
                    null,
                    itemWidth,
                    itemWidth
                )
            }
            titleView?.text = model.title
            updateLoadingState(model)
            // The badge appears only when the entry has a non-empty dynamic_background.
            if (TextUtils.isEmpty(model.dynamic_background)) {
                dynamicBadge?.visibility = View.GONE
            } else {
                dynamicBadge?.visibility = View.VISIBLE
            }
        }

        /**
         * Only reports the tap. The highlight changes when the adapter rebinds and reads the
         * listener's new selection.
         */
        override fun onClick(v: View?) {
            backgroundClickListener.onBackgroundSelected(background)
        }
    }
}
