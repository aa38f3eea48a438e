/*
 * Plain holder for one area entry with a text name, display text and a numeric gender field, plus
 * helpers that test the display text and build a key from the name.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

public class MyMapOption {
    public String name; // 地区名称文本
    public String display; // 地区显示名称
    public int gender;

    public MyMapOption(String name, int gender, String display) {
        this.name = name;
        this.gender = gender;
        this.display = display;
    }

    /**
     * 是否显示为“未知”
     */
    public boolean isUnknownDisplay() {
        return "\u672a\u77e5".equals(display);
    }

    /**
     * 定位地区key值
     */
    public String getLocalKey() {
        // For name "abc" the key is "local_abc"; a null name yields "local_null".
        return "local_" + name;
    }

    @Override
    public String toString() {
        return "MyMapOption{" +
                "name='" + name + '\'' +
                ", display='" + display + '\'' +
                ", gender=" + gender +
                '}';
    }
}
