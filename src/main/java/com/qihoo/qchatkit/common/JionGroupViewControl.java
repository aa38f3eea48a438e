package com.qihoo.qchatkit.common;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.qchatkit.config.Constant;

/**
 * The join-group panel of the chat dialog (flag 2): the group's title bar over the area where the
 * group is joined. Joining is not offered yet: the group chat kit that does it is not in the
 * build.
 */
public class JionGroupViewControl extends GroupPanelViewControl {

    public JionGroupViewControl(FragmentActivity activity, Constant.ChatViewType chatViewType, long groupId, int groupRole) {
        super(activity, chatViewType, groupId, groupRole, "加入群聊");
    }

    public void onCreate() {
    }
}
