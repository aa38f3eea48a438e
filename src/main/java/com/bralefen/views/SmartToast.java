/*
 * A TextView used as an in-view toast. show displays a message and schedules hideRunnable after
 * its duration or, while another message is showing, queues it with its duration in messageQueue
 * and messageTimes. hide cancels the pending runnable and hides at once.
 */
package com.bralefen.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;

public class SmartToast extends TextView {
	LinkedList<String> messageQueue = new LinkedList<String>();
	HashMap<String, Long> messageTimes = new HashMap<String, Long>();
	AlphaAnimation fadeAnimation;
	String currentText = "";

	private android.os.Handler handler = new Handler();
	private Runnable hideRunnable = new HideRunnable(this);

	public SmartToast(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	private void initAnimation() {
		fadeAnimation = new AlphaAnimation(1f, 0f);
		fadeAnimation.setDuration(500);
		fadeAnimation.setAnimationListener(new FadeListener(this));
	}

	public void hide() {
		handler.removeCallbacks(hideRunnable);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows a message, or queues it while a different message is visible.
	 * 
	 * @param text
	 *            the message to be displayed
	 */
	public void show(String text, long duration) {

		if (text == null)
			text = "";

		// Showing the same text again while it is visible takes the else branch and restarts its
		// timer. A text that is already queued keeps its first duration.
		if (getVisibility() == View.VISIBLE && !text.equals(currentText)) {
			if (!messageQueue.contains(text)) {
				messageQueue.addFirst(text);
				messageTimes.put(text, duration);
			}
		} else {
			currentText = text;
			handler.removeCallbacks(hideRunnable);

			// The two Toast constants are mapped to 1500 and 3000 ms; any other value is used as
			// milliseconds.
			if (duration == Toast.LENGTH_SHORT) {
				duration = 1500;
			}

			if (duration == Toast.LENGTH_LONG) {
				duration = 3000;
			}

			setText(text);
			setVisibility(View.VISIBLE);
			handler.postDelayed(hideRunnable, duration);
		}
	}
}
