// Written for the build: the first commit lacks it. The row holders of the nearby square's list
// (NearbySquareAdapter): a person (name, gender and age, signature, distance; a tap hands the person
// to the listener), the location permission card, the random accost card and the accost assistant's tip.
package com.bralefen.nearby.square

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.nearby.square.view.AccostAsistantTipView

sealed class SealedNearbySquareVH(itemView: View) : FeedViewHolder(itemView) {

    class NearbySquareItemViewHolder(private val row: LinearLayout, private val listener: Listener) : SealedNearbySquareVH(row) {
        interface Listener {
            fun onNearbySquareItemClick(item: SealedNearbySquareData.NearbySquareItemData)
        }

        fun bind(item: SealedNearbySquareData.NearbySquareItemData) {
            (row.getChildAt(0) as TextView).text = item.nickname
            (row.getChildAt(1) as TextView).text = listOf(item.gender, item.age.toString()).joinToString(" ")
            (row.getChildAt(2) as TextView).text = item.signature
            (row.getChildAt(3) as TextView).text = item.distance
            row.setOnClickListener { listener.onNearbySquareItemClick(item) }
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener): NearbySquareItemViewHolder {
                val row = LinearLayout(parent.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = RecyclerView.LayoutParams(-1, -2)
                    repeat(4) { addView(TextView(context)) }
                }
                return NearbySquareItemViewHolder(row, listener)
            }
        }
    }

    class PermissionViewHolder(view: View) : SealedNearbySquareVH(view)

    class RandomAccostViewHolder(private val view: RandomAccostView) : SealedNearbySquareVH(view) {
        fun bind(data: SealedNearbySquareData.NearbyRandomAccost) = view.bindAccostInfo(data.accostInfo)
    }

    class AccostAssistantTipViewHolder(private val view: AccostAsistantTipView) : SealedNearbySquareVH(view) {
        interface Listener {
            fun onAccostTipClick(tip: NearbySquareEntity.AccostTip)
        }

        fun bind(data: SealedNearbySquareData.NearbyAccostAssistantTip) = view.bind(data.accostTip)
    }
}
