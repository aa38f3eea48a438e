package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The member grid of the group's manage screen, inside a scroll view: it takes the height of all
 * its rows instead of scrolling on its own.
 */
public class GroupMgrExpandGridView extends GridView {

    public GroupMgrExpandGridView(Context context) {
        super(context);
    }

    public GroupMgrExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupMgrExpandGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
