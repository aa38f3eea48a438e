/*
 * Controls when a BarSecretCreateView found inside the given layout fetches and hides, using
 * messages on a WeakHandler. scheduleRequest posts a delayed fetch, and once a question is shown
 * the listener posts a delayed hide. cancel drops both pending messages.
 */
package com.bralefen.bar.widget.secret;

import android.os.Message;
import android.support.constraint.ConstraintLayout;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.view.BarSecretCreateView;
import com.bralefen.base.WeakHandler;

public class BarSecretGroup implements WeakHandler.IHandler
{
	private ConstraintLayout layout;
	private BarSecretCreateView createView;

	private WeakHandler handler = new WeakHandler(this);

	private static final int MSG_REQUEST = 0x1001;
	private static final int MSG_HIDE = 0x2001;

	public BarSecretGroup(ConstraintLayout layout)
	{
		this.layout = layout;
		createView = (BarSecretCreateView) layout.findViewById(R.id.bar_secret_create_view);
	}

	public void scheduleRequest(int delay){
		// Clearing both messages and hiding first means repeated calls restart the delay instead
		// of stacking up requests.
		handler.removeMessages(MSG_REQUEST);
		handler.removeMessages(MSG_HIDE);
		createView.setSecretCreateVisibility(false);
		handler.sendEmptyMessageDelayed(MSG_REQUEST, delay);
	}

	public void scheduleHide(int delay) {
		handler.sendEmptyMessageDelayed(MSG_HIDE, delay);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_REQUEST:
			// When shouldSkipSecret returns true, this message makes no request.
			if (BarStateManager.getInstance().shouldSkipSecret())
				return ;
			createView.requestSecret(showListener);
			break;
		case MSG_HIDE:
			createView.setSecretCreateVisibility(false);
			break;
		default:
			break;
		}
	}

	public void cancel()
	{
		handler.removeMessages(MSG_REQUEST);
		handler.removeMessages(MSG_HIDE);
		// A request already in flight keeps the listener it was given. Requests made after this
		// pass null, so no auto-hide is scheduled for them.
		showListener = null;
	}

	private BarSecretCreateView.BarSecretCreateShowListener showListener = new BarSecretCreateView.BarSecretCreateShowListener() {

		@Override
		public void onSecretShown(boolean given) {
			if (given) {
				// Passes 10*1000 = 10000 as the delay, in the same unit scheduleRequest uses.
				scheduleHide(10*1000);
			}
		}
	};
}
