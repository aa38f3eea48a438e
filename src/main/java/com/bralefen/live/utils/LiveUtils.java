/*
 * Static helpers that send live-room requests through HttpClient.executeAsync: switching the push
 * mode of a live or a linked room, setting and fetching voice-room backgrounds, fetching related
 * feeds and reporting watch duration. Both mode requests post a JSON body, and for the "ar" mode
 * it carries the selected virtual role id under mode_setting.ar.role_id. loadLiveBackground builds
 * on requestBackgroundList and gives the caller only the first background of the first group, or
 * null when the server sends an empty list.
 */
package com.bralefen.live.utils;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsGroupBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class LiveUtils {

	private static final String TAG = LiveUtils.class.getSimpleName();

	static String getTag() {
		return TAG;
	}

	/**
	 * 变化直播模式
	 *
	 * @param mode 直播模式,如 ar
	 * @param liveId
	 */
	public static void changeLivePushMode(final String mode ,final String liveId){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("live_id",liveId);
			jsonObject.put("mode", mode);
			// Only "ar" adds extra settings; any other mode sends just live_id and mode.
			switch (mode) {
				case "ar":
					long id = VirtualLiveRoleManager.getSelectedRoleId();
					// A negative selected id leaves mode_setting out, whereas requestLinkRoomMode
					// sends 0 in that case.
					if (id >= 0) {
						JSONObject modeSettingObj = new JSONObject();
						modeSettingObj.put("role_id", id);
						JSONObject ArObj = new JSONObject();
						ArObj.put("ar", modeSettingObj);
						jsonObject.put("mode_setting", ArObj);
					}
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both callbacks are empty, so the outcome of the mode change is not reported to any
		// caller.
		HttpClient.executeAsync(new JsonPostRequest(HttpConstant.FEED.CHANGE_LIVE_MODE, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
			}

			@Override
			public void onFailure(HttpError httpError, int errno,
								  String error, JSONObject errorData) {
			}
		}, jsonObject.toString()));
	}

	public static void setVoiceLiveBackground(String liveId, String backgroundId, ModelRequestListener<BaseBean> listener) {

		// live_id and background_id are sent as query parameters, and the caller's listener
		// receives the result.
		ModelRequest request = new ModelRequest(0, HttpConstant.VoiceLive.SET_BACKGROUND, listener);
		request.addGetParameter("live_id",liveId);
		request.addGetParameter("background_id",backgroundId);
		HttpClient.executeAsync(request);
	}

	/**
	 * 根据feed id 请求配置的 相关feed信息
	 * @param feedId
	 */
	public static HttpTask requestRelatedFeed(String feedId, ModelRequestListener listener){
		// relateid is sent as a post parameter, and the HttpTask from executeAsync is handed back
		// to the caller.
		ModelRequest request = new ModelRequest(1, HttpConstant.FEED.RELATED_FEED, listener);
		request.addPostParameter("relateid",feedId);
		return HttpClient.executeAsync(request);
	}

	public static void requestLinkRoomMode(String tag,String linkId,String mode){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("link_room_id",linkId);
			jsonObject.put("mode", mode);
			if(TextUtils.equals(mode, "ar")){
				long id = VirtualLiveRoleManager.getSelectedRoleId();
				JSONObject modeSettingObj = new JSONObject();
				// For "ar", mode_setting is always added here, and a negative role id is sent as 0
				// (for example, -1 becomes 0).
				modeSettingObj.put("role_id", id<0?0:id);
				JSONObject ArObj = new JSONObject();
				ArObj.put("ar", modeSettingObj);
				jsonObject.put("mode_setting", ArObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonRequestListener requestListener = new JsonRequestListener(){
			@Override
			public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
				// Server error text is shown as a toast when present; an empty message shows
				// nothing.
				if(!TextUtils.isEmpty(s)){
					ToastUtils.showToast(AppEnvLite.getAppContext(),s);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				if(null!=jsonObject){
					// On success the optional data.tips string is toasted; a missing data object
					// or empty tips shows nothing.
					JSONObject object = jsonObject.optJSONObject("data");
					if(object==null){
						return;
					}
					String tips = object.optString("tips");
					if(!TextUtils.isEmpty(tips)){
						ToastUtils.showToast(AppEnvLite.getAppContext(),tips);
					}
				}
			}
		};
		HttpClient.executeAsync(new JsonPostRequest(HttpConstant.LIVE.LINK_ROOM_MODE,requestListener,jsonObject.toString()));
	}

	/**
	 * 背景图 listener
	 */
	public interface onBackGroundgetListener {
		/**
		 * Receives the first background of the first group, or null when the server's group list
		 * or background list is empty.
		 */
		void onBackgroundResult(PRoomBackgroundBean bean);
	}

	public static void loadLiveBackground(String sType, onBackGroundgetListener listener){
		requestBackgroundList(sType, new ModelRequestListener<PRoomBackgroundsBean>() {
			@Override
			public void onFailure(HttpError arg0, int arg1, String arg2, PRoomBackgroundsBean arg3) {
				// Any failure shows a fixed network-error toast and never calls the listener.
				ToastUtils.showToast(BaseApplication.getContext(),"网络错误,请重试");
			}

			@Override
			public void onResponse(PRoomBackgroundsBean arg0) {
				// A null response or null list returns without calling the listener, while an
				// empty list calls it with null. A null first group or a null background list also
				// returns without calling it.
				if(null==arg0||null==arg0.getList()){
					return ;
				}
				ArrayList<PRoomBackgroundsGroupBean> groups = arg0.getList();
                if(groups == null || groups.isEmpty()){
                	listener.onBackgroundResult(null);
                	return ;
				}
                PRoomBackgroundsGroupBean group = groups.get(0);
                if(null==group||null==group.getBackgrounds()){
                    return;
                }
                ArrayList<PRoomBackgroundBean> backgrounds = group.getBackgrounds();
                if(backgrounds==null||backgrounds.isEmpty()){
                	listener.onBackgroundResult(null);
                	return ;
				}
                listener.onBackgroundResult(backgrounds.get(0));
			}

			@Override
			public void onAsyncResponse(PRoomBackgroundsBean arg0) {

			}
		});
	}

	/**
	 * 请求背景图
	 * @param sType  直播间id
	 * @param listener 返回
	 */
	public static void requestBackgroundList(String sType, ModelRequestListener<PRoomBackgroundsBean> listener) {
		// The sType argument is sent as the live_id query parameter.
		ModelRequest<PRoomBackgroundsBean> request = new ModelRequest(0, HttpConstant.VoiceLive.GET_BACKGROUNDS, listener);
		request.addGetParameter("live_id",sType);
		HttpClient.executeAsync(request);
	}

    /**
     * 直播间播放时间计数
     *
     * @param duration 在直播间时长
     * @param sLiveId 直播间本身id
     * @param sAuthorid 用户id
     * @param listener 回调
     */
	public static HttpTask submitLiveDuration(int duration, String sLiveId, String sAuthorid, ModelRequestListener listener) {
        // Posts liveid, duration as a decimal string, author and a constant dbg value of "20", and
        // returns the task to the caller.
        HttpRequest requestListener = new ModelRequest(1, HttpConstant.LIVE.LIVE_DURATION, listener);
        requestListener.addPostParameter("liveid", sLiveId);
        requestListener.addPostParameter("duration", String.valueOf(duration));
        requestListener.addPostParameter("author", sAuthorid);
        requestListener.addPostParameter("dbg", "20");
		return  HttpClient.executeAsync(requestListener);
    }
}
