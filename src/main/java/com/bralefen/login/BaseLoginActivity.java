/*
 * Shared base for the login screens: onCreate builds the Weibo SSO handler and the WeChat API
 * client, and loginWeibo and loginWeixin start third-party authorization through them. Because
 * both methods use those clients, they must only be called after onCreate has run. Weibo results
 * come back through onActivityResult, which forwards them to the SSO handler. A non-cancelable
 * loading dialog covers the wait, and submitLogin passes phone, code and sign to a BindChecker as
 * a LoginRequest.
 */
package com.bralefen.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.c.a;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.login.request.LoginRequest;
import com.bralefen.main.home.listener.LoginListener;
import com.bralefen.main.home.util.ProgressDialogFragment;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ConfirmDialog;
import com.bralefen.wxapi.auth.WeixinAuth;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BaseLoginActivity extends FragmentActivity {

	/**
	 * Only one dialog is tracked at a time: showLoading dismisses the previous one before
	 * replacing it, so repeated calls do not stack dialogs.
	 */
	ConfirmDialog loadingDialog;
	private ProgressDialogFragment progressFragment;

	protected AuthInfo weiboAuthInfo = null;
	protected SsoHandler weiboSsoHandler = null;
	protected IWXAPI wxApi = null;

	/**
	 * id is a string resource for the dialog's text view. The dialog ignores back and outside
	 * touches, so every call needs a matching dismissLoading.
	 */
	public void showLoading(int id) {
		this.dismissLoading();
		this.loadingDialog = new ConfirmDialog(
				this, R.style.CustomDialog, R.layout.progress_view);
		this.loadingDialog.show();
		TextView text = (TextView) this.loadingDialog.findViewById(R.id.dlg_text_info);
		this.loadingDialog.setCancelable(false);
		this.loadingDialog.setCanceledOnTouchOutside(false);
		text.setText(id);
	}
	
	/**
	 * Closes the owner's loading dialog when run; it is posted to a Handler to hide the dialog
	 * after a delay.
	 */
	public class DelayedDismissTask implements Runnable{
		
		BaseLoginActivity owner;
		
		public DelayedDismissTask(BaseLoginActivity activity) {
			this.owner = activity;
		}

		@Override
		public void run() {
			this.owner.dismissLoading();
		}
		
	}
	
	/**
	 * Without WeChat installed, only a toast is shown. Otherwise an auth request with scope
	 * snsapi_userinfo is sent.
	 */
	protected void loginWeixin(LoginListener listener) {
		if(wxApi.isWXAppInstalled()){
			showLoading(R.string.text_loading_later);
			com.tencent.mm.sdk.modelmsg.SendAuth.Req req = new com.tencent.mm.sdk.modelmsg.SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// the listener is picked up when WeChat returns the auth result
			if (wxApi.sendReq(req)) {
				// The listener is stored only when sendReq succeeds, so a failed send leaves any
				// earlier WeixinAuth.listener in place.
				WeixinAuth.listener = listener;
			}
			
			// The dialog is closed 500 ms later whether or not the request was sent, because the
			// result arrives later outside this method.
			new Handler().postDelayed(new DelayedDismissTask(this), 500);
			
			a.e(MyApplication.getInstance(), "login_click_weixin");
		}else{
			ToastUtils.showToast(this, R.string.TKN_text_findfriend_install_weichat);
		}
	}

	/**
	 * The loading dialog shown here is not dismissed anywhere in this method.
	 */
	protected void loginWeibo(WeiboAuthListener listener) {
		showLoading(R.string.text_loading_later);
		this.weiboSsoHandler.authorize(listener);
		a.e(MyApplication.getInstance(), "login_click_weibo");
	}

	public void submitLogin(String phone, String code, String sign) {
		new BindChecker(this).check(new LoginRequest(phone, code, sign));
	}

	public void dismissLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.weiboAuthInfo = new AuthInfo(
				this,
				"YOUR_WEIBO_APP_KEY",
				"http://www.liveapp.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		this.weiboSsoHandler = new SsoHandler(this, this.weiboAuthInfo);

		// The same app id goes to createWXAPI and registerApp; false turns off the SDK's signature
		// check.
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every activity result is forwarded, which lets the SSO handler complete an authorization
		// that loginWeibo started.
		if (this.weiboSsoHandler != null) {
			this.weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
}
