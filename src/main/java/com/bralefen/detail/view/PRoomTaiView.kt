package com.bralefen.detail.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.feed.PRoomBean

/**
 * The party room's badge in the top bar: the room's name, its collect button (id wL) and its
 * fans-group entry (id ip). A click listener set on the badge goes to both buttons, so the
 * listener tells them apart by the clicked view's id. In hidden mode only the name shows.
 */
class PRoomTaiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val nameView = TextView(context)
    private val collectView = TextView(context)
    private val fansGroupView = TextView(context)

    private var roomInfo: PRoomBean? = null
    private var roomName: String? = null
    private var hiddenMode = false
    private var collectVisible = false
    private var fansGroupOpened = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        for (view in listOf(nameView, collectView, fansGroupView)) {
            view.setTextColor(Color.WHITE)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            view.setSingleLine()
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        nameView.ellipsize = TextUtils.TruncateAt.END
        collectView.id = R.id.wL
        collectView.text = "收藏"
        fansGroupView.id = R.id.ip
        fansGroupView.text = "粉丝团"
        applyState()
    }

    /** In hidden mode the collect button and the fans-group entry stay hidden. */
    fun setHiddenMode(hidden: Boolean) {
        hiddenMode = hidden
        applyState()
    }

    fun setCollectVisible(visible: Boolean) {
        collectVisible = visible
        applyState()
    }

    /** The room was collected: the collect button goes. */
    fun onCollected() {
        setCollectVisible(false)
    }

    fun setProomInfo(info: PRoomBean?) {
        roomInfo = info
        roomName = info?.prname
        applyState()
    }

    fun setRoomName(name: String?) {
        roomName = name
        applyState()
    }

    /** The fans-group sheet of the room is open; reset() ends that state. */
    fun onFansGroupOpened() {
        fansGroupOpened = true
        applyState()
    }

    fun reset() {
        fansGroupOpened = false
        applyState()
    }

    /** Shows the room's current name and buttons again. */
    fun refresh() {
        applyState()
    }

    /** Later clicks reach no listener. */
    fun release() {
        setOnClickListener(null)
    }

    /** Forgets the room. */
    fun destroy() {
        roomInfo = null
        roomName = null
        collectVisible = false
        fansGroupOpened = false
        applyState()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        collectView.setOnClickListener(l)
        fansGroupView.setOnClickListener(l)
    }

    private fun applyState() {
        nameView.text = roomName.orEmpty()
        collectView.visibility = if (!hiddenMode && collectVisible) View.VISIBLE else View.GONE
        fansGroupView.visibility = if (hiddenMode) View.GONE else View.VISIBLE
        fansGroupView.isSelected = fansGroupOpened
    }

    // ---- The legacy party room's calls (LivePRoomBase) ----

    /** Who goes on the stage next, shown in the standard mode after the name. */
    private val broadcastView = TextView(context).also {
        it.setTextColor(Color.WHITE)
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        it.setSingleLine()
        it.visibility = View.GONE
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
    private val countView = TextView(context).also {
        it.setTextColor(Color.WHITE)
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        it.visibility = View.GONE
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
    private var standardMode = false
    private var micupBroadcast: String? = null

    fun setMicupBroadcast(nickname: String?) {
        micupBroadcast = nickname
        showBroadcast()
    }

    fun clearMicupBroadcast() {
        micupBroadcast = null
        showBroadcast()
    }

    /** The standard (stage) mode shows who is next; the free mode does not. */
    fun setStandardMode(standard: Boolean) {
        standardMode = standard
        showBroadcast()
    }

    /** The public room the badge shows (its id), or null before one is set. */
    fun getPublicId(): String? = roomInfo?.prid

    fun setCount(num: Long) {
        countView.text = num.toString()
        countView.visibility = if (num > 0) View.VISIBLE else View.GONE
    }

    private fun showBroadcast() {
        val next = micupBroadcast
        broadcastView.text = if (next.isNullOrEmpty()) "" else context.getString(R.string.proom_tai_next, next)
        broadcastView.visibility = if (standardMode && !next.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
