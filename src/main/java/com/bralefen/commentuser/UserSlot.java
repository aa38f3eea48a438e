package com.bralefen.commentuser;

import android.widget.RelativeLayout;

import com.bralefen.views.CircleImageView;
import com.bralefen.views.TextViewWithFont;

/**
 * One of the four user places that ListItemUserList builds: its frame, the avatar and the name
 * below it.
 */
public class UserSlot {
	public RelativeLayout container;
	public CircleImageView avatar;
	public TextViewWithFont nameView;
}
