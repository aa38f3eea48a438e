/*
 * Header for the room chat list holding a quick-chat header and a group view, and it registers
 * itself as the group view's listener. initView looks both children up by id in the layout named
 * by getLayoutId. hasVisibleContent reports whether either child is visible.
 */
package com.bralefen.main.message.chatlist

import android.content.Context
import android.util.AttributeSet
import com.bralefen.R
import com.bralefen.base.CustomConstraint

class RoomChatListAuchorHeaderView : CustomConstraint, RoomChatListAuchorGroupView.AuchorGroupListener {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var auchorGroupView: RoomChatListAuchorGroupView? = null
    private var quickChatHeader: QuickChatHeaderView? = null

    /**
     * A child that was not found, or that is looked at before initView has run, counts as not
     * visible.
     */
    fun hasVisibleContent(): Boolean {
        val header = quickChatHeader?.isVisible() ?: false
        val group = auchorGroupView?.isVisible() ?: false

        return header || group
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_room_chat_list_auchor_header
    }

    override fun initView() {
        quickChatHeader = findViewById(R.id.quick_chat_header)
        auchorGroupView = findViewById<RoomChatListAuchorGroupView>(R.id.auchor_group_view)?.apply {
            setListener(this@RoomChatListAuchorHeaderView)
        }

    }

    interface AuchorGroupHeaderListener {

    }
}
