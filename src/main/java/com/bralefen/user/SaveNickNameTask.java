package com.bralefen.user;

import android.app.Activity;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.ModifyUserListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;

/**
 * Saves a new nickname: posts it to Login/UPDATE_PROFILES (profiles={"nickname": ...}); the answer
 * goes to ModifyUserListener, which stores the new nickname and posts UserBean(6), and an accepted
 * one closes the editing screen with RESULT_OK (the "my info" page's request 1004 shows the new name).
 * A refusal shows the server's message and keeps the screen open.
 */
public class SaveNickNameTask {

	private final WeakReference<Activity> activity;

	public SaveNickNameTask(Activity activity) {
		this.activity = new WeakReference<>(activity);
	}

	public void execute(final String nickName) {
		final String profiles = new org.json.JSONObject(java.util.Collections.singletonMap("nickname", nickName)).toString();
		final ModifyUserListener answer = new ModifyUserListener(profiles);
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.Login.UPDATE_PROFILES,
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean bean) {
						answer.onAsyncResponse(bean);
					}

					@Override
					public void onResponse(BaseBean bean) {
						Activity a = activity.get();
						if (a != null && !a.isFinishing()) {
							a.setResult(Activity.RESULT_OK);
							a.finish();
						}
					}

					@Override
					public void onFailure(HttpError e, int errno, String msg, BaseBean bean) {
						answer.onFailure(e, errno, msg == null ? "" : msg, bean);
						Activity a = activity.get();
						if (a != null && !a.isFinishing()) ToastUtils.showToast(a.getApplicationContext(), msg == null ? "" : msg);
					}
				});
		request.setModelClass(BaseBean.class);
		request.addPostParameter("profiles", profiles);
		HttpClient.executeAsync(request);
	}
}
