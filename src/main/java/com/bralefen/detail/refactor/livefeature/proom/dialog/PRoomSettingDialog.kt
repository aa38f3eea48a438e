package com.bralefen.detail.refactor.livefeature.proom.dialog

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.bean.ProomSettingPermissionBean

/**
 * The party room's settings (written for the build from LiveProomSettingManager): the room's name,
 * cover, avatar and background as the manager sets them, shown as rows. Changing them needs the
 * room's pickers, which no line names; the manager takes their results through
 * [chooseBackgroundListener].
 */
class PRoomSettingDialog(activity: Activity) : Dialog(activity) {

    var chooseBackgroundListener: PRoomChooseBackgroundListener? = null

    private var permission: ProomSettingPermissionBean? = null
    private var ended = false
    private val nameView = row()
    private val coverView = row()
    private val avatarView = row()
    private val backgroundView = row()

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            listOf(nameView, coverView, avatarView, backgroundView).forEach { addView(it) }
        })
    }

    private fun row() = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        minHeight = (48 * context.resources.displayMetrics.density).toInt()
    }

    /** Shows the room as it is; accessFlag says whether the room is open to all. */
    fun showSetting(room: PRoomBean?, roomPermission: PRoomPermission?, accessFlag: Boolean) {
        ended = false
        setNickname(room?.prname)
        setCover(room?.cover)
        setAvatar(room?.avatar)
        setBackgroundImage(room?.background)
        show()
    }

    /** The items the user may change in this room (null: none known yet). */
    fun setPermission(permission: ProomSettingPermissionBean?) {
        this.permission = permission
    }

    fun setNickname(prname: String?) {
        nameView.text = context.getString(R.string.proom_setting_name, prname.orEmpty())
    }

    fun setCover(cover: String?) {
        coverView.text = context.getString(R.string.proom_setting_cover, cover.orEmpty())
    }

    fun setAvatar(avatar: String?) {
        avatarView.text = context.getString(R.string.proom_setting_avatar, avatar.orEmpty())
    }

    fun setBackgroundImage(image: String?) {
        backgroundView.text = context.getString(R.string.proom_setting_background, image.orEmpty())
    }

    /** The custom background the server kept. */
    fun updateCustomBackground(background: PRoomBackgroundBean?) {
        setBackgroundImage(background?.image)
    }

    fun onBackgroundUploadStart() {
        backgroundView.setText(R.string.proom_setting_background_uploading)
    }

    /** The party room ended: its settings no longer apply. */
    fun onPRoomEnded() {
        ended = true
        if (isShowing) dismiss()
    }

    private var shownRoom: PRoomBean? = null

    /** Shows the room's settings as the server listed them (its room info, else the feed's). */
    fun showData(list: PRoomListBean?, roomPermission: PRoomPermission?, room: PRoomBean?) {
        shownRoom = list?.prinfo ?: room
        showSetting(shownRoom, roomPermission, false)
    }

    /** This dialog applies a chosen background at once, so a background is never only previewed. */
    fun isPreviewing(): Boolean = false

    /** The list of backgrounds changed: the background row shows the room's again. */
    fun refreshBackgrounds() {
        setBackgroundImage(shownRoom?.background)
    }
}
