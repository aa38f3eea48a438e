/*
 * Holder for the city bar row: it passes the CityBar's city to a CityBarViewHolder and then runs
 * clearCityView on the row.
 */
package com.bralefen.home.channels.city

import android.view.View
import com.bralefen.home.R
import com.bralefen.staggeredfeed.clearCityView

class CityBarHolder(
    private val view: View
) : CityChannelViewHolder(view) {

    private val viewHolder = CityBarViewHolder(view)

    companion object {

        val layoutId = R.layout.item_city_bar
    }

    override fun onBind(item: CityListItem) {
        (item as? CityBar)?.run {
            viewHolder.bindCity(city)
        }

        // Runs on every bind, even when the item isn't a CityBar.
        clearCityView(view)
    }
}
