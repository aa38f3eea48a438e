package com.bralefen.upgrade

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.bralefen.env.AppEnvLite

/**
 * The update screen that a page's checkUpdate call opens (DefaultJSCall starts it with no extras).
 * Nothing in the tree tells the update request, so it shows the installed version.
 */
class UpgradeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = AppEnvLite.getVersionName()
        })
    }
}
