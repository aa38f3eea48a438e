/*
 * Maps a fan-label level to one of five fixed styles. Each style holds a background drawable, an
 * icon drawable, a background colour and a border colour, all as resource ids rather than resolved
 * values. The five instances are built once in the static block and shared. With a private
 * constructor and no setters, callers cannot create or change them.
 */
package com.bralefen.fansgroup.viewv2;

import com.bralefen.fansgroup.R;

public class FansGroupLabelConfig {

    /**
     * The special style overrides every level. It is the only style with its own background
     * colour; the other four share the normal one.
     */
    private static FansGroupLabelConfig specialConfig;

    private static FansGroupLabelConfig lowConfig;
    private static FansGroupLabelConfig midConfig;
    private static FansGroupLabelConfig highConfig;
    private static FansGroupLabelConfig topConfig;

    static {
        specialConfig = new FansGroupLabelConfig(R.drawable.fans_label_bg_special, R.drawable.fans_label_icon_special, R.color.fans_label_bg_color_special, R.color.fans_label_border_color_special);

        lowConfig = new FansGroupLabelConfig(R.drawable.fans_label_bg_low, R.drawable.fans_label_icon_low, R.color.fans_label_bg_color_normal, R.color.fans_label_border_color_low);
        midConfig = new FansGroupLabelConfig(R.drawable.fans_label_bg_mid, R.drawable.fans_label_icon_mid, R.color.fans_label_bg_color_normal, R.color.fans_label_border_color_mid);
        highConfig = new FansGroupLabelConfig(R.drawable.fans_label_bg_high, R.drawable.fans_label_icon_high, R.color.fans_label_bg_color_normal, R.color.fans_label_border_color_high);
        topConfig = new FansGroupLabelConfig(R.drawable.fans_label_bg_top, R.drawable.fans_label_icon_top, R.color.fans_label_bg_color_normal, R.color.fans_label_border_color_top);
    }

    private int bgDrawable;
    private int iconDrawable;

    /**
     * Colour resource ids, not ARGB values; callers must resolve them through Resources before
     * drawing.
     */
    private int bgColor;
    private int borderColor;

    private FansGroupLabelConfig(int bgDrawable, int iconDrawable, int bgColor, int borderColor) {
        this.bgDrawable = bgDrawable;
        this.iconDrawable = iconDrawable;
        this.bgColor = bgColor;
        this.borderColor = borderColor;
    }

    /**
     * The special flag wins over the level. Otherwise levels 21 and up give top, 11 to 20 high, 6
     * to 10 mid, and anything lower, including 0 and negatives, low. For example, level 15 with
     * isSpecial false returns highConfig.
     */
    public static FansGroupLabelConfig forRank(int level, boolean isSpecial) {
        if (isSpecial) return specialConfig;
        if (level >= 21) return topConfig;
        if (level >= 11) return highConfig;
        if (level >= 6) return midConfig;
        return lowConfig;
    }

    public int getBgDrawable() {
        return bgDrawable;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBorderColor() {
        return borderColor;
    }
}
