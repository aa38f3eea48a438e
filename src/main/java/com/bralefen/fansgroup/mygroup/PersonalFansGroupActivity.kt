package com.bralefen.fansgroup.mygroup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralefen.base.BaseActivity
import com.bralefen.fansgroup.PersonalFansGroupFragment

/**
 * An anchor's fans group as a page of its own (opened from the rank lists, the joined groups and
 * the personal center): the group's tabs ([PersonalFansGroupFragment]) of the anchor given by
 * [KEY_ANCHOR_ID]. Without an anchor the page closes.
 */
class PersonalFansGroupActivity : BaseActivity() {

    companion object {
        const val KEY_ANCHOR_ID = "key_anchor_id"

        @JvmStatic
        fun start(anchorId: String?, context: Context?) {
            if (context == null || anchorId.isNullOrEmpty()) return
            val intent = Intent(context, PersonalFansGroupActivity::class.java)
            intent.putExtra(KEY_ANCHOR_ID, anchorId)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    val anchorId: String? get() = intent?.getStringExtra(KEY_ANCHOR_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val anchor = anchorId
        if (anchor.isNullOrEmpty()) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PersonalFansGroupFragment.newInstance(anchor))
                .commitAllowingStateLoss()
        }
    }
}
