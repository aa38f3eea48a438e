package com.bralefen.me

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.titleBarPage

/**
 * The start-live notices page that the me tab's live-alert row and the room's follow tip open:
 * the reminder switch (UserUtils.isLiveRemindOpen, its preference); a change is kept there and
 * sent through UserHttpManager.updateLiveRemind ("Y" on, "N" off) as the notification's stop
 * action sends it.
 */
class StartLiveNotificationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "开播提醒")
        val row = LinearLayout(this)
        row.gravity = Gravity.CENTER_VERTICAL
        val pad = DisplayUtils.dip2px(16f)
        row.setPadding(pad, pad, pad, pad)
        row.addView(TextView(this).also { it.text = "关注的主播开播时提醒我" },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val switch = Switch(this)
        switch.id = android.R.id.toggle
        switch.isChecked = UserUtils.isLiveRemindOpen()
        switch.setOnCheckedChangeListener { _, checked ->
            PreferenceManagerLite.putBooleanPref("live_remind_open", checked)
            UserHttpManager.getInstance().updateLiveRemind(UserUtilsLite.getUserId(), if (checked) "Y" else "N", null)
        }
        row.addView(switch)
        root.addView(row)
        setContentView(root)
    }
}
