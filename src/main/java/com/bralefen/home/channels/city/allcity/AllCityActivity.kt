package com.bralefen.home.channels.city.allcity

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/**
 * The city list of the home city channel. The channel's city bar (CityBarViewHolder) starts it with
 * the selected city ("selectedCity") and its title ("homebar_cicyTitle"); no file tells more of
 * the screen, so it shows that title.
 */
class AllCityActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = intent?.getStringExtra("homebar_cicyTitle")
        })
    }
}
