/*
 * Full-screen login by phone number and SMS code, with Weibo and WeChat buttons inherited from
 * BaseLoginActivity, that can also host the first-time nickname step. onCreate binds the views,
 * sends every click to onClick and attaches text watchers to the phone and code inputs. canLogin
 * and codeReady, set through setLoginEnabled and setCodeButtonEnabled, decide whether onClick acts
 * on the login and code buttons. Sending a code and logging in both go through BindChecker with a
 * callback holding this activity. The result returned to the caller is kept in resultCode and
 * applied by finishWithResult.
 */
package com.bralefen.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.c.a;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.user.ActivityUserAgreement;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ButtonWithFont;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;

import java.util.Timer;
import java.util.TimerTask;

public class MobileLoginActivity extends BaseLoginActivity implements View.OnClickListener {
	
	/**
	 * CoverActivity moves on to MainActivity only when it receives RESULT_LOGIN_SUCCESS.
	 */
	public static final int RESULT_LOGIN_SUCCESS = 1001;
	public static final int RESULT_NORMAL = 1002;
	public static final int RESULT_CLOSED = 1003;
	

	
	Handler handler = new Handler();
	int countdownSeconds = 60; // 倒计时
	boolean canLogin = false;
	boolean codeReady = false;
	/**
	 * Once codeSent is true, setCodeButtonEnabled(true) leaves codeReady false and keeps the grey
	 * style.
	 */
	boolean codeSent = false;
	
	String phone = "";
	String code = "";
	/**
	 * Stays RESULT_NORMAL unless close, back or finishWithSuccess changes it before
	 * finishWithResult.
	 */
	int resultCode = RESULT_NORMAL;
	String extra = "";
	String hint = "";
	
	/**
	 * Non-null only when the activity was opened with the modifynick extra; onBackPressed does
	 * nothing while it is set.
	 */
	ModifyNickFragment nickFragment;

	Button closeButton;
	Button weixinButton;
	Button weiboButton;
	EditTextWithFont mobileInput;
	EditTextWithFont codeInput;
	ButtonWithFont getCodeButton;
	TextViewWithFont agreementText;
	ButtonWithFont loginButton;
	RelativeLayout closeLayout;
	
	/**
	 * Returns null for a null view, null text or empty text, so callers only need to test for
	 * null, never for "".
	 */
	String readText(EditText editText) {
		if (editText != null) {
			Editable editable = editText.getText();
			if (editable != null && editable.length() > 0) {
				return editable.toString();
			}
		}
		
		return null;
	}
	
	/**
	 * If no app handles ACTION_VIEW, startActivity throws, and the catch shows a toast instead.
	 */
	private void openBrowser(String uri) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(uri);
			intent.setData(content_url);
			this.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showToast(this, "您没有安装浏览器");
		}
	}
	
	/**
	 * The flag and the background change together, so the red background shows exactly when
	 * onClick accepts a login tap.
	 */
	void setLoginEnabled(boolean enabled) {
		if (enabled) {
			this.canLogin = true;
			loginButton.setBackgroundResource(R.drawable.btn_bg_mobile_login_red);
		} else {
			this.canLogin = false;
			loginButton.setBackgroundResource(R.drawable.btn_bg_mobile_login);
		}
	}
	
	/**
	 * Enabling turns the button red and ready only before the first code request; after that it
	 * gets the same grey style as enabled=false.
	 */
	final void setCodeButtonEnabled(boolean enabled) {
		if (enabled) {
			if(!codeSent) {
				this.codeReady = true;
				getCodeButton.setTextColor(0xffb82c2c);
				getCodeButton.setBackgroundResource(R.drawable.btn_bg_mobile_getcode_red);
			}else{
				this.codeReady = false;
				getCodeButton.setTextColor(getResources().getColor(R.color.color_T3));
				getCodeButton.setBackgroundResource(R.drawable.btn_bg_mobile_getcode);
			}
		} else {
			this.codeReady = false;
			getCodeButton.setTextColor(getResources().getColor(R.color.color_T3));
			getCodeButton.setBackgroundResource(R.drawable.btn_bg_mobile_getcode);
		}
	}

	/**
	 * The keyboard is hidden before finish so it is not left over the screen this one returns to.
	 */
	final void finishWithResult() {
	    setResult(resultCode);
	    hideKeyboard();
		this.finish();
	}
	
	private void hideKeyboard() {
		// Uses mobileInput's window token, so it needs the views bound in onCreate.
		InputMethodManager imm = (InputMethodManager) mobileInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mobileInput.getWindowToken(),0);

	}
	
	Timer countdownTimer;
	TimerTask countdownTask;

	/**
	 * Only creates the timer and task; onClick schedules the task every 1000 ms, starting after
	 * 1000 ms.
	 */
	void startCountdown() {
		countdownTimer = new Timer();
		countdownTask = new CountdownTask(this);
	}

	/**
	 * The null checks let this run when no countdown was started or a second time; fields are
	 * cleared afterwards.
	 */
	void stopCountdown() {
		if (countdownTask != null) {
			countdownTask.cancel();
		}

		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		countdownTimer = null;
		countdownTask = null;
	}

	
	/**
	 * No-argument forms of the loading calls, using the default text.
	 */
	public void showLoading() {
		this.showLoading(R.string.text_loading_later);
	}
	
	public void hideLoading() {
		this.dismissLoading();
	}
	
	public void finishWithSuccess() {
		resultCode = RESULT_LOGIN_SUCCESS;
		finishWithResult();
	}
	
	/**
	 * While the nickname fragment is shown, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (this.nickFragment == null) {
			resultCode = RESULT_CLOSED;
			finishWithResult();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
		case R.id.rl_close:
			a.e(MyApplication.getInstance(), "login_fullscreen_close_click");
			resultCode = RESULT_CLOSED;
			finishWithResult();
			break;
		case R.id.btn_code:
			// The countdown starts and codeReady and codeSent change before the request goes out,
			// so a second tap is ignored while the request runs.
			if (codeReady) {
				startCountdown();
				countdownTimer.schedule(countdownTask, 1000, 1000);
				setCodeButtonEnabled(false);
				codeSent = true;
				a.e(MyApplication.getInstance(), "login_phone_authcode_click");
				
				new BindChecker(this).check(new SendCodeCallback(this));
				
			}
			break;
		case R.id.agreement2:
			Intent intent = new Intent(this, ActivityUserAgreement.class);
			this.startActivity(intent);
			break;
		case R.id.login:
			if (canLogin) {
				super.showLoading(R.string.text_loading_later);
				a.e(MyApplication.getInstance(), "login_phone_login_click");
				
				new BindChecker(this).check(new PhoneLoginCallback(this));
				
			}
			break;
		case R.id.btn_weibo: {
			
			this.loginWeibo(new WeiboLoginCallback(this));
			
			a.e(MyApplication.getInstance(), "login_fullscreen_weibo_click");
			break;
		}    
		case R.id.btn_weixin:
			
			this.loginWeixin(new WeixinLoginCallback(this));
			
			a.e(MyApplication.getInstance(), "login_fullscreen_weixin_click");
			
			break;
		default: 
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_mobile_login);

		closeButton =  (Button)this.findViewById(R.id.close);
		closeLayout = (RelativeLayout) this.findViewById(R.id.rl_close);
		mobileInput = (EditTextWithFont) this.findViewById(R.id.edit_mobile);
		codeInput = (EditTextWithFont) this.findViewById(R.id.edit_code);
		getCodeButton= (ButtonWithFont) this.findViewById(R.id.btn_code);
		agreementText = (TextViewWithFont) this.findViewById(R.id.agreement2);
		loginButton = (ButtonWithFont) this.findViewById(R.id.login);
		weiboButton = (Button) this.findViewById(R.id.btn_weibo);
		weixinButton = (Button) this.findViewById(R.id.btn_weixin);
		
		closeButton.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		
		mobileInput.addTextChangedListener(new MobileInputWatcher(this));
		codeInput.addTextChangedListener(new CodeInputWatcher(this));

		a.e(MyApplication.getInstance(), "login_fullscreen_succ");
		
		String modify = getIntent().getStringExtra("modifynick");
		// The match ignores case; commitAllowingStateLoss does not throw if state has already been
		// saved.
		if(!TextUtils.isEmpty(modify) && modify.equalsIgnoreCase("modifynick")) {
			nickFragment = ModifyNickFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.place_holder, nickFragment).commitAllowingStateLoss();
		} else {
			// Without the nickname step, focus is handled by a task run after 200 ms.
			handler.postDelayed(new DelayedFocusTask(this), 200);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer also stops its thread, so ticks do not continue after destroy.
		this.stopCountdown();
		hideKeyboard();
		super.onDestroy();
	}
}
