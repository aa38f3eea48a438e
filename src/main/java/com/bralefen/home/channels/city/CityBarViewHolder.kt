/*
 * Drives the location row of the city bar. bindCity stores the chosen city and shows its title. A
 * tap on the location layout then opens AllCityActivity with that city. A tap before any bindCity
 * does nothing, because selectedCity is still null.
 */
package com.bralefen.home.channels.city

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bralefen.home.R
import com.bralefen.main.exploretag.nearby.AllCityActivity
import com.bralefen.main.exploretag.nearby.CityIconManager

class CityBarViewHolder(
    private val view: View
) {

    private val clickView: View
    private val locationName: TextView
    private var selectedCity: CityIconManager.CityIconBean? = null

    init {
        clickView = view.findViewById(R.id.location_layout)
        clickView.setOnClickListener { onLocationClick(it) }
        locationName = view.findViewById(R.id.location_name)
    }

    private fun onLocationClick(view: View) {
        selectedCity?.run {
            val intent = Intent(this@CityBarViewHolder.view.context, AllCityActivity::class.java)
            // Sends the whole bean and also its title as a separate extra. Intent.putExtra only
            // accepts the bean if it is Parcelable or Serializable.
            intent.putExtra("selectedCity", this)
            intent.putExtra("homebar_cicyTitle", title)
            this@CityBarViewHolder.view.context.startActivity(intent)
        }
    }

    fun bindCity(selectedCity: CityIconManager.CityIconBean) {
        this.selectedCity = selectedCity
        locationName.text = selectedCity.title
    }
}
