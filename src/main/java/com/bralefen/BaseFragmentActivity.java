/*
 * Fragment-capable base activity that debounces presses in dispatchTouchEvent by rewriting any
 * press within 200 ms of the previously accepted one as ACTION_CANCEL. The filter shares
 * lastTouchTime across calls and is bypassed while setTouchBlocked(true) holds; back also cancels
 * the current toast before finishing.
 */
package com.bralefen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.bralefen.utils.ToastUtils;

public class BaseFragmentActivity extends FragmentActivity {

	private boolean touchBlocked = false;

	public void setTouchBlocked(boolean blocked) {
		touchBlocked = blocked;
	}

	/**
	 * Only accepted presses update this, so a burst of fast taps is measured from the first one,
	 * not from each other.
	 */
	private long lastTouchTime;

	public BaseFragmentActivity() {

	}

	public boolean dispatchTouchEvent(MotionEvent touchEvent) {

		boolean result;
		try {
			if (touchBlocked) {
				result = super.dispatchTouchEvent(touchEvent);
				return result;
			}

			if (touchEvent.getAction() == MotionEvent.ACTION_DOWN || touchEvent.getAction() == MotionEvent.ACTION_POINTER_UP
					|| touchEvent.getAction() == MotionEvent.ACTION_POINTER_2_DOWN
					|| touchEvent.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
				// 与上一次间隔不超过200ms的事件改为取消
				long newTouchTime = System.currentTimeMillis();
				// If the new time is not later, the clock moved back and the base is simply reset.
				if (newTouchTime > lastTouchTime) {
					if (newTouchTime - lastTouchTime > 200) {
						lastTouchTime = newTouchTime;
					} else {
						touchEvent.setAction(MotionEvent.ACTION_CANCEL);
					}
				} else {
					lastTouchTime = newTouchTime;
				}
				return super.dispatchTouchEvent(touchEvent);
			} else {
				result = super.dispatchTouchEvent(touchEvent);
				return result;
			}
		} catch (Exception ex) {
			// A thrown exception is printed and the event counts as consumed.
			ex.printStackTrace();
			result = true;
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The toast is cancelled after the default back handling, and finish is then called
		// explicitly.
		super.onBackPressed();
		ToastUtils.cancelToast();
		finish();
	}

}
