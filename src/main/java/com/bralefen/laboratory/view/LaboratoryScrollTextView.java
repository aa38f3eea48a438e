/*
 * Rotates bulletin text one line at a time inside a TextSwitcher, advancing every five seconds
 * while the view is attached to a window. setTexts stores the source strings, and wrapAllTexts
 * splits each one into lines that fit the current view width. A layout listener re-wraps whenever
 * the width or height changes. showNextLine shows the lines in a cycle and posts a delayed
 * MSG_SHOW_NEXT; handling that message calls showNextLine again, so a single pending message
 * drives the loop until detach removes it.
 */
package com.bralefen.laboratory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

//公告轮播显示

public class LaboratoryScrollTextView extends TextSwitcher implements WeakHandler.IHandler {
	private static final int MSG_SHOW_NEXT = 1000;

	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

	// TextSwitcher对应的视图宽度
	private int viewWidth = 0;
	// TextSwitcher对应的视图高度
	private int viewHeight = 0;
	/**
	 * Text size in pixels, used by both the TextView factory and the measuring Paint, so a wrapped
	 * line is measured at the size it is shown.
	 */
	private int textSize = DisplayUtils.dip2px(12.0f);

	private List<String> texts = new ArrayList<String>();
	/**
	 * Holds the wrapped output of texts and is rebuilt by wrapAllTexts; currentIndex points into
	 * this list.
	 */
	private List<String> lines = new ArrayList<String>();

	// 当前显示的行索引
	private int currentIndex = 0;

	/**
	 * showNextLine schedules the next step only while this is true, so a detached view never
	 * queues messages.
	 */
	private boolean attached = false;


	/**
	 * Greedy wrap by measurement: characters are added one at a time, and when the line grows
	 * wider than viewWidth the last one is taken back, the line is saved, and a new line starts
	 * with that character. With each character 10px wide and viewWidth 25, "abcd" gives "ab" then
	 * "cd". Returns null for empty text, or while the view is narrower than two text sizes, which
	 * includes a width of 0 before the first layout.
	 */
	private List<String> wrapText(String text, Paint paint) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		if (viewWidth < textSize * 2) {
			return null;
		}
		int length = text.length();
		char[] chars = text.toCharArray();
		List<String> ret = new ArrayList<String>();
		StringBuffer line = new StringBuffer("");
		for (int i = 0; i < length; i++) {
			line.append(chars[i]);
			float w = paint.measureText(line.toString());
			if (w > viewWidth) {
				line.deleteCharAt(line.length() - 1);
				ret.add(line.toString());
				line = new StringBuffer(String.valueOf(chars[i]));
			}
		}
		if (line.length() > 0) {
			ret.add(line.toString());
		}
		return ret;
	}

	public LaboratoryScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		// 配置文本切换动画
		setInAnimation(AnimationUtils.loadAnimation(context, R.anim.A));
		setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.B));

		// 配置TextSwitcher内的TextView
		ViewFactory factory = new ViewFactory() {

			@Override
			public View makeView() {
				TextView ret = new TextView(context);
				ret.setSingleLine();
				ret.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				ret.setTextColor(Color.parseColor("#ffffff"));
				ret.setEllipsize(TextUtils.TruncateAt.END);
				ret.setSingleLine();
				ret.setGravity(Gravity.LEFT);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				ret.setLayoutParams(params);
				ret.setPadding(0, 0, 0, 0);
				return ret;
			}
		};

		setFactory(factory);

		// Global layout fires on many passes; comparing against the stored size re-wraps only when
		// the size really changes, and then shows a line from the new list at once.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (LaboratoryScrollTextView.this.getWidth() != viewWidth
								|| LaboratoryScrollTextView.this.getHeight() != viewHeight) {
							viewWidth = LaboratoryScrollTextView.this.getWidth();
							viewHeight = LaboratoryScrollTextView.this.getHeight();
							wrapAllTexts();
							showNextLine();
						}
					}
				});
	}

	private void wrapAllTexts() {
		lines.clear();
		// Measuring uses a fresh Paint with only the text size set; any text that wraps to null
		// adds no lines.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		for (int i = 0; i < texts.size(); i++) {
			List<String> temp = wrapText(texts.get(i), paint);
			if (temp != null) {
				lines.addAll(temp);
			}
		}
	}

	/**
	 * 显示每行内容
	 */
	private void showNextLine() {
		if (lines.size() <= 0) {
			return;
		}
		String text = lines.get(currentIndex % lines.size());
		setText(text);
		currentIndex++;
		if (currentIndex >= lines.size()) {
			currentIndex = 0;
		}

		if (attached) {
			// Removing first keeps at most one MSG_SHOW_NEXT pending, so calls from setTexts,
			// layout and attach don't stack extra timers.
			handler.removeMessages(MSG_SHOW_NEXT);
			handler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, 5 * 1000);
		}
	}

	// 取消调度，阻止轮播
	private void cancelScheduled() {
		handler.removeMessages(MSG_SHOW_NEXT);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_NEXT:
			showNextLine();
			break;
		default:
			break;
		}
	}

	public void setTexts(List<String> texts) {
		this.texts.clear();
		// A null list empties lines, so the next pending step finds nothing to show and the
		// rotation stops.
		if (texts == null) {
			lines.clear();
			return;
		}
		this.texts.addAll(texts);
		wrapAllTexts();

		// A new list restarts at its first line; before the first layout, lines stays empty until
		// the layout listener fills it.
		currentIndex = 0;

		showNextLine();
	}

	@Override
	protected void onAttachedToWindow() {
		// attached must be set before showNextLine so that this call schedules the timer.
		attached = true;
		super.onAttachedToWindow();
		showNextLine();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
		// Detaching drops the pending step; on the next attach, rotation resumes from
		// currentIndex.
		cancelScheduled();
	}
}
