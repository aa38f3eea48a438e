package com.bralefen.fansgroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuthorGroupBean;
import com.engine.imageloader.FrescoImageLoader;

/**
 * The entry of an anchor's group chat: the group's avatar and name, and a button whose text follows
 * the user's state in the group (1 in the group, 2 not joined, 3 applied today). The owner reads the
 * state back on a click to choose between opening the chat and applying.
 */
public class FansGroupGroupView extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView stateView;
    private int state;

    public FansGroupGroupView(Context context) {
        this(context, null);
    }

    public FansGroupGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_fans_group_group, this);
        avatarView = findViewById(R.id.fans_group_group_avatar);
        nameView = findViewById(R.id.fans_group_group_name);
        stateView = findViewById(R.id.fans_group_group_state);
    }

    public void setGroupInfo(String avatar, String name) {
        if (!TextUtils.isEmpty(avatar)) {
            FrescoImageLoader.getInstance().loadImage(avatarView, avatar);
        }
        nameView.setText(name);
    }

    public void setAuthorGroup(AuthorGroupBean group) {
        setGroupInfo(group.getAvatar(), group.getName());
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                stateView.setText(R.string.fans_group_chat_enter);
                break;
            case 2:
                stateView.setText(R.string.fans_group_chat_apply);
                break;
            case 3:
                stateView.setText(R.string.fans_group_chat_applied);
                break;
            default:
                break;
        }
        // Once applied, a click does nothing until the server answers otherwise.
        stateView.setEnabled(state != 3);
    }

    public int getState() {
        return state;
    }
}
