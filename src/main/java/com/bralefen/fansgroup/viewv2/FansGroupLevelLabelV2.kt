package com.bralefen.fansgroup.viewv2

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.DisplayUtils

/**
 * A fans-group member's label: the level badge (icon with the level number) followed by the club
 * name, on the background of the level's band (FansGroupLabelConfig). A VIP member or a super
 * fans group gets the special style; an expired club (status 4) is shown grey.
 */
class FansGroupLevelLabelV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * What a label shows. clubStatus STATUS_PERMANENT marks a membership that never expires,
     * STATUS_EXPIRED one that has run out.
     */
    data class LabelData(
        val level: Int,
        val clubName: String,
        val hideName: Boolean = false,
        val showHjIcon: Boolean = false,
        val logoStatus: Int = 0,
        val isVipUser: Boolean = false,
        val isSuperFansGroup: Boolean = false,
        val clubStatus: Int = 0
    ) {
        fun isPermanent(): Boolean = clubStatus == STATUS_PERMANENT

        fun isExpired(): Boolean = clubStatus == STATUS_EXPIRED
    }

    /** The resources of a level's band, with its colour resolved. */
    class LabelConfig(val levelColor: Int, val bgRes: Int, val iconRes: Int) {
        companion object {
            @JvmStatic
            fun create(level: Int, isVip: Boolean): LabelConfig {
                val config = FansGroupLabelConfig.forRank(level, isVip)
                val color = ContextCompat.getColor(AppEnvLite.getContext(), config.borderColor)
                return LabelConfig(color, config.bgDrawable, config.iconDrawable)
            }
        }
    }

    private val levelIcon = ImageView(context)
    private val levelText = TextView(context)
    private val nameText = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        levelText.setTextColor(Color.WHITE)
        levelText.gravity = Gravity.CENTER
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        nameText.setTextColor(Color.WHITE)
        nameText.setPadding(DisplayUtils.dip2px(2f), 0, DisplayUtils.dip2px(6f), 0)
        val iconSize = DisplayUtils.dip2px(16f)
        addView(levelIcon, LayoutParams(iconSize, iconSize))
        addView(levelText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(nameText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setLevelInfo(level: Int, name: String?, isVip: Boolean) {
        setLabelData(LabelData(level, name.orEmpty(), isVipUser = isVip))
    }

    fun setLabelData(data: LabelData) {
        val config = FansGroupLabelConfig.forRank(data.level, data.isVipUser || data.isSuperFansGroup)
        setBackgroundResource(config.bgDrawable)
        levelIcon.setImageResource(config.iconDrawable)
        levelText.text = data.level.toString()
        nameText.text = data.clubName
        nameText.visibility = if (data.hideName || data.clubName.isEmpty()) GONE else VISIBLE
        alpha = if (data.isExpired()) 0.5f else 1f
        if (data.isExpired()) {
            background?.mutate()?.setTint(Color.GRAY)
        }
    }

    companion object {
        const val STATUS_PERMANENT = 3
        const val STATUS_EXPIRED = 4
    }
}
