/*
 * Hosts the star news screen: it sets the layout and applies the immersive window style. Callers
 * open it through the companion start helper.
 */
package com.bralefen.main.exploretag.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.immerse.ImmerseUtil

class HjStarNewsActivity : FragmentActivity(){

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.layout2131624040)
		// The window can be null before the activity is attached, so the immersive setup is
		// skipped in that case.
		window?.let { ImmerseUtil.setImmerse(it, true, 0) }
	}

	companion object {
		fun start(context: Context) {
			val intent = Intent(context, HjStarNewsActivity::class.java)
			context.startActivity(intent)
		}
	}
}
