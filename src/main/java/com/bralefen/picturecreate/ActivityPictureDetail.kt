package com.bralefen.picturecreate

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/**
 * The picture feed's detail screen. The command dialog (CommandParseDialog) starts it with the
 * feed's "relateid"; no file tells more of it, so it shows that id.
 */
class ActivityPictureDetail : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = intent?.getStringExtra("relateid")
        })
    }
}
