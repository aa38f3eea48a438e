package com.bralefen.beauty.model;

import android.content.Context;

/**
 * A button of the beauty panels: icon and title resources, and an optional description shown in
 * the panel's tip.
 */
public class ButtonItem {
    private int iconRes;
    private int title;
    private int descRes;

    public ButtonItem(int iconRes, int title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return title;
    }

    public int getDescRes() {
        return descRes;
    }

    public void setDescRes(int descRes) {
        this.descRes = descRes;
    }

    /**
     * The title text, or "" when the item has no title resource.
     */
    public String getName(Context context) {
        if (title == 0 || context == null) {
            return "";
        }
        return context.getString(title);
    }
}
