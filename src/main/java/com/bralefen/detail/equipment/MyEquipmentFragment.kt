package com.bralefen.detail.equipment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** The viewer's own equipment in the room: the equipment and fans-label panel as a dialog. */
class MyEquipmentFragment : DialogFragment() {
    var container: LiveMyEquipmentContainer? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        EquipmentAndFansLabelView(inflater.context).apply { showEquipments(true) }

    companion object {
        @JvmStatic
        fun newInstance(): MyEquipmentFragment? = MyEquipmentFragment()
    }
}
