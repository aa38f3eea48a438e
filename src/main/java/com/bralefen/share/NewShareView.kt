/*
 * Builds share buttons in two fixed rows and maps a tap on any button to the matching
 * ShareViewListener callback by its numeric type. setShareTypes decides which row each item goes
 * to, addShareItems inflates one item_share view per type, and onShareTypeClicked dispatches the
 * tap. Taps have no effect until setShareViewListener has been called.
 */
package com.bralefen.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.baseui.R
import com.bralefen.share.bean.ShareViewType

class NewShareView : LinearLayout {
    private var listener: ShareViewListener? = null
    /**
     * Either row is null if the layout lacks its id, in which case setShareTypes skips that row.
     */
    private var firstRow: LinearLayout? = null
    private var secondRow: LinearLayout? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUpView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpView()
    }

    private fun setUpView() {

        LayoutInflater.from(context).inflate(R.layout.view_new_share, this, true)

        firstRow = findViewById(R.id.ll_share_first)
        secondRow = findViewById(R.id.ll_share_second)
    }

    /**
     * Types 8, 10 and 11, and any value outside 0 to 16, match no branch, so the tap does nothing.
     * With no listener set, every tap is ignored.
     */
    private fun onShareTypeClicked(share: ShareViewType) {
        when (share.type) {
            0 -> listener?.onShareType0()
            1 -> listener?.onShareType1()
            2 -> listener?.onShareType2()
            3 -> listener?.onShareType3()
            4 -> listener?.onShareType4()
            5 -> listener?.onShareType5()
            6 -> listener?.onShareType6()
            7 -> listener?.onShareType7()
            9 -> listener?.onShareType9()
            12 -> listener?.onShareType12()
            13-> listener?.onShareType13()
            14 ->listener?.onShareType14()
            15 ->listener?.onShareType15()
            16 ->listener?.onShareType16()
        }
    }

    private fun addShareItems(
        shareTypes: List<ShareViewType>,
        llParent: LinearLayout
    ) {
        // Clearing first makes repeated calls replace the row instead of appending to it.
        llParent.removeAllViews()
        // Each item is inflated against this view with attachToRoot false, which supplies layout
        // params without attaching it; the item is then added to llParent.
        shareTypes.forEach { share ->
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_share, this, false)
                val avatarView = itemView.findViewById<ImageView>(R.id.iv_icon)
                val nameView = itemView.findViewById<TextView>(R.id.tv_name)
                itemView.setOnClickListener { onItemClick(this, share, it) }
                avatarView.setImageResource(share.icon)
                // Only the icon's enabled state changes; the click listener on itemView still
                // fires for disabled items.
                avatarView.isEnabled = share.enabled
                nameView.text = share.title
                llParent.addView(itemView)
            }
        }

    private fun onItemClick(
        shareView: NewShareView,
        share: com.bralefen.share.bean.ShareViewType,
        it: View
    ) {
        shareView.onShareTypeClicked(share)
    }

    // first row holds up to 6 items, the rest go to the second row
    fun setShareTypes(shareTypes: List<com.bralefen.share.bean.ShareViewType>) {
        // Example: 9 types put 6 in the first row and 3 in the second. Exactly 6 types all stay in
        // the first row, and secondRow is left untouched, keeping whatever an earlier call put
        // there.
        if (shareTypes.size > 6) {
            firstRow?.let {
                addShareItems(shareTypes.take(6), it)
            }
            secondRow?.let {
                addShareItems(shareTypes.drop(6), it)
            }

        } else {
            firstRow?.let {
                addShareItems(shareTypes, it)
            }
        }
    }

    fun setShareViewListener(shareViewListener: ShareViewListener) {
        listener = shareViewListener
    }
}
