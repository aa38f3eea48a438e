/*
 * Shows a membership label whose level number, name, star icon and background change with a
 * member's level and active flag. A caller builds a BossClubLabel and passes it to bindLabel.
 * bindLabel asks BossClubLabelConfig.forLevel for a shared preset and applies its colors, star
 * drawable and background to the inflated child views. The presets are built once in the companion
 * object from colors resolved through the app-wide context, so that context must be ready before
 * the first bind. setTextSize can be called on its own to resize both text views.
 */
package com.bralefen.bossclub.label

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.env.AppEnvLite
import kotlinx.android.parcel.Parcelize
import com.bralefen.resources.R as ResourcesR

/**
 * 尊贵会员 标签
 */
class BossClubLabelView : ConstraintLayout {

    /**
     * Child views from the inflated layout; each constructor assigns all three, so they exist
     * before any bind.
     */
    private val iconView: ImageView
    private val levelView: TextView
    private val nameView: TextView

    /**
     * Inflates the label layout with this view as parent, then caches the child views. There is no
     * code-only constructor, so the view needs an AttributeSet, as when it is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.boss_club_label_view, this)
        iconView = findViewById(R.id.icon_view)
        levelView = findViewById(R.id.level_view)
        nameView = findViewById(R.id.name_view)
    }

    /**
     * Same setup as the two-argument constructor, also passing the default style attribute to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.boss_club_label_view, this)
        iconView = findViewById(R.id.icon_view)
        levelView = findViewById(R.id.level_view)
        nameView = findViewById(R.id.name_view)
    }

    /**
     * Applies one size to the level and name text and leaves the star icon unchanged; the
     * single-argument TextView.setTextSize reads the value as scaled pixels.
     */
    fun setTextSize(textSize: Float) {
        levelView.setTextSize(textSize)
        nameView.setTextSize(textSize)
    }

    fun bindLabel(label: BossClubLabel) {
        val active = label.isActive
        val level = label.level
        val name = label.name
        // Levels fall into tiers of five. For example, level 12 with active true gives
        // levelTier3Active, while level 12 inactive gives levelTier3Inactive, which keeps tier 1's
        // inactive colors and background and swaps only the star.
        val config = BossClubLabelConfig.forLevel(level, active)
        val levelColor = config.levelColor
        val nameColor = config.nameColor
        val bgDrawable = config.bgDrawable
        val starDrawable = config.starDrawable
        levelView.setTextColor(levelColor)
        // The number is shown as given, even when it falls outside the tiers that forLevel
        // handles.
        levelView.text = level.toString()

        nameView.setTextColor(nameColor)
        nameView.text = name

        iconView.setImageResource(starDrawable)
        setBackgroundResource(bgDrawable)

        // Only the level text gets the shared typeface, and it is reapplied on every bind.
        levelView.typeface = GlobalFunctionsLite.getTypeface()
    }

    @Parcelize
    data class BossClubLabel(val isActive: Boolean, val level: Int, val name: String) : Parcelable

    /**
     * Visual preset: two color ints plus drawable resource ids, one for the view background and
     * one for the star icon.
     */
    data class BossClubLabelConfig(
        @ColorInt val levelColor: Int,
        @ColorInt val nameColor: Int,
        val bgDrawable: Int,
        val starDrawable: Int) {

        companion object {
            /**
             * Resolves the color through the app-wide context with a null theme.
             */
            private fun resolveColor(@ColorRes resId: Int) =
                ResourcesCompat.getColor(AppEnvLite.getContext().resources, resId, null)

            /**
             * Resolved once when the companion is initialized. colorTier1 holds the inactive
             * color, and colorTierN for N above 1 holds the tier N−1 color, so each active preset
             * below uses the name one step up.
             */
            val colorTier1 = resolveColor(ResourcesR.color.boss_club_level_inactive)
            val colorTier2 = resolveColor(ResourcesR.color.boss_club_level_tier1)
            val colorTier3 = resolveColor(ResourcesR.color.boss_club_level_tier2)
            val colorTier4 = resolveColor(ResourcesR.color.boss_club_level_tier3)
            val colorTier5 = resolveColor(ResourcesR.color.boss_club_level_tier4)
            val colorTier6 = resolveColor(ResourcesR.color.boss_club_level_tier5)
            val colorTier7 = resolveColor(ResourcesR.color.boss_club_level_tier6)

            private val levelTier1Active = BossClubLabelConfig(
                colorTier2, Color.WHITE,
                R.drawable.bg_boss_club_label_tier1,
                ResourcesR.drawable.ic_boss_club_star_tier1_active)
            private val levelTier1Inactive = BossClubLabelConfig(
                colorTier1, Color.WHITE,
                R.drawable.bg_boss_club_label_inactive,
                ResourcesR.drawable.ic_boss_club_star_tier1_inactive)
            private val levelTier2Active = BossClubLabelConfig(
                colorTier3, Color.WHITE,
                R.drawable.bg_boss_club_label_tier2,
                ResourcesR.drawable.ic_boss_club_star_tier2_active)
            /**
             * Inactive presets from tier 2 up copy tier 1's inactive colors and background and
             * replace only the star drawable.
             */
            private val levelTier2Inactive = levelTier1Inactive.copy(starDrawable = ResourcesR.drawable.ic_boss_club_star_tier2_inactive)
            private val levelTier3Active = BossClubLabelConfig(
                colorTier4, Color.WHITE,
                R.drawable.bg_boss_club_label_tier3,
                ResourcesR.drawable.ic_boss_club_star_tier3_active)
            private val levelTier3Inactive = levelTier1Inactive.copy(starDrawable = ResourcesR.drawable.ic_boss_club_star_tier3_inactive)
            private val levelTier4Active = BossClubLabelConfig(
                colorTier5, Color.WHITE,
                R.drawable.bg_boss_club_label_tier4,
                ResourcesR.drawable.ic_boss_club_star_tier4_active)
            private val levelTier4Inactive = levelTier1Inactive.copy(starDrawable = ResourcesR.drawable.ic_boss_club_star_tier4_inactive)
            private val levelTier5Active = BossClubLabelConfig(
                colorTier6, Color.WHITE,
                R.drawable.bg_boss_club_label_tier5,
                ResourcesR.drawable.ic_boss_club_star_tier5_active)
            private val levelTier5Inactive = levelTier1Inactive.copy(starDrawable = ResourcesR.drawable.ic_boss_club_star_tier5_inactive)
            private val levelTier6Active = BossClubLabelConfig(
                colorTier7, Color.WHITE,
                R.drawable.bg_boss_club_label_tier6,
                ResourcesR.drawable.ic_boss_club_star_tier6_active)
            private val levelTier6Inactive = levelTier1Inactive.copy(starDrawable = ResourcesR.drawable.ic_boss_club_star_tier6_inactive)

            /**
             * Levels below 1, such as 0 or negative values, hit the else branch and get
             * levelTier1Inactive even when isActive is true. Every level from 26 up uses tier 6.
             */
            fun forLevel(level: Int, isActive: Boolean): BossClubLabelConfig =
                when (level) {
                    in 1..5 -> if (isActive) levelTier1Active else levelTier1Inactive
                    in 6..10 -> if (isActive) levelTier2Active else levelTier2Inactive
                    in 11..15 -> if (isActive) levelTier3Active else levelTier3Inactive
                    in 16..20 -> if (isActive) levelTier4Active else levelTier4Inactive
                    in 21..25 -> if (isActive) levelTier5Active else levelTier5Inactive
                    in 26..Int.MAX_VALUE -> if (isActive) levelTier6Active else levelTier6Inactive
                    else -> levelTier1Inactive
                }
        }
    }
}
