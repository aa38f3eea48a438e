/*
 * Restyles the base confirm dialog once the base class has built its views: the title, content and
 * confirm texts become dark gray and the cancel text light gray.
 */
package com.bralefen.bar.widget;

import android.content.Context;
import android.graphics.Color;

import com.bralefen.dialog.CustomDialogNew;

public class BarConfirmDialog extends CustomDialogNew {
    public BarConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        super.initView();
        int darkColor = Color.parseColor("#333333");
        int grayColor = Color.parseColor("#999999");
        titleView.setTextColor(darkColor);
        contentView.setTextColor(darkColor);
        cancelButton.setTextColor(grayColor);
        confirmButton.setTextColor(darkColor);
    }

}
