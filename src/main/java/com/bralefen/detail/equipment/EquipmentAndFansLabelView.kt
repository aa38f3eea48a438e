/*
 * A vertical LinearLayout that inflates its own layout and exposes the equipment list found in it.
 * Showing the equipments notifies an optional listener with true and then makes that list visible.
 */
package com.bralefen.detail.equipment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bralefen.R

class EquipmentAndFansLabelView : LinearLayout {

    val equipmentList: MyEquipmentRecyclerViewWrapper

    private var selectChangeListener:((Boolean) -> Unit) ?= null

    constructor(context: Context): super(context) {
        orientation = LinearLayout.VERTICAL
        // Inflating into this view must happen before findViewById, or the list lookup below finds
        // nothing; both constructors repeat this order.
        LayoutInflater.from(context).inflate(R.layout.layout_equipment_and_fans_label, this)
        equipmentList = findViewById(R.id.my_equipment_list)
    }

    constructor(context: Context, attr: AttributeSet): super(context, attr) {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_equipment_and_fans_label, this)
        equipmentList = findViewById(R.id.my_equipment_list)
    }

    fun showFansLabel(showSelect: Boolean) {
        // debug text, not used further
        "equipAndFans showFansLabel:$showSelect"
    }

    fun showEquipments(isTitle: Boolean) {
        // The listener, if one is set, hears true before the list becomes visible.
        selectChangeListener?.invoke(true)
        equipmentList.visibility = View.VISIBLE
    }

    fun setSelectChangeListener(listener: ((Boolean) -> Unit)?) {
        selectChangeListener = listener
    }
}
