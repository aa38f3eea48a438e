// Written for the build: the link-control bar of the live room's chat area (GradualLayout's
// danmuLinkControlView; the first commit names neither the class nor its file). Its buttons tell
// IDanmuLinkControlListener; the room's permission decides which management buttons show.
package com.bralefen.views.gradual

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.views.listener.IDanmuLinkControlListener

class DanmuLinkControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: IDanmuLinkControlListener? = null

    /** The upstream quality that the RTC engine last reported. */
    var txQuality = 0
        private set

    /** The link runs on the Zego engine. */
    var isZego = false
        private set

    var isMicMuted = false
        private set

    val linkButton = button("连麦") { listener?.onMicClick() }
    val muteButton = button("闭麦") { listener?.onMuteChanged(!isMicMuted) }
    val applyButton = button("申请") { listener?.onAddClick() }
    val danmuButton = button("弹幕") { listener?.onDanmuClick() }
    val switchButton = button("切换") { listener?.onSwitchClick() }
    val roomChangeButton = button("换房") { listener?.onRoomChangeClick() }
    val cuttingWheatButton = button("切麦") { listener?.onCuttingWheat() }
    val settingButton = button("设置") { listener?.onSettingClick() }
    val managementButton = button("管理") { listener?.onManagementClick() }
    val xcsqBadge = TextView(context).apply {
        text = "●"
        setTextColor(0xFFFF3D6E.toInt())
        visibility = View.GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(xcsqBadge)
        updatePermission(null)
        updateLinkButton(false, null)
    }

    private fun button(label: String, onClick: () -> Unit): TextView {
        val view = TextView(context).apply {
            text = label
            setTextColor(0xFFFFFFFF.toInt())
            val pad = (6 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { onClick() }
        }
        addView(view)
        return view
    }

    fun setDanmuLinkControlListener(listener: IDanmuLinkControlListener?) {
        this.listener = listener
    }

    fun updateTxQuality(quality: Int) {
        txQuality = quality
    }

    /** Setting needs an owner or manager; cutting a guest's mic a controller; management a link manager. */
    fun updatePermission(permission: PRoomPermission?) {
        settingButton.visibility = if (PRoomPermission.canEditSetting(permission)) View.VISIBLE else View.GONE
        cuttingWheatButton.visibility = if (PRoomPermission.hasControlPermission(permission)) View.VISIBLE else View.GONE
        managementButton.visibility = if (PRoomPermission.hasLinkManagePermission(permission)) View.VISIBLE else View.GONE
    }

    fun setZego(zego: Boolean) {
        isZego = zego
    }

    /** The link button while linked (or not); text, when given, replaces its label. */
    fun updateLinkButton(linking: Boolean, text: String?) {
        linkButton.isSelected = linking
        linkButton.text = text ?: if (linking) "下麦" else "连麦"
        muteButton.visibility = if (linking) View.VISIBLE else View.GONE
    }

    /** The apply button while an application is pending (or not); text, when given, replaces its label. */
    fun updateApplyButton(applying: Boolean, text: String?) {
        applyButton.isSelected = applying
        applyButton.text = text ?: if (applying) "取消申请" else "申请"
    }

    fun setMicMuted(muted: Boolean) {
        isMicMuted = muted
        muteButton.text = if (muted) "开麦" else "闭麦"
    }

    /** The badge on management that tells of link requests waiting. */
    fun showXcsqBadge(show: Boolean) {
        xcsqBadge.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Danmu is running in the room (the count of danmu is above 0): the control is marked. */
    fun setDanmuActive(active: Boolean) {
        isSelected = active
    }
}
