package com.bralefen.commentuser;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The viewer count's click: slides the audience row out of sight, or back in. */
public class UserCountClickListener implements View.OnClickListener {

	private final UserHorizonlListLayout layout;

	public UserCountClickListener(UserHorizonlListLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		View list = layout.recyclerView;
		if (layout.hideAnimation == null) {
			layout.hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			layout.hideAnimation.setDuration(300);
			layout.showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			layout.showAnimation.setDuration(300);
		}
		if (list.getVisibility() == View.VISIBLE) {
			list.startAnimation(layout.hideAnimation);
			list.setVisibility(View.INVISIBLE);
		} else {
			list.setVisibility(View.VISIBLE);
			list.startAnimation(layout.showAnimation);
		}
	}
}
