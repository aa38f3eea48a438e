/*
 * A JPush DActivity subclass identical in behavior to its siblings; both lifecycle overrides only
 * call super.
 */
package com.bralefen.push

import android.content.Intent
import android.os.Bundle

import cn.jpush.android.service.DActivity

class PushToLiveTwoActivity : DActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
