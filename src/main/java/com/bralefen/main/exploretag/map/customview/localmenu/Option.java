/*
 * Mutable menu option for an area, with selected, enabled and current-area flags, and factories
 * for three fixed entries.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

/**
 * 本地地区菜单选项
 */
public class Option {
    public String name; // 地区文本名称
    public String display; // 地区显示名称
    public int gender; // 地区id
    public boolean selected;
    public boolean enabled;
    public boolean isCurrent; // the user's own area

    public Option(String name, String display, int gender) {
        // Options built this way start unselected and disabled; isCurrent is left false by both
        // constructors.
        this(name, display, gender, false, false);
    }

    public Option(String name, String display, int gender, boolean selected, boolean enabled) {
        this.name = name;
        this.display = display;
        this.gender = gender;
        this.selected = selected;
        this.enabled = enabled;
    }

    /**
     * Each factory call returns a new instance, so setting selected on one does not change
     * another.
     */
    public static Option overseas() {
        return new Option("\u6d77\u5916", "\u6d77\u5916", 33);
    }

    public static Option unknown() {
        return new Option("\u672a\u77e5", "\u672a\u77e5\u661f\u7403", 34);
    }

    public static Option other() {
        return new Option("\u5176\u4ed6", "\u5176\u4ed6", 32);
    }
}
