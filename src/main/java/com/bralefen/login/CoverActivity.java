/*
 * Splash screen that shows a stretched cover image and routes the user after 2 seconds. With a
 * stored token, it starts a BindChecker check through CoverLoginCallback and posts itself on the
 * handler, so run() later sends MSG_SPLASH_TIMEOUT as a timeout. Without a token, it sends
 * MSG_NOT_LOGGED_IN after the same delay. navigateNext either opens MobileLoginActivity for the
 * nickname step and waits for its result, or opens MainActivity and finishes. leftCover records
 * that the cover is gone, so a late run() sends nothing.
 */
package com.bralefen.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.c.a;
import com.bralefen.ActivityBase;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.bind.BindChecker;
import com.bralefen.main.MainActivity;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LogUtils;

public class CoverActivity extends ActivityBase implements Runnable {
	/**
	 * Request code for the nickname step; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int REQUEST_MODIFY_NICK = 404;

	private final long splashDelay = 2000;
	/**
	 * Message codes sent to handler.
	 */
	private final int MSG_NOT_LOGGED_IN = 1001;
	private final int MSG_LOGIN_DONE = 1002;
	private final int MSG_LOGIN_FAILED = 1003;
	private final int MSG_SPLASH_TIMEOUT = 1004;
	boolean finishedFlag = false;
	
	/**
	 * Set only in the stored-token branch, just before the timeout is posted.
	 */
	long startTime = 0;
	Handler handler = new CoverHandler(this);
	
	private String keyData;
	/**
	 * Set when MainActivity is opened or the activity is destroyed; run() checks it.
	 */
	boolean leftCover = false;

	/**
	 * true opens MobileLoginActivity with extra modifynick=modifynick, which makes it show
	 * ModifyNickFragment. false opens MainActivity and finishes, forwarding keydata only when it
	 * is longer than one character: "ab" is forwarded, but "a" and "" are not.
	 */
	final void navigateNext(boolean b) {
		if (b) {
			Intent intent = new Intent(this, MobileLoginActivity.class);
			intent.putExtra("modifynick", "modifynick");
			this.startActivityForResult(intent, REQUEST_MODIFY_NICK);
		} else {
			this.leftCover = true;
			Intent mainIntent = new Intent(CoverActivity.this, MainActivity.class);
			if(keyData != null && keyData.length() > 1){
				mainIntent.putExtra("keydata",keyData);
			}
			CoverActivity.this.startActivity(mainIntent);
			CoverActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_MODIFY_NICK) return;
		// Only a successful login goes on to MainActivity; a closed or normal result leaves the
		// cover showing.
		if (resultCode == MobileLoginActivity.RESULT_LOGIN_SUCCESS) {
			this.navigateNext(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.timeStart("onCreate");

		ImageView view = new ImageView(this);
		// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap(BitmapUtils.decodeStream(getResources().openRawResource(R.drawable.cover)));
		setContentView(view);

		AccountManager accountManager = new AccountManager(this);
		if (accountManager.getUserId() != null) {
			a.a(MyApplication.getInstance(), accountManager.getUserId());
		}
		keyData = getIntent().getStringExtra("keydata");
		// the server's cloud-control settings (the task page's tabs, ...) are loaded while the splash shows
		com.bralefen.cloudcontrol.CloudControlLoader.load();
		
		// with a stored token, check the account and fall back to run() after the delay
		if (!TextUtils.isEmpty(accountManager.getToken())) {
			startTime = System.currentTimeMillis();
			// The timeout is posted before the check starts, so run() fires after 2000 ms even if
			// the check answers late.
			handler.postDelayed(this, splashDelay);
			
			new BindChecker(this).check(new CoverLoginCallback(this));
		} else {
			handler.sendEmptyMessageDelayed(MSG_NOT_LOGGED_IN, splashDelay);
		}
		
		LogUtils.d("test1", "onCreate cost : " + LogUtils.timeCost("onCreate"));
	}

	@Override
	protected void onDestroy() {
		// A run() still queued on the handler after destruction finds this flag set and sends no
		// message.
		this.leftCover = true;
		super.onDestroy();
	}

	@Override
	public void run() {
		if (!this.leftCover) {
			handler.sendEmptyMessage(MSG_SPLASH_TIMEOUT);
		}
	}
	
}
