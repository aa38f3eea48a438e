package com.prinono.zego.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tab of the PK fight dialog (candidates, past opponents); the selected one is highlighted. */
public class PKFightTabItem extends TextView {

    public PKFightTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTabSelected() {
        return isSelected();
    }
}
