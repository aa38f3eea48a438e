/*
 * Holds one prize entry for display: a gift id, a quantity kept as text, a label, an icon, and
 * separate color strings for the label and the quantity. It has no parsing or Parcel code of its
 * own.
 */
package com.bralefen.bean.chat;

public class PrizeListItem {
    public int giftid;//礼物id
    public String number;//礼物数量
    public String name;//文字
    public String icon;//icon
    public String name_color;//文字颜色
    public String number_color;//数量颜色

    @Override
    public String toString() {
        return "PrizeListItem{" +
                "giftid=" + giftid +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", name_color='" + name_color + '\'' +
                ", number_color='" + number_color + '\'' +
                '}';
    }
}
