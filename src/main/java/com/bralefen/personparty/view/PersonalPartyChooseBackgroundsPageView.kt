package com.bralefen.personparty.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.personparty.info.PersonalPrepareInfo.PersonalBackgroundBean

/**
 * The room backgrounds to choose from, three a row: the album entry and the upload slot first
 * (when asked for), then the list from the server, each section title on a row of its own.
 */
class PersonalPartyChooseBackgroundsPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    private var pageAdapter: PersonalPartyChooseBackgroundsPageAdapter? = null

    /** The album entry: choosing it opens the picker instead of selecting a background. */
    private val localBackground = PersonalBackgroundBean().apply {
        id = "local_background"
        title = context.getString(R.string.prepare_bg_local)
    }

    /** The slot of the user's own uploaded background; shown once it holds a picture. */
    private val uploadBackground = PersonalBackgroundBean().apply { id = "local_upload_background" }

    private var backgrounds: List<PersonalBackgroundBean?> = emptyList()
    private var withLocalEntries = false

    init {
        val grid = GridLayoutManager(context, 3)
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (pageAdapter?.getItemViewType(position) == 2) 3 else 1
        }
        layoutManager = grid
    }

    fun setListener(listener: PersonalPartyBackgroundListener) {
        pageAdapter = PersonalPartyChooseBackgroundsPageAdapter(listener)
        adapter = pageAdapter
        showItems()
    }

    /** Shows [list]; [withLocalEntries] puts the album entry and the upload slot before it. */
    fun setBackgrounds(list: List<PersonalBackgroundBean?>, withLocalEntries: Boolean) {
        backgrounds = list
        this.withLocalEntries = withLocalEntries
        showItems()
    }

    /** Binds the items again, so the selection mark follows the listener's selected background. */
    fun refresh() {
        pageAdapter?.notifyDataSetChanged()
    }

    /** The category that the user's own uploads belong to. */
    fun setCategoryBackground(background: PersonalBackgroundBean) {
        uploadBackground.category_id = background.category_id
    }

    /** The room's default background, which the personal party uses while nothing is chosen. */
    fun getDefaultBackground(): PersonalBackgroundBean = PersonalBackgroundBean().apply {
        id = "default_background"
        title = context.getString(R.string.prepare_bg_default)
    }

    fun getUploadBackground(): PersonalBackgroundBean = uploadBackground

    /** Puts the uploaded [background] in the upload slot and shows it. */
    fun updateUploadBackground(background: PersonalBackgroundBean) {
        uploadBackground.thumb_image = background.thumb_image
        uploadBackground.video = background.video
        uploadBackground.dynamic_background = background.dynamic_background
        showItems()
    }

    private fun showItems() {
        val items = ArrayList<PersonalBackgroundBean>()
        if (withLocalEntries) {
            items.add(localBackground)
            if (!uploadBackground.thumb_image.isNullOrEmpty()) items.add(uploadBackground)
        }
        backgrounds.filterNotNullTo(items)
        pageAdapter?.setData(items)
        refresh()
    }
}
