package com.bralefen.guard

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The user's virtual PK page: its title bar.
 */
class MyVirtualPKActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "虚拟PK")
        setContentView(root)
    }
}
