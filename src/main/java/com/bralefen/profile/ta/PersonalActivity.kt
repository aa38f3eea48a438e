package com.bralefen.profile.ta

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bralefen.R
import com.bralefen.giftnew.data.GiftWallEntranceBean
import com.bralefen.profile.loader.PersonalProfileDataLoader
import com.bralefen.profile.ta.collection.PersonalCollectionFragment
import com.bralefen.profile.ta.playlist.PersonalPlaylistFragment
import com.bralefen.views.tabsBelow
import com.bralefen.views.titleBarPage

/**
 * A user's personal page: the title bar and the user it was opened for, with the user's name and
 * signature once PersonalProfileDataLoader has loaded them, the gift wall it hands over or its
 * load failure, and the tabs of the user's live, collections and playlist ([EXTRA_TAB] picks the
 * one shown first). Opened by [start] or by an intent with the [EXTRA_USER_ID] extra; with no
 * user id it closes at once.
 */
class PersonalActivity : AppCompatActivity() {

    var userId: String? = null
        private set

    /** Where the page was opened from (a statistics tag), or null. */
    var from: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = intent.getStringExtra(EXTRA_USER_ID)
        from = intent.getStringExtra(EXTRA_FROM)
        if (TextUtils.isEmpty(userId)) {
            finish()
            return
        }
        val root = titleBarPage(this, "个人主页")
        val idView = TextView(this)
        idView.gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        idView.setPadding(pad, pad, pad, pad)
        idView.text = "ID: $userId"
        root.addView(idView)
        val nameView = TextView(this)
        nameView.gravity = Gravity.CENTER
        nameView.textSize = 18f
        root.addView(nameView)
        val signatureView = TextView(this)
        signatureView.gravity = Gravity.CENTER
        signatureView.setPadding(pad, pad, pad, pad)
        root.addView(signatureView)
        val giftWallView = TextView(this)
        giftWallView.gravity = Gravity.CENTER
        giftWallView.visibility = View.GONE
        root.addView(giftWallView)
        val failureView = TextView(this)
        failureView.gravity = Gravity.CENTER
        failureView.text = "加载失败"
        failureView.visibility = View.GONE
        root.addView(failureView)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        tabsBelow(root, TAB_TITLES, pad) { showTab(container.id, it) }
        root.addView(container, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
        if (savedInstanceState == null) {
            showTab(container.id, intent.getIntExtra(EXTRA_TAB, 0).coerceIn(0, TAB_TITLES.size - 1))
        }
        PersonalProfileDataLoader(userId, object : PersonalProfileDataLoader.LoadPersonalProfileDataListener {
            override fun onProfileLoaded(profileBean: PersonalProfileBean) {
                if (isFinishing || isDestroyed) return
                val user = profileBean.auchorBean
                nameView.text = user.nickname
                signatureView.text = user.signature
                if (!TextUtils.isEmpty(user.display_uid)) idView.text = "ID: " + user.display_uid
            }

            override fun onProfileLoadFailed() {
                if (isFinishing || isDestroyed) return
                failureView.visibility = View.VISIBLE
            }

            override fun onGiftWallLoaded(bean: GiftWallEntranceBean?) {
                val items = bean?.giftWallList
                if (isFinishing || isDestroyed || items.isNullOrEmpty()) return
                giftWallView.text = "礼物墙 " + items.joinToString("  ") { it.name + " " + it.lightNum + "/" + it.totalNum }
                giftWallView.visibility = View.VISIBLE
            }
        }).load()
    }

    /** Puts the fragment of tab [index] (live, collections, playlist) into the container. */
    private fun showTab(containerId: Int, index: Int) {
        val fragment: Fragment = when (index) {
            1 -> PersonalCollectionFragment.newInstance(userId)
            2 -> PersonalPlaylistFragment.newInstance(userId)
            else -> PersonalLivingFragment.newInstance(userId)
        }
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNow()
        (fragment as? PersonalLivingFragment)?.requestLiveInfo()
    }

    companion object {
        const val EXTRA_USER_ID = "userid"
        const val EXTRA_FROM = "from"
        const val EXTRA_TAB = "tab"
        private val TAB_TITLES = arrayOf("直播", "合集", "歌单")

        /**
         * Opens the page of user [uid]. [from] tags where it was opened from; [tab]
         * is passed on as [EXTRA_TAB]. A null or empty uid opens nothing.
         */
        @JvmStatic
        fun start(context: Context?, uid: String?, from: String?, tab: Int) {
            if (context == null || TextUtils.isEmpty(uid)) {
                return
            }
            val intent = Intent(context, PersonalActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, uid)
            intent.putExtra(EXTRA_FROM, from)
            intent.putExtra(EXTRA_TAB, tab)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Opens the page of user [uid] from [activity], which hears back under [requestCode] when
         * the page closes. A null or empty uid opens nothing.
         */
        @JvmStatic
        fun openPersonalPage(activity: Activity?, uid: String?, requestCode: Int) {
            if (activity == null || TextUtils.isEmpty(uid)) {
                return
            }
            val intent = Intent(activity, PersonalActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, uid)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
