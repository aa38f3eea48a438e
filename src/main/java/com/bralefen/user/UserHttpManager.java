package com.bralefen.user;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user requests of the profile screens and the live rooms: the signed-in user's own profile
 * (Login/GET_USER_INFO, kept in the account's preferences when it comes), another user's profile
 * (Login/USER_INFO, uid posted), a room's audience (LIVE/AUDIENCES), feed relate actions, the live
 * reminder switch, and reports of web addresses the app could not open (DEVICE/REPORT_URL).
 */
public class UserHttpManager {

	private static final UserHttpManager INSTANCE = new UserHttpManager();

	public static UserHttpManager getInstance() {
		return INSTANCE;
	}

	private static <T> void send(ModelRequest<T> request, Class<?> model) {
		request.setModelClass(model);
		HttpClient.executeAsync(request);
	}

	/** Keeps the signed-in user's profile in the account's preferences. */
	public static void saveAuthorInfo(AuchorMeBean bean) {
		if (bean == null) return;
		if (!TextUtils.isEmpty(bean.nickname)) UserUtils.setNickname(bean.nickname);
		if (!TextUtils.isEmpty(bean.avatar)) UserUtils.setAvatar(bean.avatar);
		if (bean.signature != null) UserUtils.setSignature(bean.signature);
		if (!TextUtils.isEmpty(bean.gender)) UserUtils.setGender(bean.gender);
		if (!TextUtils.isEmpty(bean.birthday)) UserUtils.setBirthday(bean.birthday);
		if (!TextUtils.isEmpty(bean.location)) UserUtils.setLocation(bean.location);
		if (bean.level > 0) UserUtils.setUserLevel(bean.level);
	}

	public static void handleMyInfo(AuchorMeBean bean) {
		saveAuthorInfo(bean);
	}

	/** Asks for the signed-in user's profile; it is kept before the listener hears of it. */
	public void requestMyInfo(final ModelRequestListener<AuchorMeBean> listener) {
		send(myInfoRequest(listener), AuchorMeBean.class);
	}

	private static ModelRequest<AuchorMeBean> myInfoRequest(final ModelRequestListener<AuchorMeBean> listener) {
		ModelRequest<AuchorMeBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.Login.GET_USER_INFO,
				new ModelRequestListener<AuchorMeBean>() {
					@Override
					public void onAsyncResponse(AuchorMeBean bean) {
						saveAuthorInfo(bean);
						if (listener != null) listener.onAsyncResponse(bean);
					}

					@Override
					public void onFailure(HttpError e, int errno, String msg, AuchorMeBean bean) {
						if (listener != null) listener.onFailure(e, errno, msg, bean);
					}

					@Override
					public void onResponse(AuchorMeBean bean) {
						if (listener != null) listener.onResponse(bean);
					}
				});
		return request;
	}

	public void requestUserInfo(ModelRequestListener<AuchorMeBean> listener) {
		requestMyInfo(listener);
	}

	public void requestAuthorMe(ModelRequestListener<AuchorMeBean> listener) {
		requestMyInfo(listener);
	}

	public void requestAuchorMe(ModelRequestListener<AuchorMeBean> listener) {
		requestMyInfo(listener);
	}

	public void requestAnchorMe(ModelRequestListener<AuchorMeBean> listener) {
		requestMyInfo(listener);
	}

	/** Another user's profile; isAnchorView asks for the fields an anchor's card shows. */
	public void getUserInfo(String uid, boolean isAnchorView, ModelRequestListener<AuchorBean> listener) {
		ModelRequest<AuchorBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.Login.USER_INFO, listener);
		request.addPostParameter("uid", uid);
		request.addPostParameter("anchor_view", isAnchorView ? "1" : "0");
		send(request, AuchorBean.class);
	}

	/** The audience of a live room; noCache asks the server for a fresh list. */
	public void requestAudiences(String liveId, boolean noCache, ModelRequestListener<BaseBean> listener) {
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_GET, HttpConstant.LIVE.AUDIENCES, listener);
		request.addGetParameter("liveid", liveId);
		if (noCache) request.addGetParameter("nocache", "1");
		request.setShouldCache(!noCache);
		send(request, BaseBean.class);
	}

	/** The room audience answer (bean.data) of live room liveId as its 1401 message. */
	public static ChatAudiences toChatAudiences(BaseBean bean, String liveId) throws JSONException {
		ChatAudiences audiences = new ChatAudiences();
		audiences.roomId = liveId;
		if (bean == null || TextUtils.isEmpty(bean.data)) return audiences;
		audiences.parseExtends(ChatAudiences.TYPE, new JSONObject(bean.data));
		return audiences;
	}

	/**
	 * Checks the signed-in user's state again (after a charge, or when a gift panel shows): the
	 * profile is asked for anew (noCache: not from the request cache), kept, then handed on.
	 */
	public void checkUser(ModelRequestListener<AuchorMeBean> listener, boolean noCache) {
		ModelRequest<AuchorMeBean> request = myInfoRequest(listener);
		request.setShouldCache(!noCache);
		send(request, AuchorMeBean.class);
	}

	private void relate(String url, String relateId, String from) {
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, url, null);
		request.addPostParameter("relateid", relateId);
		if (!TextUtils.isEmpty(from)) request.addPostParameter("from", from);
		send(request, BaseBean.class);
	}

	/** Acts on a feed (relateId) from the screen named by from; the answer is not needed. */
	public void sendRelateAction(String relateId, String from) {
		relate(HttpConstant.FEED.RELATE_ACTION, relateId, from);
	}

	public void cancelRelateAction(String relateId, String from) {
		relate(HttpConstant.FEED.RELATE_CANCEL, relateId, from);
	}

	/** Turns the reminder for uid's lives on ("Y") or off ("N"). */
	public void updateLiveRemind(String uid, String remind, ModelRequestListener<BaseBean> listener) {
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.SubscribePush.LIVE_REMIND, listener);
		request.addPostParameter("uid", uid);
		request.addPostParameter("remind", remind);
		send(request, BaseBean.class);
	}

	private static void report(String type, String pageUrl, String url) {
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.DEVICE.REPORT_URL, null);
		request.addPostParameter("type", type);
		request.addPostParameter("page", pageUrl);
		request.addPostParameter("url", url);
		send(request, BaseBean.class);
	}

	/** A page (pageUrl) led to an address of a scheme the app does not know. */
	public static void reportUnknownUrl(String pageUrl, String url) {
		report("unknown_scheme", pageUrl, url);
	}

	/** A page could not be loaded because its address was empty or wrong. */
	public static void reportUrlError(String pageUrl, String url) {
		report("load_error", pageUrl, url);
	}
}
