/*
 * Hosts the bar room's H5 game as a full-screen web page with a transparent background and bridges
 * it to the native room. On create it registers on the event bus and posts a GameEvent of type 1.
 * Room text that arrives as a BarH5Message is parsed as JSON and passed to the JavaScript callback
 * the page registered through registerMessageChannel. Every close goes through closeGame: from the
 * close button's dialog, from the page's close call, or from a type 3 GameEvent. For the user's
 * own close with an invite id, closeGame reports the game end to the server and relays the reply
 * as a BarOfficeChat, then finishes and posts a no-argument GameEvent.
 */
package com.bralefen.bar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.bar.bean.game.GameEndBean;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.message.BarH5Message;
import com.bralefen.bar.message.BarOfficeChat;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.dispatch.H5InnerFragment;
import com.bralefen.env.AppEnv;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.webview.CommonWebView;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/bargameactivity")
public class BarGameActivity extends ActivityH5Inner {

	private static final String TAG = "BarGameActivity";
	/**
	 * The callback name from the latest registerMessageChannel call; until the page makes that
	 * call, messages from the room are dropped.
	 */
	private String callbackName = null;
	/**
	 * Built on first use and reused on later presses of the close button.
	 */
	private CustomDialogNew exitDialog = null;

	/**
	 * closeGame reports the game end to the server only when this is non-empty.
	 */
	private String inviteGameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The activity itself is the click listener; onClick hands every click to the parent
		// first.
		findViewById(com.bralefen.R.id.bar_game_close_btn).setOnClickListener(this);
		// The room's messages for the page and the game's end come over the event bus (ActivityH5Inner unregisters in onDestroy).
		EventBusManager.getInstance().getEventBus().register(this);
		//进入游戏时
		EventBusManager.getInstance().getEventBus().post(new GameEvent(1));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; if the fragment's web view does not exist yet, nothing happens.
		setWebViewTransparent(true);
	}

	@Override
	protected int getLayoutResId() {
		return com.bralefen.R.layout.activity_bargame;
	}

	@Override
	protected void applyDialogWindow(Intent intent, boolean intentIsNew) {
		// The parent's version is not called; the width and height on the window's attributes are
		// set to fill the parent, then the slide-in-right transition is set.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	protected void setupFragment(Intent intent, Bundle savedInstanceState, boolean restartFromScheme) {
		// The page's top bar and share button stay hidden (the fragment's hideTopbar).
		if (intent != null) {
			intent.putExtra("hideTopbar", true);
		}
		// The extra is added before this call, which receives the same intent.
		super.setupFragment(intent, savedInstanceState, restartFromScheme);
		// A fresh launch reads the invite id from the intent extra, and a recreated activity
		// restores it from the saved bundle, or else from the intent. Both paths use the key "invite_game_id".
		if(savedInstanceState == null){
			try {
				if ((intent != null) && intent.hasExtra("invite_game_id")) {
					inviteGameId = intent.getStringExtra("invite_game_id");
				}
			} catch (Exception e) {
				// A failure here is only logged; inviteGameId stays null and closeGame then skips
				// the server request.
				e.printStackTrace();
			}
		}else {
			try {
				inviteGameId = (String) savedInstanceState.get("invite_game_id");
				if (inviteGameId == null && intent != null) {
					inviteGameId = intent.getStringExtra("invite_game_id");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Empty, so the back key neither closes the game nor reaches the parent; leaving goes through
	 * the close button or the page's close call.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * The hasSet argument is ignored, and the background is always made transparent.
	 */
	protected void setWebViewTransparent(boolean hasSet){
		CommonWebView m = webView();
		if (m != null) {
			m.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	/** The web view of the page's fragment (null until its view is made). */
	private CommonWebView webView() {
		// Looks up the fragment in container R.id.aen; anything other than an H5InnerFragment
		// yields null, and callers then skip the web view work.
		androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(com.bralefen.R.id.aen);
		return fragment instanceof H5InnerFragment ? ((H5InnerFragment) fragment).getWebView() : null;
	}

	@Override
	public HashMap<String, IJSBridgeMethod> createBridgeMethods() {
		// The parent's bridge methods are kept and three are added or replaced by name; if the
		// parent returns null, null is returned and none are added.
		HashMap<String,IJSBridgeMethod> actionMap = super.createBridgeMethods();
		if (actionMap != null) {
			actionMap.put("getScreenSize", screenSizeHandler);
			actionMap.put("registerMessageChannel", channelHandler);
			actionMap.put("close", closeHandler);
		}
		return actionMap;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the close button opens the exit dialog.
		if(v.getId() == com.bralefen.R.id.bar_game_close_btn) {
			showExitDialog();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BarH5Message message) {
		// Runs on the main thread; empty text is ignored, and text that is not valid JSON is
		// logged and dropped.
		if (message == null || TextUtils.isEmpty(message.mText)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(message.mText);
			sendMessageToH5(obj);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GameEvent event) {
		if (event == null) {
			return;
		}
		// Only type 3 is handled, and it closes with isClientAction false, so no game-end request
		// is sent.
		if (event.type == 3) {
			closeGame(false);
		}
	}

	private IJSBridgeMethod closeHandler = new IJSBridgeMethod() {
		@Override
		public void onCall(String cmd, String callback, JSONObject object) {
			// Without a network, only a toast is shown and the game stays open.
			if(!HttpUtils.isNetworkConnected(AppEnv.getContext())){
				ToastUtils.showToast(AppEnv.getContext(), com.bralefen.R.string.bar_net_error_tips);
				return;
			}
			closeGame(true);
		}
	};
	private IJSBridgeMethod channelHandler = new IJSBridgeMethod() {
		@Override
		public void onCall(String cmd, String callback, JSONObject object) {
			// Each call replaces the stored name, so only the latest registration gets messages;
			// an empty name turns forwarding off.
			callbackName = callback;
		}
	};

	private IJSBridgeMethod screenSizeHandler = new IJSBridgeMethod() {
		@Override
		public void onCall(String cmd, String callback, JSONObject object) {
			// Without a callback there is nowhere to send the result.
			if (TextUtils.isEmpty(callback)) {
				return;
			}

			JSONObject data = new JSONObject();
			try {
				// For example, at density 3 the reply carries a screenheight of about 813 px,
				// whatever the device's real height.
				data.put("screenwidth", PlayViewUtil.getScreenWidth());
				// The height is always DisplayUtils.dip2px(271.0F) and does not depend on the real
				// screen height.
				data.put("screenheight", DisplayUtils.dip2px(271.0F));
				// Code 0 with an empty message is the result form used for every reply in this
				// class.
				callbackJS(callback,JSBridgeUtil.buildResult(0, "",
						data));

				LivingLog.e(TAG, "getScreenSize callback. data=" + data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The dialog is built once; both buttons end the game as the user's own action and differ only
	 * in the GameEvent they post afterwards, 4 for ok and 5 for cancel.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new CustomDialogNew(this);
			exitDialog.setTitleText(StringUtils.getString(com.bralefen.R.string.bar_exit_linkmac_title));
			exitDialog.setContent("");
			exitDialog.setOkText(StringUtils.getString(com.bralefen.R.string.bar_exit_room_btn_text));
			exitDialog.setCancelText(StringUtils.getString(com.bralefen.R.string.bar_exit_linkmac_btn_text));
			exitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
				@Override
				public void Trigger(Object object) {

				}
				/**
				 点击确定
				 */
				@Override
				public void onCLickOk() {
					closeGame(true);
					EventBusManager.getInstance().getEventBus().post(new GameEvent(4));
				}

				/**
				 退出房间
				 */
				@Override
				public void onClickCancel() {
					closeGame(true);
					EventBusManager.getInstance().getEventBus().post(new GameEvent(5));
				}
			});
		}
		exitDialog.show();
	}
	/**
	 * 关闭游戏
	 * @param isClientAction  为当前用户点击关闭游戏按钮还是连麦下麦收到的通知
	 */
	private void closeGame(final boolean isClientAction) {
		// The request is sent only for the user's own close with a known invite id; its callbacks
		// can arrive after this activity has finished.
		if(isClientAction && !TextUtils.isEmpty(inviteGameId)){
			BarNetManager.getGameEnd(inviteGameId, new ModelRequestListener<GameEndBean>() {
				@Override
				public void onAsyncResponse(GameEndBean gameEndBean) {}

				@Override
				public void onFailure(HttpError httpError, int errno, String msg, GameEndBean gameEndBean) {
					if(!TextUtils.isEmpty(msg)) {
						ToastUtils.showToast(AppEnv.getContext(), msg);
					}
				}
				@Override
				public void onResponse(GameEndBean gameEndBean) {
					sendOfficeChat(gameEndBean);
				}

				/**
				 发送大厅消息通知
				 */
				private void sendOfficeChat(GameEndBean gameEndBean) {
					// The chat is posted only on errno 0 with a non-empty res; isClientAction is
					// always true on this path.
					if (gameEndBean != null && gameEndBean.errno == 0
							&& isClientAction && !TextUtils.isEmpty(gameEndBean.res)) {
						EventBusManager.getInstance().getEventBus().post(new BarOfficeChat(gameEndBean.res));
					}
				}
			});
		}
		//退出游戏
		finish();
		// Posted after finish on every path through closeGame.
		EventBusManager.getInstance().getEventBus().post(new GameEvent());
	}

	public void sendMessageToH5(JSONObject data) {
		// Messages that arrive before the page registers a channel are dropped, not queued.
		if (TextUtils.isEmpty(callbackName)) {
			return;
		}

		callbackJS(callbackName,JSBridgeUtil.buildResult(0, "",
				data));
	}

	private void callbackJS(String callback, JSONObject jsonResult) {
		CommonWebView m = webView();
		// Skips the call when the web view is missing or the callback name is empty.
		if (m != null
				&& !TextUtils.isEmpty(callback)) {
			m.callbackJS(callback, jsonResult);
		}
	}

	/**
	 * 启动游戏页面
	 */
	public static void startGame(Context ctx, String extralId, String gameId) {
		// Opens the page through JumpUtils.BarGameDialog with extralId, passing gameId as the
		// invite id, with share, title and option turned off and transparency turned on.
		JumpUtils.BarGameDialog.create(extralId)
				.setInviteGameId(gameId)
				.setShowShare(false)
				.setShowTitle(false)
				.setTransparent(true)
				.setOption(false)
				.start(ctx);
	}


}
