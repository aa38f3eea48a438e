/*
 * List adapter that inflates one room type card per item and hands every holder the same click
 * listener. Change detection is left to the shared diff callback.
 */
package com.bralefen.personparty.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.bralefen.R

class PersonalRoomTypeAdapter(
    private val clickListener: PersonalRoomTypeViewHolder.OnTypeClickListener
) : ListAdapter<PersonalRoomTypeItem, PersonalRoomTypeViewHolder>(PersonalDiffItmCallback) {
    override fun onBindViewHolder(holder: PersonalRoomTypeViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonalRoomTypeViewHolder {
        // `attachToRoot` is false because `RecyclerView` attaches the view itself.
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_personal_room_type, parent, false)
        return PersonalRoomTypeViewHolder(itemView, clickListener)
    }
}
