/*
 * Lays out the experience bar with a level label and an exp text, and relays the bar's callbacks.
 * Level changes update the label, and finished animations post an event on the bound
 * GiftEventSubject. Callers bind the subject to register the indicator manager and call release to
 * unregister it; detaching from the window stops the bar's animations.
 */
package com.bralefen.imgift.manager.exp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class ExpIndicatorContainer extends RelativeLayout {
	private ExpIndicator expIndicator;
    private TextView levelText;
	private TextView expText;

	private GiftExpIndicatorManager indicatorManager = new GiftExpIndicatorManager(this);

	private GiftEventSubject eventSubject;

	/**
	 * Attached to the bar in the constructor; animation-finished events are dropped until
	 * bindEventSubject has run.
	 */
	class ExpCallBack implements ExpIndicator.ExpListener {
		@Override
		public void onLevelUp(int level) {
			levelText.setText("LV" + level);
		}

		@Override
		public void onAnimationFinished() {
			if (eventSubject != null) {
				eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.OBTAINED_EXP_ANIMATE_FINISHED, "onObtainedExpAnimateFinished"));
			}
		}
	}

	public ExpIndicatorContainer(@NonNull Context context,
								 @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpIndicatorContainer(@NonNull Context context,
								 @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.layout_exp_indicator_container, this);

		expIndicator = findViewById(R.id.exp_indicator);
		levelText = findViewById(R.id.exp_level_text);
		expText = findViewById(R.id.exp_text);

		expIndicator.setListener(new ExpCallBack());
	}

	/**
	 * Switches the exp text to gained mode: for 30 it shows "+30" followed by the facade's suffix
	 * for 30.
	 */
	public void showExp(int exp) {
		expText.setText("+" + exp + ExpFacade.getInstance().getExpSuffix(exp));
		expText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.exp_gained));
	}

	public void addExpProgress(long exp) {
		expIndicator.showPendingExp(exp);
	}

	public void release() {
		if (indicatorManager != null) {
			indicatorManager.unregister();
		}
	}

	public void bindEventSubject(GiftEventSubject e) {
		eventSubject = e;
		indicatorManager.register(e);
	}

	/**
	 * Reads level and exp from the user store, so call after they change.
	 */
	public void showLevel() {
		levelText.setText("LV" + UserUtilsLite.getUserLevel());
		expIndicator.updateProgress();
	}

	public void showDistanceToUpgrade() {
		expText.setText("距离升级: " + ExpFacade.getInstance().getExpToNextLevel());
		expText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.exp_distance));
	}

    /**
     * handleGift runs first, so stored level and exp are already updated when the distance text is
     * refreshed. The text's prefix is how this view detects distance mode; gained text is left
     * unchanged.
     */
    public void onGiftShown(GiftModel gift, JSONObject e) {
		expIndicator.handleGift(gift, e);
		String currentPattern = "距离升级: ";

		// 正在显示距离升级时，刷新等级和距离
		if (expText.getText().toString().contains(currentPattern)) {
			levelText.setText("LV" + UserUtilsLite.getUserLevel());
			expText.setText(currentPattern + ExpFacade.getInstance().getExpToNextLevel());
			expText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.exp_distance));
		}
	}

	public void stopIndicator() {
		expIndicator.cancelAnimations();
    }

	/**
	 * Returns the text to distance mode and hides the bar's pending-exp tip.
	 */
	public void resetExpText() {
		expText.setText("距离升级: " + ExpFacade.getInstance().getExpToNextLevel());
		expText.clearAnimation();
		expText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.exp_distance));

		expIndicator.hideTip();
	}
	
	/**
	 * Stops animations before detaching so no animator keeps writing layout params to a detached
	 * view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stopIndicator();
		super.onDetachedFromWindow();
	}
	
}
