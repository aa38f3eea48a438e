package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A member's activity mark in the group lists: the member badge view (setData shows the mark's
 * icon, the first icon for the most active member).
 */
public class GroupActiveMarkView extends GroupMemberActiveStatusView {

    public GroupActiveMarkView(Context context) {
        super(context);
    }

    public GroupActiveMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
