/*
 * Draws an experience bar as two image views: progressImage, whose width shows the fraction of the
 * current level already earned, and tipImage, a preview segment placed just past the bar's right
 * end for exp about to be added. Gift data enters through handleGift, which computes the gained
 * exp and writes it to the user store. It then either animates the bar to the new fraction or, on
 * a level change, runs a fill-then-restart sequence. Bar width changes go through
 * scheduleProgress, which defers through the main-thread handler while the level-up sequence runs;
 * cancelAnimations stops everything and resets the bar.
 */
package com.bralefen.imgift.manager.exp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtilsLite;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpIndicator extends FrameLayout implements WeakHandler.IHandler {
	
	private ImageView tipImage; // 提示
	private ImageView progressImage;
	
	/**
	 * Main-looper handler that carries the deferred refresh posted by scheduleProgress under code
	 * 166; handleMessage receives it.
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
	private ExpListener listener;
	private ValueAnimator tipAnimator;
	private ValueAnimator widthAnimator;
	private AnimatorSet animatorSet;

	/**
	 * True from the start to the end of widthAnimator; showPendingExp reads it with isRunning to
	 * hide the tip instead of drawing over a moving bar.
	 */
	private boolean animating = false;

	/**
	 * onAnimationFinished fires at the end of a plain width animation and at the end of the
	 * level-up sequence.
	 */
	interface ExpListener {
		void onLevelUp(int level);
		void onAnimationFinished();
	}
	
	public ExpIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExpIndicator(@NonNull Context context,
						@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.layout_exp_indicator, this);

		progressImage = findViewById(R.id.exp_progress);
		tipImage = findViewById(R.id.exp_tip);
	}
	
	/**
	 * Shows the tip for exp not yet added, as a fraction of the current level span. Example: min
	 * 100, max 300, stored exp 250 and exp 80 give 330 > 300, so the tip is capped at (300 - 250)
	 * / 200 = 0.25 of the parent width instead of 80 / 200.
	 */
	public void showPendingExp(long exp) {
		if (widthAnimator != null && widthAnimator.isRunning()) {
			if (animating) {
				tipImage.setVisibility(INVISIBLE);
				return;
			}
		}

		tipImage.setVisibility(VISIBLE);
		// Parent width is the same base that scheduleProgress uses, so the tip and the bar share
		// one scale; before layout it is 0.
		int width = ((View) getParent()).getMeasuredWidth();

		try {
			long min = ExpFacade.getInstance().getLevelMinExp();
			long obtainedExp = UserUtilsLite.getUserExp();
			long max = ExpFacade.getInstance().getLevelMaxExp();

			if (obtainedExp + exp > ExpFacade.getInstance().getLevelMaxExp()) {
				animateTip(width, (max - obtainedExp) * 1.0f / (max - min));
			} else {
				animateTip(width, exp * 1.0f / (max - min));
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Grows tipImage from 0 to the target over 500 ms, keeping its x at the bar's right end minus
	 * overlapOffset so the two overlap by 10 dp; p at or above 1 is clamped to the full width.
	 */
	private void animateTip(int width, float p) {
		if (tipAnimator != null && tipAnimator.isRunning()) {
			tipAnimator.cancel();
		}

		tipImage.clearAnimation();

		final int overlapOffset = DisplayUtils.dip2px(10.0f);
		if (p >= 1) {
			p = width;
		} else {
			p = width * p;
		}

		// The overlap is added back so the part showing past the bar still matches p; width 400
		// and p 0.25 give 100 + overlapOffset.
		final int finalWidth = (int) p + overlapOffset;
		tipAnimator = ValueAnimator.ofInt(0, finalWidth);

		tipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = layoutParamsOf(tipImage);

				if (params == null) {
					return;
				}

				params.width = (int) animation.getAnimatedValue();

				tipImage.setX(progressImage.getX() + progressImage.getMeasuredWidth() - overlapOffset);
				tipImage.setLayoutParams(params);
			}
		});

		// Reapplies the final size and position on end, which also runs when the animator is
		// cancelled partway.
		tipAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ViewGroup.LayoutParams params = layoutParamsOf(tipImage);

				if (params == null) {
					return;
				}

				params.width = finalWidth;
				tipImage.setX(progressImage.getX() + progressImage.getMeasuredWidth() - overlapOffset);
				tipImage.setLayoutParams(params);
			}
		});

		tipAnimator.setDuration(500);

		tipAnimator.start();
	}

	void hideTip() {
		if (tipImage == null) {
			return;
		}

		tipImage.setVisibility(INVISIBLE);
	}
	
	/**
	 * Recomputes the fraction from stored exp; if the facade throws, the bar animates toward 0
	 * width.
	 */
	public void updateProgress() {
		float p = 0;

		try {
			p = getProgress();
		} catch (Exception e) {
			LogManager.getInstance().d(e.getMessage());
		}

        tipImage.setVisibility(INVISIBLE);
		scheduleProgress(p, progressImage);
	}

	/**
	 * Gain is the gift's exp text, or the funny-repeat value when repeatNum exceeds 1 and that
	 * value is positive, times the keepRepeat number, times quanmaiSize (at least 1), times the
	 * customRepeat number when non-zero. Example: descexp "5", keepRepeat 3, quanmaiSize 0,
	 * customRepeat 2 give 5 * 3 * 1 * 2 = 30.
	 */
	public void handleGift(GiftModel gift, JSONObject e) {
		tipImage.setVisibility(INVISIBLE);

		JSONObject customRepeat = e.optJSONObject("customRepeat");
		JSONObject keepRepeat = e.optJSONObject("keepRepeat");
		int repeatNumber = 1;

		if (keepRepeat != null) {
			// A keepRepeat object without number yields 0 here, making the whole gain 0.
			repeatNumber = keepRepeat.optInt("number");
		}

		String descexp = gift.property.descexp;

		if (gift.isFunnyRepeatGift() && e.optInt("repeatNum") > 1) {
			long funnyDescexp = gift.property.funny_repeat_descexp;

			if (funnyDescexp > 0) {
				descexp = String.valueOf(funnyDescexp);
			}
		}

		if (TextUtils.isEmpty(descexp)) {
			return;
		}
		
		try {
			int quanmaiCount = gift.quanmaiSize < 1 ? 1 : gift.quanmaiSize;
			// Non-numeric descexp throws here and is only logged, so nothing is stored or
			// animated.
			int exp = Integer.parseInt(descexp) * repeatNumber * quanmaiCount;

			if (customRepeat != null) {
				long customRepeatNumber = customRepeat.optLong("number");

				if (customRepeatNumber != 0) {
					exp *= customRepeatNumber;
				}
			}

			addExperience(exp);
		} catch (Exception ex) {
			LogManager.getInstance().d(ex.getMessage());
		}
	}

	/**
	 * Writes the new total first, so getProgress and animateToFull read the updated exp. On a
	 * level change it stores the new level and tells the listener before the level-up sequence;
	 * otherwise the bar just moves to the new fraction.
	 */
	private void addExperience(int expImpactGift) throws JSONException {
		long obtainedExp = UserUtilsLite.getUserExp() + expImpactGift;
		int obtainedLevel = ExpFacade.getInstance().getLevelForExp(obtainedExp);

		UserUtils.setUserExp(obtainedExp);

		if (obtainedLevel != UserUtilsLite.getUserLevel()) {
			LogManager.getInstance().d(" perform success animate: "
					+ " local user level: " + UserUtilsLite.getUserLevel()
					+ " local user exp: " + UserUtilsLite.getUserExp()
					+ " added user exp: " + expImpactGift
					+ " up to level: " + obtainedLevel
					+ " obtained exp: " + obtainedExp);
			UserUtils.setUserLevel(obtainedLevel);

			if (listener != null) {
				listener.onLevelUp(obtainedLevel);
			}

			animateToFull();
		} else {
			updateProgress();
		}
	}
	
	/**
	 * Converts the fraction to pixels of the parent width, clamped at full. While the level-up set
	 * runs, the change is deferred 250 ms; removing the earlier message first keeps one pending
	 * retry, which re-reads stored exp through updateProgress.
	 */
	private void scheduleProgress(float p, View v) {
		float i = ((View) getParent()).getMeasuredWidth();

		if (p >= 1) {
			p = i;
		} else {
			p = i * p;
		}

		if (animatorSet != null && animatorSet.isRunning()) {
			handler.removeMessages(166);

			PendingAnimateEntry entry = new PendingAnimateEntry();
			entry.width = p;
			Message message = Message.obtain();

			message.what = 166;
			message.obj = entry;

			handler.sendMessageDelayed(message, 250);
		} else {
			animateWidth(v, (int) p);
		}
	}
	
	private void animateWidth(final View view, final int width) {
		// Cancel runs the old animator's end listener, which snaps to its old target, clears
		// animating and calls onAnimationFinished before this one starts.
		if (widthAnimator != null && widthAnimator.isRunning()) {
			widthAnimator.cancel();
		}

		progressImage.clearAnimation();

		widthAnimator = ValueAnimator.ofInt(progressImage.getMeasuredWidth(), width);

		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = layoutParamsOf(view);

				if (params == null) {
					return;
				}

				params.width = (int) animation.getAnimatedValue();
				view.setLayoutParams(params);
			}
		});

		widthAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Cleared before the null check so the flag does not stay set when layout params
				// are missing.
				animating = false;

				ViewGroup.LayoutParams params = layoutParamsOf(view);

				if (params == null) {
					return;
				}

				params.width = width;
				view.setLayoutParams(params);

				if (listener != null) {
					listener.onAnimationFinished();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				animating = true;
			}
		});

		widthAnimator.setDuration(500);
		widthAnimator.start();
	}
	
	@Nullable
	private ViewGroup.LayoutParams layoutParamsOf(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		if (params == null) {
			return null;
		}

		return params;
	}

	@Override
	public void handleMessage(Message message) {
		updateProgress();
	}
	
	private class PendingAnimateEntry {
		float width;
	}
	
	/**
	 * The bar first fills from its current width to this view's full width, then restarts from 0
	 * and grows to the new level's fraction; each step takes 500 ms, since the set's duration
	 * applies to every child. Example: a 400 px view at exp 150 in a 100 to 300 level ends at 0.25
	 * * 400 = 100 px.
	 */
	private void animateToFull() {
		tipImage.setVisibility(INVISIBLE);

		// Only one sequence may drive progressImage, so a running set is cancelled.
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.cancel();
		}

		animatorSet = new AnimatorSet();
		ValueAnimator widthAnim = ValueAnimator.ofInt(progressImage.getMeasuredWidth(), getMeasuredWidth());

		widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				ViewGroup.LayoutParams params = progressImage.getLayoutParams();

				if (params == null) {
					return;
				}
				// Hidden on every frame, because showPendingExp can make the tip visible while
				// this sequence runs.
				tipImage.setVisibility(INVISIBLE);
				params.width = (int) animation.getAnimatedValue();
				progressImage.setLayoutParams(params);
			}
		});

		float p = 0;

		try {
			// If the facade throws, the second step ends at 0 width.
			p = getProgress();
		} catch (Exception ignore) {
		}

		if (p >= 1) {
			p = getMeasuredWidth();
		} else {
			p = getMeasuredWidth() * p;
		}

		final int finalWidth = (int) p;
		ValueAnimator realWidthAnimator = ValueAnimator.ofInt(0, finalWidth);

		realWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = progressImage.getLayoutParams();

				if (params == null) {
					return;
				}
				tipImage.setVisibility(INVISIBLE);
				params.width = (int) animation.getAnimatedValue();
				progressImage.setLayoutParams(params);
			}
		});

		animatorSet.setTarget(progressImage);
		animatorSet.setDuration(500);
		animatorSet.playSequentially(widthAnim, realWidthAnimator);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				ViewGroup.LayoutParams params = progressImage.getLayoutParams();

				if (params == null) {
					return;
				}

				// Reapplied so a cancel partway through still leaves the bar at the new level's
				// fraction.
				params.width = finalWidth;
				progressImage.setLayoutParams(params);
				progressImage.clearAnimation();

				if (listener != null) {
					listener.onAnimationFinished();
				}
			}
		});

		animatorSet.start();
	}

	/**
	 * Fraction of the current level earned; exp 150, min 100, max 300 give (150 - 100) / 200 =
	 * 0.25. At max level it returns 1, so callers draw a full bar.
	 */
	private float getProgress() throws Exception {
		if (ExpFacade.getInstance().isMaxLevel()) {
			return 1;
		}

		long obtainedExp = UserUtilsLite.getUserExp(),
		 		min = ExpFacade.getInstance().getLevelMinExp(),
			    max = ExpFacade.getInstance().getLevelMaxExp();

		return (obtainedExp - min) * 1.0f / (max - min);
	}

	/**
	 * The reset and the message removal come after the cancels, because each cancel runs its end
	 * listener, which would otherwise write the old target width back.
	 */
	public void cancelAnimations() {
		if (tipAnimator != null) {
			tipAnimator.cancel();
		}

		if (widthAnimator != null) {
			widthAnimator.cancel();
		}

		if (animatorSet != null) {
			animatorSet.cancel();
		}

		ViewUtilsLite.setSize(progressImage, 0, DisplayUtils.dip2px(2.0f));
		handler.removeMessages(166);
	}

	void setListener(ExpListener listener) {
		this.listener = listener;
	}
}
