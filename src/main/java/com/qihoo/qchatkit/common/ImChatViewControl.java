package com.qihoo.qchatkit.common;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.qchatkit.config.Constant;

/**
 * The group chat panel of the chat dialog (flag 1): the group's title bar over its chat area. The
 * group's messages are not shown yet: the group chat kit that draws them is not in the build.
 */
public class ImChatViewControl extends GroupPanelViewControl {

    private final boolean halfScreen;
    private final String anchorUid;

    public ImChatViewControl(FragmentActivity activity, Constant.ChatViewType chatViewType, long groupId, int groupRole,
                             boolean halfScreen, String anchorUid) {
        super(activity, chatViewType, groupId, groupRole, "群聊");
        this.halfScreen = halfScreen;
        this.anchorUid = anchorUid;
    }

    /** The middle of the panel takes its plain background before the dialog shows. */
    public void initBgMiddle() {
        content.setBackgroundColor(android.graphics.Color.WHITE);
    }

    public void onResume() {
    }
}
