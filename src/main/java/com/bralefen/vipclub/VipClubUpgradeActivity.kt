package com.bralefen.vipclub

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.noble.VipAndNoblePopManager
import com.bralefen.play.BralefenPlayView
import com.bralefen.push.bean.PushVipClubBean
import com.bralefen.push.bean.VipClubCloseEvent
import com.bralefen.utils.FileUtilsLite

/**
 * VIP club upgrade screen: plays the upgrade effect (the file VIPClubManager found ready for the
 * push's res_id) once over the whole screen; a tap or the effect's end closes it. Like
 * NobleUpActivity it counts as showing between onStart and onStop and tells the main screen when
 * it closes, so the next pending pop can show.
 */
class VipClubUpgradeActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bean = intent?.getParcelableExtra<PushVipClubBean>(EXTRA_VIP_CLUB)
        if (bean == null || bean.res_id.isNullOrEmpty()) {
            finish()
            return
        }
        val playView = BralefenPlayView(this)
        setContentView(playView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        playView.setOnClickListener { finish() }
        playView.setOnPlayStateListener(object : BralefenPlayView.OnPlayStateListener {
            override fun onPlayCompelete() {
                finish()
            }
        })
        playView.setVideoPath(FileUtilsLite.getPreloadResDir() + bean.res_id)
        playView.prepare()
        playView.start()
    }

    override fun onStart() {
        VipAndNoblePopManager.vipUpShowing.set(true)
        super.onStart()
    }

    override fun onStop() {
        VipAndNoblePopManager.vipUpShowing.set(false)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().getEventBus().post(VipClubCloseEvent())
    }

    companion object {
        private const val EXTRA_VIP_CLUB = "extra_vip_club"

        fun start(activity: Activity, bean: PushVipClubBean) {
            val intent = Intent(activity, VipClubUpgradeActivity::class.java)
            intent.putExtra(EXTRA_VIP_CLUB, bean)
            activity.startActivity(intent)
        }
    }
}
