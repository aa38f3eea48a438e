package com.qihoo.qchatkit.view;

import com.qihoo.qchat.model.QHGroupMemberActiveMark;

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

    /** The role tag (when showRole) and the member's activity mark, as a chat row shows them. */
    public void setData(QHGroupMemberActiveMark mark, int role, boolean showRole) {
        displayAdminIcon(showRole ? role : 0);
        setData(mark);
    }
}
