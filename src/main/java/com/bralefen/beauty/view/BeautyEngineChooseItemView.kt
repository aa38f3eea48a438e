/*
 * Draws one engine option as an icon and a name, and marks whether it is chosen. bind sets the
 * content, and setChosen shows or hides the selection frame and check mark and switches the text
 * color. isChosen returns the last value passed to setChosen.
 */
package com.bralefen.beauty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralefen.baseui.R
import com.bralefen.resources.R as ResourcesR

class BeautyEngineChooseItemView : RelativeLayout {

    private var iconView: ImageView? = null
    private var nameText: TextView? = null
    private var checkView: ImageView? = null
    private var selectedView: View? = null

    /**
     * Starts false, and only setChosen changes it, so isChosen is false until that first call.
     */
    private var selected = false

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val root = LayoutInflater.from(context).inflate(layoutId, this, true)
        iconView = root.findViewById(R.id.engine_icon)
        nameText = root.findViewById(R.id.engine_name)
        selectedView = root.findViewById(R.id.select_frame)
        checkView = root.findViewById(R.id.select_check)
    }

    val layoutId: Int
        get() = R.layout.view_beauty_engine_choose_item

    fun bind(name: String, resourcesId: Int) {
        nameText?.text = name
        iconView?.setImageResource(resourcesId)
    }

    /**
     * Frame, check mark and selected text color always change together, so the row never looks
     * half selected.
     */
    fun setChosen(isSelect: Boolean) {
        selected = isSelect
        if (isSelect) {
            selectedView?.visibility = VISIBLE
            checkView?.visibility = VISIBLE
            nameText?.setTextColor(context.resources.getColor(ResourcesR.color.color_text_selected))
        } else {
            selectedView?.visibility = GONE
            checkView?.visibility = GONE
            nameText?.setTextColor(context.resources.getColor(ResourcesR.color.color_text_normal))
        }
    }

    val isChosen: Boolean
        get() = selected
}
