package com.bralefen.virtuallive.view

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager

/**
 * The picker of the virtual image (ar) link: in role mode it offers the selected role, in
 * background mode the background; a tap selects, "确定" confirms, the meta switch and close are
 * reported to the listener. The type passed with a pick is TYPE_ROLE or TYPE_BACKGROUND.
 */
class VirtualLiveSelectView(context: Context) : LinearLayout(context) {

    interface VirtualSelectListener {
        fun onSelected(info: VirtualLiveSelectInfo, type: Int)

        fun onMetaChanged(isMeta: Boolean)

        fun onConfirmed(info: VirtualLiveSelectInfo, type: Int)

        fun onClose()
    }

    companion object {
        const val TYPE_ROLE = 0
        const val TYPE_BACKGROUND = 1
    }

    private var listener: VirtualSelectListener? = null
    private val title = TextView(context)
    private val metaSwitch = CheckBox(context)
    private val itemView = TextView(context)
    private var current = VirtualLiveSelectInfo()

    var selectRole: Boolean = true
        private set

    init {
        orientation = VERTICAL
        addView(title)
        metaSwitch.text = "元宇宙形象"
        metaSwitch.setOnCheckedChangeListener { _, checked -> listener?.onMetaChanged(checked) }
        addView(metaSwitch)
        itemView.setOnClickListener {
            current.selected = true
            listener?.onSelected(current, currentType())
        }
        addView(itemView)
        val confirm = Button(context)
        confirm.text = "确定"
        confirm.setOnClickListener { listener?.onConfirmed(current, currentType()) }
        addView(confirm)
        val close = Button(context)
        close.text = "关闭"
        close.setOnClickListener { listener?.onClose() }
        addView(close)
        setSelectMode(false, true)
    }

    fun setSelectListener(listener: VirtualSelectListener?) {
        this.listener = listener
    }

    /** isMeta sets the meta switch without reporting it; selectRole picks roles, else backgrounds. */
    fun setSelectMode(isMeta: Boolean, selectRole: Boolean) {
        this.selectRole = selectRole
        val listenerNow = listener
        listener = null
        metaSwitch.isChecked = isMeta
        listener = listenerNow
        current = VirtualLiveSelectInfo().apply {
            type = 2
            if (selectRole) {
                roleId = VirtualLiveRoleManager.getSelectedRoleId()
                name = "形象"
            } else {
                name = "背景"
            }
        }
        title.text = if (selectRole) "选择形象" else "选择背景"
        itemView.text = current.name
    }

    /** Switches the picker to backgrounds, keeping the meta switch as it is. */
    fun startSelect() {
        setSelectMode(metaSwitch.isChecked, false)
    }

    /** Switches the picker back to roles, keeping the meta switch as it is. */
    fun stopSelect() {
        setSelectMode(metaSwitch.isChecked, true)
    }

    private fun currentType(): Int = if (selectRole) TYPE_ROLE else TYPE_BACKGROUND
}
