package com.bralefen.personparty.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.bralefen.utils.HLogger

/**
 * The personal party's create screen. PersonPartyManager reopens it with go(activity, "") after a
 * failed create; no file tells what the string is or what the screen holds, so it keeps the string
 * it is handed and shows it.
 */
class PersonalPartyCreateActivity : Activity() {

    companion object {
        private const val KEY_ARG = "personal_party_create_arg"
        private val logger = HLogger("PersonalPartyCreateActivity")

        /** The personal party's log, which the background chooser writes to as well. */
        @JvmStatic
        fun logger(): HLogger = logger

        @JvmStatic
        fun go(activity: Activity, arg: String?) {
            activity.startActivity(Intent(activity, PersonalPartyCreateActivity::class.java).putExtra(KEY_ARG, arg))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = intent?.getStringExtra(KEY_ARG)
        })
    }
}
