/*
 * Shows a looping frame animation with the sender's name and avatar for a guard gift, then hides
 * itself when the gift's remaining life runs out. show validates the gift, applies the visibility
 * allowed by the status callback, starts the animation and schedules hideTask. That task reports
 * the timeout to the GuardManager and calls hide, which cancels the task, stops the animation and
 * clears the gift. Set the manager before show: with a null manager hideTask neither reports nor
 * hides, and close clicks reach nobody.
 */
package com.bralefen.guard.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.guard.GuardManager;
import com.bralefen.views.RoundedImageView;
import com.prinono.zego.PlayViewStatusCallback;

public class GuardAnimView extends CustomBaseView implements View.OnClickListener{

	public static final String TAG = "GuardAnimView";
	
	private RoundedImageView avatarView;
	private ImageView animView;
	private TextView nameView;
	private ViewGroup container;
	
	ChatGift gift;
	
	GuardManager guardManager;
	private PlayViewStatusCallback statusCallback;
	
	public GuardAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_guard_anim;
	}

	@Override
	protected void initViews() {
		animView = (ImageView) findViewById(R.id.guard_anim_view);
		nameView = (TextView) findViewById(R.id.name_view);
		container = (ViewGroup) findViewById(R.id.container);
		container.setVisibility(View.INVISIBLE);
		avatarView = (RoundedImageView) findViewById(R.id.avatar);
		avatarView.setVisibility(View.INVISIBLE);
		View view = findViewById(R.id.close_view);
		view.setOnClickListener(this);
	}
	
	public void setStatusCallback(PlayViewStatusCallback statusCallback) {
		this.statusCallback = statusCallback;
	}
	
	public void show(ChatGift gift, AnimationDrawable anim) {
		this.gift = gift;
		if(gift == null || gift.mAuthorBean == null || gift.mGiftBean == null 
				|| gift.mReceiver == null || anim == null) {
			return;
		}
		
		// Without a status callback the view is always shown.
		boolean canShow = statusCallback != null ? statusCallback.isGuardShowCanShow() : true;
		if(canShow) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
		String name = gift.mAuthorBean.getVerifiedName();
		// An empty verified name hides both the container and the name text.
		container.setVisibility(TextUtils.isEmpty(name) ? INVISIBLE : VISIBLE);
		nameView.setText(name);
		nameView.setVisibility(TextUtils.isEmpty(name) ? INVISIBLE : VISIBLE);
		avatarView.setVisibility(TextUtils.isEmpty(gift.mAuthorBean.avatar) ? INVISIBLE : VISIBLE);
		FrescoImageLoader.getInstance().displayImage(avatarView, gift.mAuthorBean.avatar);
		startAnimation(anim);
		
		// Cancelling first means a new show restarts the timer instead of leaving the previous
		// gift's hide pending.
		removeCallbacks(hideTask);
		long life = gift.mGiftBean.property.property_android.new_guard_life;
		// time is in the same unit as life and is scaled by 1000 against the millisecond gap; for
		// example life 60 with gift.time minus addGuardTime of 10 gives time 50, and 2000 ms since
		// localAddTime gives a delay of 50000 - 2000 = 48000 ms.
		long time = life - (gift.time - gift.mGiftBean.addGuardTime);
		long gap = System.currentTimeMillis() - gift.mGiftBean.localAddTime;
		long delay = time * 1000 - gap;
		
		// When the life is already used up the delay is negative, and the hide runs as soon as the
		// message queue allows.
		postDelayed(hideTask, delay);
	}

	private Runnable hideTask = new GuardAnimView$1(this);

	@Override
	public void onClick(View v) {
		// The close button only reports the click to the manager; it does not hide the view
		// itself.
		switch(v.getId()) {
		case R.id.close_view:
			if(gift == null || gift.mAuthorBean == null) {
				return;
			}
			if(guardManager != null) {
				guardManager.onGuardClick(gift);
			}
			break;
		}
	}

	public void setGuardManager(GuardManager guardManager) {
		this.guardManager = guardManager;
	}

	public void hide() {
		// Cancelled first so a manual hide never reports a timeout later.
		removeCallbacks(hideTask);
		if(animView != null) {
			Drawable drawable = animView.getDrawable();
			if(drawable != null && drawable instanceof AnimationDrawable) {
				AnimationDrawable anim = (AnimationDrawable) drawable;
				anim.stop();
			}
			animView.setImageDrawable(null);
		}
		if(nameView != null) {
			nameView.setText("");
			nameView.setVisibility(INVISIBLE);
		}
		if(avatarView != null) {
			avatarView.setVisibility(INVISIBLE);
		}
		// Clearing the gift makes isShowing false and lets setVisibility keep the avatar hidden.
		gift = null;
		setVisibility(GONE);
	}
	
	private void startAnimation(AnimationDrawable anim) {
		if(anim == null) {
			return;
		}
		animView.setImageDrawable(anim);
		// Stopping and selecting frame 0 restarts a reused drawable from its first frame;
		// setOneShot(false) keeps it looping until hide stops it.
		anim.stop();
		anim.selectDrawable(0);
		anim.setOneShot(false);
		anim.start();
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		// hide already cancels the timer, so dropping the manager afterwards leaves no timeout
		// report pending.
		hide();
		guardManager = null;
		statusCallback = null;
	}

	@Override
	public void setVisibility(int visibility) {
		// Keeps the name and avatar hidden when they have nothing to show, whatever the whole
		// view's visibility; show sets them again afterwards, so its own choices win.
		super.setVisibility(visibility);
		if(nameView != null && TextUtils.isEmpty(nameView.getText()) ) {
			nameView.setVisibility(INVISIBLE);
		}
		if(avatarView != null && (gift == null || gift.mAuthorBean == null || TextUtils.isEmpty(gift.mAuthorBean.avatar))) {
			avatarView.setVisibility(INVISIBLE);
		}
	}
	
	public boolean isShowing() {
		return gift != null;
	}
}
