/*
 * Shows the end page after a live ban. It reads the ban bean from the "key_live_forbidden" extra
 * and adds a NewEndFragment, created with -1 and that bean, to the container. The fragment gets
 * this activity as host before the transaction commits.
 */
package com.bralefen.live.hard

import android.os.Bundle
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.live.NewEndFragment
import com.bralefen.push.PushLiveForbiddenBean

/**
 * 直播被封禁后展示结束页
 */
class LiveForbiddenActivity : BaseFragmentActivity() {

    companion object;

    private var endFragment: NewEndFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_forbidden)

        val intent = this.intent
        // Finishes before any fragment is built when there is no intent.
        if (intent == null) {
            finish()
            return
        }

        val data = intent.getParcelableExtra<PushLiveForbiddenBean?>("key_live_forbidden")

        val transaction = supportFragmentManager.beginTransaction()
        endFragment = NewEndFragment.newInstance(-1, data)
        if (endFragment != null) {
            transaction.add(R.id.live_forbidden_fragment_container, endFragment!!)
        }
        endFragment?.setHostActivity(this)
        // Allowing state loss avoids an IllegalStateException if state was already saved, at the
        // risk of dropping this transaction.
        transaction.commitAllowingStateLoss()
    }
}
