/*
 * Builds a fixed row of four user slots inside a background strip that spans the screen width
 * minus the side margins. Each slot is an avatar above a one-line name. Slot sizes and gaps come
 * from dimension resources and display density, and the slots are chained left to right with
 * RIGHT_OF rules on fixed ids. Every slot starts invisible, and callers reach each slot's avatar,
 * name and container through getUserSlots to fill and show them.
 */
package com.bralefen.commentuser;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.views.CircleImageView;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;

public class ListItemUserList extends RelativeLayout{

	public Context context;
	ArrayList<UserSlot> userSlots;
	public RelativeLayout listContainer;
	public int maxCount;
	public int scrollOffset = 0;
	public int selectedIndex = 0;
	public boolean expanded = false;
	public final int firstSlotId = 10001;
	public final int secondSlotId = 10002;
	public final int thirdSlotId = 10003;
	public final int fourthSlotId = 10004;
	/**
	 * All four avatars share this id; each BELOW rule resolves inside its own slot container, so
	 * the repeat does not clash.
	 */
	public final int avatarId = 1005;
	public ImageView avatarView;
	
	public ArrayList<UserSlot> getUserSlots()
	{
		return userSlots;
	}

	public ListItemUserList(Context context) {
		super(context);
		this.context = context;
		buildSlots(this.context);
	}

	public ListItemUserList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		buildSlots(this.context);
	}

	public void buildSlots(Context context)
	{
		userSlots = new ArrayList<>();
		// The parameter is not read; the context field set by the constructor is used instead.
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = (int)this.context.getResources().getDimension(R.dimen.detail_listuser_userlistheight);
		float margin_left = this.context.getResources().getDimension(R.dimen.detail_listuser_marginleft);
		float margin_right = this.context.getResources().getDimension(R.dimen.detail_listuser_marginright);
		float head_height = this.context.getResources().getDimension(R.dimen.detail_listuser_headheight);

		RelativeLayout usersLayout = new RelativeLayout(this.context);
		usersLayout.setBackgroundResource(R.color.alpha95_white);
		float padding = 20 * dm.density;
		// Splits the free width evenly into the three gaps between four avatars, e.g. width 1080,
		// avatar 120, density 2 (padding 40) and margins of 30 each: (1080 - 480 - 80 - 60) / 3 =
		// 153 px.
		int span = (int)(width - head_height * 4 - padding * 2 - margin_left - margin_right) / 3;
		for(int i=0;i<4;i++)
		{
			RelativeLayout sub = new RelativeLayout(this.context);
			CircleImageView avatar = new CircleImageView(this.context,(int)head_height);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatar.setId(avatarId);
			RelativeLayout.LayoutParams avatarLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)head_height);
			sub.addView(avatar,avatarLp);
			
			TextViewWithFont name = new TextViewWithFont(this.context);
			name.setSingleLine();
			name.setText("");
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			name.setTextColor(getResources().getColor(R.color.color_T2));
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.BELOW, avatarId);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.setMargins(0, (int)(6 * dm.density), 0, 0);
			sub.addView(name,lp1);
			
			// Each slot is as wide as its avatar and as tall as the whole row.
			LayoutParams lp = new LayoutParams((int)head_height,height);
			// Only the first slot is offset by the padding from the strip's left edge; each later
			// slot sits span pixels to the right of the one before it.
			if(i == 0)
			{
				lp.setMargins((int)padding, 0, 0, 0);
			}
			else
			{
				lp.setMargins(span, 0, 0, 0);
			}
			
			if(i == 0)
				sub.setId(firstSlotId);
			else if(i==1){
				sub.setId(secondSlotId);
				lp.addRule(RIGHT_OF, firstSlotId);
			}
			else if(i==2){
				sub.setId(thirdSlotId);
				lp.addRule(RIGHT_OF, secondSlotId);
			}
			else if(i==3){
				sub.setId(fourthSlotId);
				lp.addRule(RIGHT_OF, thirdSlotId);
			}
			usersLayout.addView(sub,lp);
			
			UserSlot userSlot = new UserSlot();
			userSlot.avatar = avatar;
			userSlot.container = sub;
			userSlot.nameView = name;
			// The slot is hidden but still laid out, so empty slots keep their places.
			userSlot.container.setVisibility(View.INVISIBLE);
			userSlots.add(userSlot);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		lp.setMargins((int)margin_left, 0, (int)margin_right, 0);
		addView(usersLayout,lp);
	}
	
}
