// Written for the build: the first commit lacks it. The accost assistant's tip in the nearby square's
// list: its text shows while the answer says tip_show 1; a tap hands the tip to the listener.
package com.bralefen.nearby.square.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bralefen.nearby.square.NearbySquareEntity
import com.bralefen.nearby.square.SealedNearbySquareVH

class AccostAsistantTipView(context: Context) : AppCompatTextView(context) {
    private var listener: SealedNearbySquareVH.AccostAssistantTipViewHolder.Listener? = null

    fun setListener(listener: SealedNearbySquareVH.AccostAssistantTipViewHolder.Listener?) {
        this.listener = listener
    }

    fun bind(tip: NearbySquareEntity.AccostTip) {
        text = tip.tip_secret
        visibility = if (tip.tip_show == 1) View.VISIBLE else View.GONE
        setOnClickListener { listener?.onAccostTipClick(tip) }
    }
}
