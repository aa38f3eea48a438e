/*
 * Shows a dialog from its own layout, with the same color scheme as BarConfirmDialog plus a text
 * view for a star name. The name may be set before or after the views exist: setStarName stores
 * it, and initView applies the stored value once that view is found.
 */
package com.bralefen.bar.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.dialog.CustomDialogNew;

public class BarFirstStarDialog extends CustomDialogNew {
    private TextView starText;
    private String starName;

    public BarFirstStarDialog(Context context) {
        super(context);
    }

    /**
     * initView runs right after this layout is set, so the star text view is looked up in
     * bar_first_star_dialog.
     */
    @Override
    public void initContentView() {
        setContentView(R.layout.bar_first_star_dialog);
        initView();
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

        starText = findViewById(R.id.bar_first_star_tv);
        // Applies a name stored before the view existed; if none was set, the text is set to null.
        setStarName(starName);
    }

    public void setStarName(String name) {
        // Kept so it can be applied once the view exists
        starName = name;
        if (starText == null) {
            return;
        }
        starText.setText(name);
    }
}
