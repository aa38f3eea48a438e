package com.bralefen.user;

import android.app.Activity;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;

/**
 * Saves a new signature: posts it to Login/UPDATE_PROFILES (profiles={"signature": ...}); when the server accepts
 * it, the user's stored signature (UserUtils.getSignature, not the session's sign) becomes the new one and the
 * screen answers RESULT_OK (the "my info" page's request 1005 shows it). A refusal shows the server's message.
 */
public class SaveSignatureTask {

	private final WeakReference<Activity> activity;

	public SaveSignatureTask(Activity activity) {
		this.activity = new WeakReference<>(activity);
	}

	public void execute(final String signature) {
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.Login.UPDATE_PROFILES,
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean bean) {
						UserUtils.setSignature(signature);
					}

					@Override
					public void onResponse(BaseBean bean) {
						Activity a = activity.get();
						if (a != null && !a.isFinishing()) a.setResult(Activity.RESULT_OK);
					}

					@Override
					public void onFailure(HttpError e, int errno, String msg, BaseBean bean) {
						Activity a = activity.get();
						if (a != null && !a.isFinishing()) ToastUtils.showToast(a.getApplicationContext(), msg == null ? "" : msg);
					}
				});
		request.setModelClass(BaseBean.class);
		request.addPostParameter("profiles", new org.json.JSONObject(java.util.Collections.singletonMap("signature", signature)).toString());
		HttpClient.executeAsync(request);
	}
}
