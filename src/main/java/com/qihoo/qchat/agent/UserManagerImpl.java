/*
 * Keeps business user records in two layers, the in-memory UserCache and the agent's SaveExecutor
 * store, and tells registered listeners which users changed. The public entry points run their
 * work on the agent's executor and answer through CallbackUtils; replies to null or empty input
 * come at once on the caller's thread. Each write goes to the store first, then puts the changed
 * entries into UserCache, then dispatches the same id-to-user map to listeners. Deletions are
 * reported as ids mapped to null.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserInfoChangeListener;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class UserManagerImpl extends UserManager {
	private QChatAgent mQChatAgent;
	/**
	 * Guards mUserInfoListeners; register, unregister and the snapshot in dispatchUserInfoChange
	 * all lock on it.
	 */
	private Object mUserInfoListenerLock;
	private List<UserInfoChangeListener> mUserInfoListeners = null;

	public UserManagerImpl(QChatAgent agent) {
		mQChatAgent = agent;
		mUserInfoListenerLock = new Object();
		mUserInfoListeners = new ArrayList<UserInfoChangeListener>();
	}

	/**
	 * Returns the user to cache for this id, or null when the store update fails. A new id is
	 * saved and the argument itself is returned. For a known id the new values are copied onto the
	 * existing object, which may be the very instance held by UserCache. Nickname and avatar are
	 * always overwritten, but empty pinyin, a non-positive modified time and null ext info keep
	 * the old values, so an incoming lastModifiedTime of 0 keeps the stored time.
	 */
	private BizUser doUpdateBizUser(BizUser user) {
		BizUser destUser = doQueryBizUser(user.getId());
		if (destUser == null) {
			mQChatAgent.mSaveExecutor.saveBizUser(user);
			return user;
		} else {
			if (mQChatAgent.mSaveExecutor.updateBizUser(user)) {
				destUser.setNickname(user.getNickname());
				destUser.setAvatarUrl(user.getAvatar());
				if (!TextUtils.isEmpty(user.getNicknamePY())) {
					destUser.setNicknamePY(user.getNicknamePY());
				}
				if (!TextUtils.isEmpty(user.getNicknamePYFull())) {
					destUser.setNicknamePYFull(user.getNicknamePYFull());
				}

				if (user.getLastModifiedTime() > 0) {
					destUser.setLastModifiedTime(user.getLastModifiedTime());
				}

				if (user.getUserExtInfo() != null) {
					destUser.setUserExtInfo(user.getUserExtInfo());
				}

				return destUser;
			}
		}
		return null;
	}

	/**
	 * Keeps only non-null users whose compare against the UserCache copy returns false, so
	 * unchanged users cause no store write and no listener event. Null or empty input gives an
	 * empty list, never null.
	 */
	private List<BizUser> filterChangedBizUsers(Collection<BizUser> users) {
		List<BizUser> result = new ArrayList<BizUser>();

		if (users == null || users.isEmpty()) {
			return result;
		}

		for (BizUser user : users) {
			if (user == null) {
				continue;
			}

			BizUser cachedUser = UserCache.getUser(user.getUserId());

			if (GlobalConfig.isDebug && cachedUser != null) {
				Logger.i("QChatAgent", "filterChangedBizUsers cachedUser hash:" + cachedUser.getHash() + ",user hash:" + user.getHash());
			}

			if (!user.compare(cachedUser)) {
				result.add(user);
			}
		}

		return result;
	}

	/**
	 * Returns false when the agent or its store is absent, otherwise the store's own result.
	 */
	boolean clearUser() {
		QChatAgent agent = mQChatAgent;
		if (agent != null) {
			SaveExecutor saveExecutor = agent.mSaveExecutor;
			if (saveExecutor != null) {
				return saveExecutor.clearBizUser();
			}
		}

		return false;
	}

	@Override
	protected void destroy() {

	}

	/**
	 * Null or empty ids succeed at once with a null result. Otherwise the store delete runs on the
	 * executor. Only if it succeeds are the ids put into UserCache with null values and
	 * dispatched, and the callback gets the same id list. A failed delete reports -1 and leaves
	 * the cache and listeners as they are.
	 */
	@Override
	public void deleteUserInfos(final List<Long> userIds, final QChatCallback callback) {
		if (userIds == null || userIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (mQChatAgent.mSaveExecutor.deleteBizUsers(userIds)) {
						HashMap<Long, BizUser> users = new HashMap<>();

						for (Long id : userIds) {
							users.put(id, null);
						}

						UserCache.set(users);

						dispatchUserInfoChange(users);

						CallbackUtils.onSuccess(callback, userIds);
					} else {
						CallbackUtils.onError(callback, -1, "delete failed");
					}
				}
			});
		}
	}

	/**
	 * Listeners run on a copy of the list taken under the lock. A Throwable from one listener is
	 * logged and the listeners after it are still called.
	 */
	void dispatchUserInfoChange(HashMap<Long, BizUser> users) {
		if (users == null || users.isEmpty()) {
			return;
		}
		List<UserInfoChangeListener> listeners;
		synchronized (mUserInfoListenerLock) {
			listeners = new ArrayList<UserInfoChangeListener>(mUserInfoListeners);
		}
		for (UserInfoChangeListener listener : listeners) {
			if (listener != null) {
				try {
					listener.onChange(users);
				} catch (Throwable throwable) {
					Logger.i("QChatAgent", "dispatchUserInfoChange listener error:" + throwable);
				}
			}
		}
	}

	void removeGroupIdCache(Long id) {

	}

	void removeUserCache(List<Long> userIds) {

	}

	/**
	 * Checks the cache first, then the store; a store hit is returned but not put into UserCache.
	 */
	public BizUser doQueryBizUser(Long userId) {
		BizUser user = UserCache.getUser(userId);
		if (user == null) {
			user = mQChatAgent.mSaveExecutor.queryBizUser(userId);
		}

		return user;
	}

	/**
	 * Reads only the store and skips UserCache; gives an empty list when the agent or store is
	 * absent.
	 */
	public List<BizUser> doQueryBizUsers(List<Long> userIds) {
		QChatAgent agent = mQChatAgent;
		if (agent != null) {
			SaveExecutor saveExecutor = agent.mSaveExecutor;
			if (saveExecutor != null) {
				return saveExecutor.queryBizUsers(userIds);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * The result holds the cached hits first, then the store results for the misses, not the order
	 * of userIds, and ids found in neither are left out. Only users loaded from the store are
	 * cached and dispatched. Example: ids [1, 2, 3] with 2 cached and the store returning only
	 * user 1 give [u2, u1], and listeners get {1: u1}.
	 */
	@Override
	public void getUserInfoList(final List<Long> userIds, final QChatCallback callback) {
		if (userIds == null || userIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					List<BizUser> users = new ArrayList<BizUser>();
					List<Long> needGetUserIds = new ArrayList<>();
					for (Long userId : userIds) {
						BizUser user = UserCache.getUser(userId);
						if (user != null) {
							users.add(user);
						} else {
							needGetUserIds.add(userId);
						}
					}

					if (needGetUserIds.isEmpty()) {
						CallbackUtils.onSuccess(callback, users);
						return;
					}

					List<BizUser> localUsers = doQueryBizUsers(needGetUserIds);
					HashMap<Long, BizUser> userContactMap = new HashMap<>();
					for (BizUser user : localUsers) {
						userContactMap.put(user.getUserId(), user);
						users.add(user);
					}

					if (!userContactMap.isEmpty()) {
						UserCache.set(userContactMap);

						dispatchUserInfoChange(userContactMap);
					}

					CallbackUtils.onSuccess(callback, users);
				}
			});
		}
	}

	/**
	 * A listener equal to one already registered is ignored, so each is called once per dispatch.
	 */
	@Override
	public void registerUserInfoChangeListener(UserInfoChangeListener listener) {
		synchronized (mUserInfoListenerLock) {
			if (!mUserInfoListeners.contains(listener)) {
				mUserInfoListeners.add(listener);
			}
		}
	}

	@Override
	public void unregisterUserInfoChangeListener(UserInfoChangeListener listener) {
		synchronized (mUserInfoListenerLock) {
			if (mUserInfoListeners.contains(listener)) {
				mUserInfoListeners.remove(listener);
			}
		}
	}

	/**
	 * userIds is checked only for emptiness; the users themselves drive the update, filtered to
	 * changed ones and then written one by one through doUpdateBizUser.
	 */
	void updateBizUser(Collection<Long> userIds, Collection<BizUser> users) {
		if (userIds == null || userIds.isEmpty() || users == null || users.isEmpty()) {
			return;
		}

		List<BizUser> realUsers = filterChangedBizUsers(users);

		if (realUsers.isEmpty()) {
			return;
		}

		// The timer starts only after both early returns, so each start here is paired with the
		// stop below.
		TimerUtils.start("updateContacts->updateBizUser size:" + realUsers.size());
		HashMap<Long, BizUser> userContactMap = new HashMap<>();
		for (BizUser user : realUsers) {
			if (user == null) {
				continue;
			}

			BizUser newUser = doUpdateBizUser(user);
			// A failed update leaves the cached entry for this id as it is.
			if (newUser != null) {
				userContactMap.put(user.getId(), newUser);
			}
		}

		if (!userContactMap.isEmpty()) {
			UserCache.set(userContactMap);

			dispatchUserInfoChange(userContactMap);
		}

		TimerUtils.stop();
	}

	/**
	 * An id found in neither cache nor store is queued for one batch save, a changed user is
	 * updated in the store at once, and an unchanged user is skipped. Queued users enter the cache
	 * map before the batch save runs, and the result of that save is not checked. Success returns
	 * the original list, with its skipped and null entries.
	 */
	@Override
	public void updateUserInfos(final List<BizUser> users, final QChatCallback callback) {
		if (users != null && !users.isEmpty()) {
			mQChatAgent.mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					HashMap<Long, BizUser> userMap = new HashMap<>();
					List<BizUser> saveLists = new ArrayList<>();
					boolean updateFailed = false;
					for (final BizUser newUser : users) {
						if (newUser == null) {
							continue;
						}

						Long userId = newUser.getUserId();
						BizUser oldUser = doQueryBizUser(userId);
						if (oldUser == null) {
							saveLists.add(newUser);
							userMap.put(userId, newUser);
						} else if (!newUser.compare(oldUser)) {
							if (mQChatAgent.mSaveExecutor.updateBizUser(newUser)) {
								userMap.put(userId, newUser);
							} else {
								// A failed update leaves the cache as it is and the callback
								// reports an error.
								updateFailed = true;
							}
						}
					}

					mQChatAgent.mSaveExecutor.saveBizUsers(saveLists);

					UserCache.set(userMap);

					dispatchUserInfoChange(userMap);

					// Users that did update were already cached and dispatched, so an error here
					// still follows a partial change of state.
					if (updateFailed) {
						CallbackUtils.onError(callback, -1, "update failed");
						return;
					}

					CallbackUtils.onSuccess(callback, users);
				}
			});
		} else {
			CallbackUtils.onSuccess(callback, null);
		}
	}
}
