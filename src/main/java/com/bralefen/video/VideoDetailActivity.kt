package com.bralefen.video

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/**
 * The video feed's detail screen. The command dialog (CommandParseDialog) and
 * ActivityJumpUtils start it with the feed's "relateid"; no file tells more of it, so it shows
 * that id.
 */
class VideoDetailActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = intent?.getStringExtra("relateid")
        })
    }
}
