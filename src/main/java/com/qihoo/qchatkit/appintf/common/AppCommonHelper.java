/*
 * Routes app-level calls (analytics events, notifications, debug flag, logged-in user id, noble
 * info) to AppCommonAction handlers registered per ActionType. Calls without a listener run at
 * once and return the handler's result. Calls with a listener go through an AppCommonAsyncAction
 * that serves one request at a time, queues later ones per type, and starts the next after each
 * response. All state is static and shared: registAction must come first, and destroy stops
 * callbacks and drops handlers and queues.
 */
package com.qihoo.qchatkit.appintf.common;

import com.qihoo.qchat.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppCommonHelper {
	public enum ActionType {
		QDasCustomEvent, ShowNotification, ClearNotification, GetAppIsDebug, AsyncGetNobleInfo,GetLogonUserId;
	}

	static class ActionObject {
		public Object[] args;
		public AppCommonAsyncActionListener listener;

		public ActionObject(AppCommonAsyncActionListener listener,
				Object[] params) {
			this.args = params;
			this.listener = listener;
		}
	}

	static HashMap<ActionType, List<ActionObject>> mActionQueue = new HashMap<ActionType, List<ActionObject>>();
	static HashMap<ActionType, AppCommonAction> mActionMap = new HashMap<ActionType, AppCommonAction>();
	/**
	 * Set by destroy and cleared by registAction; while true, the wrapper callbacks return without
	 * notifying the caller or advancing the queue.
	 */
	static boolean mIsStopped = false;

	static Object runAction(ActionType action,
			AppCommonAsyncActionListener listener, Object[] params) {
		return doAction(action, listener, params);
	}

	public static void asyncGetNobleInfo(String userId, AppCommonAsyncActionListener listener) {
		doAction(ActionType.AsyncGetNobleInfo, listener, userId);
	}

	public static void clearNotification(int msgId) {
		doAction(ActionType.ClearNotification, null, msgId);
	}

	public static void destroy() {
		mIsStopped = true;
		mActionMap.clear();
		mActionQueue.clear();
	}

	/**
	 * Returns null when no handler is registered for the type. With a listener, the handler must
	 * be an AppCommonAsyncAction, or the cast throws. The caller's listener is wrapped so that
	 * each response also releases the busy flag and starts the next queued request.
	 */
	private static Object doAction(final ActionType action,
								   final AppCommonAsyncActionListener listener, final Object... params) {
		AppCommonAction appAction = mActionMap.get(action);
        if (appAction == null) {
            return null;
        }

		if (listener == null) {
			return appAction.run(params);
		}

		final AppCommonAsyncAction asyncAction = (AppCommonAsyncAction) (appAction);

		Logger.i("", "asyncGetNobleInfo doAction args_0:" + params[0] + ", isWorking:" + asyncAction.isWorking);

		// An async action runs one request at a time; later ones wait in the queue
		if (asyncAction.isWorking) {
			List<ActionObject> actionList = mActionQueue.get(action);
			if (actionList == null) {
				actionList = new ArrayList<ActionObject>();
			}
			actionList.add(new ActionObject(listener, params));
			mActionQueue.put(action, actionList);
			return null;
		}

		asyncAction.isWorking = true;

		asyncAction.mActionListener = new AppCommonAsyncActionListener() {

			@Override
			public void onResponse(Object response) {

				Logger.i("", "asyncGetNobleInfo doAction onResponse:" + response);

				if (mIsStopped) {
					return;
				}

				listener.onResponse(response);
				doNext();
			}

			private void doNext() {

				Logger.i("", "asyncGetNobleInfo doNext");

				if (mIsStopped) {
					return;
				}

				// The flag is cleared before dispatch so the re-entrant doAction call starts the
				// dequeued request instead of queuing it again. Example: A runs and B queues; A's
				// response reaches A's listener, then this clears the flag and runs B.
				asyncAction.isWorking = false;
				List<ActionObject> actionList = mActionQueue.get(action);
				if (actionList != null && !actionList.isEmpty()) {
					ActionObject nextObj = actionList.remove(0);
					runAction(action, nextObj.listener, nextObj.args);
				}
			}
		};

		return appAction.run(params);
	}

	public static boolean getAppIsDebug() {
		boolean ret;
		try {
			// An unregistered type makes doAction return null, and unboxing null throws, so the
			// catch turns that into false.
			ret = (Boolean) doAction(ActionType.GetAppIsDebug, null);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public static String getAppLogonUserId() {
		return (String)doAction(ActionType.GetLogonUserId, null);
	}

	public static void qdasCustomEvent(String event,
			HashMap<String, String> value) {
		doAction(ActionType.QDasCustomEvent, null, event, value);
	}

	public static void registAction(ActionType type, AppCommonAction action) {
		mIsStopped = false;
		mActionMap.put(type, action);
	}

	public static void showNotification(int msgId, String msgCateId,
			String msgTitle, String extraId) {
		doAction(ActionType.ShowNotification, null, msgId, msgCateId, msgTitle,
				extraId);
	}

}
