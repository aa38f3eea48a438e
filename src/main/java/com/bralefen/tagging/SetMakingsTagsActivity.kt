package com.bralefen.tagging

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.expansionwall.fragment.SetMakingsTagsDialogFragment
import com.bralefen.expansionwall.fragment.onTagsChangeListener
import com.bralefen.user.UserUtils

/**
 * The user's makings tags (the "my info" page's tag row): opens the tag editor for "uid"; the
 * chosen tags are kept as the user's shown tags and the screen closes.
 */
class SetMakingsTagsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val dialog = SetMakingsTagsDialogFragment.newInstance(this, intent.getStringExtra("uid"))
            dialog.setOnTagsChangeListener(object : onTagsChangeListener {
                override fun onTagsChanged(tags: List<String>) {
                    UserUtils.setMakingsTags(tags)
                    finish()
                }
            })
            dialog.show(supportFragmentManager, SetMakingsTagsDialogFragment.tagName())
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, uid: String?) {
            context.startActivity(Intent(context, SetMakingsTagsActivity::class.java).putExtra("uid", uid))
        }
    }
}
