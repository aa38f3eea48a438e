/*
 * Manages chat groups and their members on top of a QChatAgent. Most public methods check their
 * arguments on the caller's thread, answer trivial input at once through CallbackUtils, and
 * otherwise run the work on the agent's mExecutor, reading and writing records through
 * mSaveExecutor. Group info changes go to registered GroupInfoChangeListeners as maps from group
 * id to group, with removed groups sent as null values. Notice messages go to
 * GroupNoticeChangeListeners. Each listener list has its own lock. A cached count of normal groups
 * is kept, and LongLinkManager.onActive is told whether any remain whenever that count changes.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.group.GroupNoticeChangeListener;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Package-private; the agent passed in supplies the executors, the user manager and the
 * conversation filter list used throughout.
 */
class QHGroupManagerImpl extends QHGroupManager {
	
	private QChatAgent mQChatAgent = null;
	/**
	 * Starts at -1, so the first queried count that differs from -1 goes through
	 * setCachedGroupCount and notifies the long link.
	 */
	private int mCachedGroupCount = -1;
	/**
	 * Each list is only read or changed while holding its matching lock object, so registration
	 * and dispatch from different threads do not interleave.
	 */
	private List<GroupNoticeChangeListener> mGroupMsgsListeners = null;
	private Object mGroupMsgsListenerLock = null;
	private List<GroupInfoChangeListener> mGroupInfoListeners = null;
	private Object mGroupInfoListenerLock = null;
	
	public QHGroupManagerImpl(QChatAgent agent) {
		mQChatAgent = agent;
		mGroupMsgsListenerLock = new Object();
		mGroupMsgsListeners = new ArrayList<GroupNoticeChangeListener>();
		
		mGroupInfoListenerLock = new Object();
		mGroupInfoListeners = new ArrayList<GroupInfoChangeListener>();
	}
	
	/**
	 * 如果人为删除了，那么应该也自动创建
	 */
	@Override
	public void asyncCreateSelfGroupIfNotExist(final QHGroup tmpSelfGroup, final QChatCallback callback) {
		// A null group returns without calling the callback at all, so the caller never hears
		// back.
		if(tmpSelfGroup == null) {
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Logger.i("QChatAgent", "asyncCreateSelfGroupIfNotExist");
				
				// A stored record always wins: the given group is inserted only when no record
				// with its id exists. The callback is told success either way.
				QHGroup savedGroup = mQChatAgent.mSaveExecutor.queryGroup(tmpSelfGroup.getId());
				Logger.i("QChatAgent", "asyncCreateSelfGroupIfNotExist saved group :" + savedGroup);
				if(savedGroup == null) {
					mQChatAgent.mSaveExecutor.saveGroupInfo(tmpSelfGroup);
				}
				
				callback.onSuccess(null);
			}
			
		});
	}

	@Override
	public void asyncExitGroup(final long groupId, final QChatCallback callback) {
		// Non-positive ids are treated as nothing to do, reported as success with null rather than
		// as an error.
		if(groupId <= 0) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Members are deleted first, and the status is set to QUITTED only if that delete
				// reported true; a false from either step ends in "db delete failed".
				boolean ret = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId);
				if (ret) {
					ret = mQChatAgent.mSaveExecutor.updateGroupStatus(groupId, QHGroup.GroupStatus.QUITTED);
				}
				// Cleanup runs only after both steps succeed. The cached count refresh can switch
				// the long link off when the last normal group is left.
				if(ret) {
				 // 将已经被T出的群聊加入会话过滤列表
		         mQChatAgent.addFilterConversationId(groupId);
				 // 将群成员清空之后，需要删除相应的usercache
				 mQChatAgent.mUserMgr.removeGroupIdCache(groupId);
	            refreshCachedGroupCount();
	            CallbackUtils.onSuccess(callback, groupId);
	        } else {
	            CallbackUtils.onError(callback, -1, "db delete failed");
	        }
			}
			
		});
	}

	@Override
	public void asyncGetAllGroup(final QChatCallback callback) {
		// With no callback there is nowhere to deliver the result, so the query is skipped
		// entirely.
		if(callback == null) {
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Members are attached with one query per group; when a member query returns null,
				// that group keeps whatever members it already had.
				List<QHGroup> groups = getAllGroupBasicInfo();
				if(groups == null) {
					CallbackUtils.onSuccess(callback, null);
					return;
				}
				
				for(QHGroup group : groups) {
					List<QHGroupMember> members = queryGroupMembers(group.getId());
					if(members != null) {
						group.setMembers(members);
					}
				}
				
				CallbackUtils.onSuccess(callback, groups);
			}
			
		});
	}

	
	/**
	 * 获取特性群对应的群成员数
	 */
	@Override
	public HashMap<String, Integer> getMemberCount(final List<Long> groupIds) {
		// Runs synchronously on the caller's thread, unlike the async methods around it.
		return mQChatAgent.mSaveExecutor.queryGroupMemberCount(groupIds);
	}
	
	@Override
	public void asyncGetAllNormalGroupCount(final QChatCallback callback) {
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The count is cached before the callback runs, so getAllGroupCachedCount already
				// shows it when the caller is notified.
				int caches = mQChatAgent.mSaveExecutor.queryAllNormalGroupCount();
				//群数量变化时，需要通知长连接进行活跃检测动作
				setCachedGroupCount(caches);
				CallbackUtils.onSuccess(callback, caches);
			}
			
		});
	}
	
	@Override
	public int getAllGroupCachedCount() {
		// Returns the last cached value without querying; this is -1 until some count has been
		// stored.
		return mCachedGroupCount;
	}

	@Override
	public void asyncGetGroupInfo(final long groupId, final QChatCallback callback) {
		if(callback == null) {
			return;
		}
		if(groupId <= 0) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// getGroupInfo returns null for an unknown group, and that null is delivered as a
				// success.
				QHGroup group = getGroupInfo(groupId);
				CallbackUtils.onSuccess(callback, group);
			}
			
		});
	}

	@Override
	public void asyncGetGroupList(final List<Long> groupIds, final QChatCallback callback) {
		if(callback == null) {
			return;
		}
		if(groupIds == null || groupIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Only groups that the query returns are filled with members; a null list is
				// passed to the callback unchanged.
				List<QHGroup> groups = mQChatAgent.mSaveExecutor.queryGroupList(groupIds);
				if(groups != null) {
					for(QHGroup group : groups) {
						List<QHGroupMember> members = queryGroupMembers(group.getId());
						if(members != null) {
							group.setMembers(members);
						}
					}
				}
				
				CallbackUtils.onSuccess(callback, groups);
			}
			
		});
	}

	@Override
	public void asyncGetGroupMembers(final long groupId, final QChatCallback callback) {
		if(callback == null) {
			return;
		}
		if(groupId <= 0) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<QHGroupMember> members = queryGroupMembers(groupId);
				CallbackUtils.onSuccess(callback, members);
			}
			
		});
	}

	@Override
	public void asyncKickAndUpdateGroup(final QHGroup group, final List<Long> memberIds,
			final QChatCallback callback) {
		// Every invalid-input case here is reported as success with null, not as an error.
		if(group == null || group.getId() <= 0 || memberIds == null || memberIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				long groupId = group.getId();
				// The order is: delete the members, drop their user cache, then run
				// updateGroupInfo. Any non-null result, including an unchanged stored group,
				// counts as success.
				boolean ret = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId, memberIds);
				if(ret) {
					mQChatAgent.mUserMgr.removeUserCache(memberIds);
					ret = updateGroupInfo(group) != null ? true : false;
				}
				
				if(ret) {
					CallbackUtils.onSuccess(callback, groupId);
				} else {
					CallbackUtils.onError(callback, -1, "db delete failed");
				}
			}
			
		});
	}

	@Override
	public void asyncKickGroup(final long groupId, final List<Long> memberIds, final QChatCallback callback) {
		if(groupId <= 0 || memberIds == null || memberIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
			  // Unlike asyncKickAndUpdateGroup, the group record itself is left untouched here.
			  boolean ret = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId, memberIds);
	          if(ret) {
	        	mQChatAgent.mUserMgr.removeUserCache(memberIds);
	            CallbackUtils.onSuccess(callback, groupId);
	          } else {
	            CallbackUtils.onError(callback, -1, "db delete failed");
	          }
			}
			
		});
	}

	@Override
	public void asyncMergeGroupInfos(final long belongUid, final List<QHGroup> groups, final QChatCallback callback) {
		if(groups == null || groups.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// TimerUtils start/stop calls come in pairs around each step; the pair opened at
				// 340 encloses the per-group pairs inside the loop.
				TimerUtils.start("asyncMergeGroupInfos_queryAllGroups");
				List<QHGroup> selfGroups = mQChatAgent.mSaveExecutor.queryAllGroups();
				TimerUtils.stop();
				// With nothing stored locally, every fetched group is saved and reported as added.
				if(selfGroups == null || selfGroups.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");
					mQChatAgent.mSaveExecutor.saveGroupInfos(groups);
					TimerUtils.stop();
					onSuccess(groups);
					return;
				}
				
				List<Long> gids = new ArrayList<Long>(groups.size());
				for(QHGroup group : groups) {
					gids.add(group.getId());
				}
				List<Long> removedIds = new ArrayList<Long>();
				HashMap<Long, QHGroup> selfM = new HashMap<Long, QHGroup>();
				// A stored group also in the fetched list goes into selfM. A stored NORMAL group
				// missing from it is treated as removed, and groups in other states are ignored.
				// Example: stored {1 NORMAL, 2 NORMAL, 3 QUITTED}, fetched {1, 4} gives selfM {1}
				// and removedIds {2}, leaving 3 alone.
				for(QHGroup group : selfGroups) {
					long gid = group.getId();
					if(gids.contains(gid)) {
						selfM.put(group.getId(), group);
					} else {
						if(QHGroup.GroupStatus.NORMAL == group.getGroupStatus()) {
							// 当前拉取的群列表没有包含本地的某个群，有可能是被删除了
							removedIds.add(gid);
						}
					}
				}
				
				if(!removedIds.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_deleteGroupInfos");
					// For removed groups only deleteGroupMembers is called. Listeners then get one
					// map with each removed id mapped to null.
					mQChatAgent.mSaveExecutor.deleteGroupMembers(removedIds);
					HashMap<Long, QHGroup> delBroastMsg = new HashMap<Long, QHGroup>();
					for(Long gid : removedIds) {
						delBroastMsg.put(gid, null);
					}
					dispatchGroupInfoChangeListener(delBroastMsg);
					TimerUtils.stop();
				}
				
				
				// None of the fetched groups were stored before, so all of them are saved as new.
				if(selfM.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");
					mQChatAgent.mSaveExecutor.saveGroupInfos(groups);
					TimerUtils.stop();
					onSuccess(groups);
					return;
				}
				
				TimerUtils.start("asyncMergeGroupInfos_update&saveGroupInfos");
				List<QHGroup> addGroups = new ArrayList<QHGroup>();
				for(QHGroup group : groups) {
					QHGroup savedGroup = selfM.get(group.getId());
					if(savedGroup == null) {
						addGroups.add(group);
					} else {
						// A group counts as changed when its memberVersion or lastModifiedTime
						// differs. Continuing the example, group 1 is compared here and group 4
						// lands in addGroups.
						if(savedGroup.getMemberVersion() == group.getMemberVersion()
							&& savedGroup.getLastModifiedTime() == group.getLastModifiedTime()) {
							// 群没有变化
						} else {
							TimerUtils.start("asyncMergeGroupInfos_updateGroupInfo");
							mQChatAgent.mSaveExecutor.updateGroupInfo(group);
							dispatchGroupInfoChangeListener(group.getId(), group);
							TimerUtils.stop();
						}
					}
				}
				if(!addGroups.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");
					mQChatAgent.mSaveExecutor.saveGroupInfos(addGroups);
					TimerUtils.stop();
				}
				TimerUtils.stop();
				// The callback receives only newly added groups. Changed groups were already
				// dispatched one at a time above.
				onSuccess(addGroups);
			}
			
			// Listeners are called even when the list is empty, in which case they receive an
			// empty map.
			private void onSuccess(List<QHGroup> addGroups) {
				HashMap<Long, QHGroup> m = new HashMap<Long, QHGroup>();
				for(QHGroup group : addGroups) {
					m.put(group.getId(), group);
				}
				dispatchGroupInfoChangeListener(m);
				CallbackUtils.onSuccess(callback, addGroups);
			}
			
		});
	}

	@Override
	public void asyncSaveGroupInfos(final List<QHGroup> groups, final QChatCallback callback) {
		if(groups == null || groups.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Every group is saved first, then dispatched one by one, each as its own
				// single-entry map.
				mQChatAgent.mSaveExecutor.saveGroupInfos(groups);
				for(QHGroup group : groups) {
					dispatchGroupInfoChangeListener(group.getId(), group);
				}
				CallbackUtils.onSuccess(callback, null);
			}
			
		});
	}

	@Override
	public void asyncSaveGroupMembers(final List<QHGroupMember> members, final QChatCallback callback) {
		if(members == null || members.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				mQChatAgent.mSaveExecutor.saveGroupMembers(members);
				CallbackUtils.onSuccess(callback, null);
			}
			
		});
	}

	@Override
	public void asyncUpdateGroupInfo(final QHGroup group, final QChatCallback callback) {
		// A null group is reported as error -99999 here, unlike the success-with-null used by most
		// other methods.
		if(group == null) {
			CallbackUtils.onError(callback, -99999, "params is invalid");
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				QHGroup ng = updateGroupInfo(group);
				if(ng == null) {
					CallbackUtils.onError(callback, -1, "update failed");
				} else {
					CallbackUtils.onSuccess(callback, ng);
				}
			}
			
		});
	}

	@Override
	public void asyncUpdateGroupMember(final QHGroupMember groupMember, final QChatCallback callback) {
		if(groupMember == null) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				long gid = groupMember.getGroupId();
				long uid = groupMember.getUserId();
				// The stored row is read before it is deleted so that its other fields survive.
				// Only the role and the active mark are copied from the argument. If no row was
				// stored, nothing is re-saved and a successful delete reports null.
				QHGroupMember dbGroupMember = mQChatAgent.mSaveExecutor.queryGroupMember(gid, uid);
				boolean ret = mQChatAgent.mSaveExecutor.deleteGroupMember(gid, uid);
				if(ret) {
					if(dbGroupMember != null) {
						dbGroupMember.setRole(groupMember.getRole());
						dbGroupMember.setActiveMark(groupMember.getActiveMark());
						mQChatAgent.mSaveExecutor.saveGroupMember(dbGroupMember);
					}
					CallbackUtils.onSuccess(callback, dbGroupMember);
				} else {
					CallbackUtils.onError(callback, -1, "db delete failed");
				}
			}
			
		});
	}

	@Override
	public void asyncUpdateGroupMembers(final List<QHGroupMember> members, final QChatCallback callback) {
		if(members == null || members.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The group id comes from the first member only. The whole membership of that
				// group is then replaced by the list, which assumes every member belongs to the
				// same group.
				long gid = members.get(0).getGroupId();
				boolean ret = mQChatAgent.mSaveExecutor.deleteGroupMembers(gid);
				if(ret) {
					mQChatAgent.mSaveExecutor.saveGroupMembers(members);
					CallbackUtils.onSuccess(callback, members);
				} else {
					CallbackUtils.onError(callback, -1, "db delete failed");
				}
			}
			
		});
	}
	
	@Override
	public void registGroupNoticeChangeListener(GroupNoticeChangeListener changeListener) {
		synchronized (mGroupMsgsListenerLock) {
			// The contains check, which uses equals, keeps each listener registered at most once.
			if(!mGroupMsgsListeners.contains(changeListener)) {
				mGroupMsgsListeners.add(changeListener);
			}
		}
	}

	@Override
	public void unregistGroupNoticeChangeListener(GroupNoticeChangeListener changeListener) {
		synchronized (mGroupMsgsListenerLock) {
			// Unregistering a listener that is not present does nothing.
			if(mGroupMsgsListeners.contains(changeListener)) {
				mGroupMsgsListeners.remove(changeListener);
			}
		}
	}

	@Override
	public void registGroupInfoChangeListener(GroupInfoChangeListener changeListener) {
		synchronized (mGroupInfoListenerLock) {
			if(!mGroupInfoListeners.contains(changeListener)) {
				mGroupInfoListeners.add(changeListener);
			}
		}
	}

	@Override
	public void unregistGroupInfoChangeListener(GroupInfoChangeListener changeListener) {
		synchronized (mGroupInfoListenerLock) {
			if(mGroupInfoListeners.contains(changeListener)) {
				mGroupInfoListeners.remove(changeListener);
			}
		}
	}

	@Override
	public QHGroup createGroup(String groupName, String[] userIds) {
		return createPublicGroup(groupName, userIds, 400);
	}

	@Override
	protected void destroy() {
		
	}

	private QHGroup createPublicGroup(String groupName, String[] userIds, int notNeedAudit) {
		QHGroup group = new QHGroup();
		
		return group;
	}

	/**
	 * Returns true at the first difference it finds. An empty stored name always counts as a
	 * change, as does a null incoming name when the stored one is non-empty.
	 */
	private boolean needUpdateGroup(QHGroup oldGroup, QHGroup group) {
		if(TextUtils.isEmpty(oldGroup.getGroupName()) || !oldGroup.getGroupName().equals(group.getGroupName())) {
			return true;
		}
		if(oldGroup.getGroupStatus() != group.getGroupStatus()) {
			return true;
		}
		if(oldGroup.getOwnerId() != group.getOwnerId()) {
			return true;
		}
		if(!TextUtils.equals(oldGroup.getAvatar(), group.getAvatar())) {
			return true;
		}
		if(oldGroup.getLastModifiedTime() != group.getLastModifiedTime()
				|| oldGroup.getMemberVersion() != group.getMemberVersion()) {
			return true;
		}
		
		// Pin and do-not-disturb fields are compared only when at least one of the three incoming
		// origin values is not -1. Example: with all three at -1 and other fields equal, a
		// differing isTop still returns false.
		if(-1 == group.getNotDisturbOriginValue() && -1 == group.getTopOriginValue() && -1 == group.getTopTime()) {
			// 没有与置顶和免打扰相关的字段变化
			return false;
		} else if(oldGroup.getIsNotDisturb() != group.getIsNotDisturb()
			|| oldGroup.getIsTop() != group.getIsTop() || oldGroup.getTopTime() != group.getTopTime()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the input group when it was newly inserted, the stored group when nothing changed,
	 * the re-read group after a successful update, and null on null input or when the update
	 * fails. asyncUpdateGroupInfo and asyncKickAndUpdateGroup depend on this null check.
	 */
	QHGroup updateGroupInfo(final QHGroup group) {
		if(group == null) {
			return null;
		}
		
		long cg = group.getId();
		QHGroup savedGroup = mQChatAgent.mSaveExecutor.queryGroup(cg);
		// 本地没有该群信息，直接插入新数据
		if(savedGroup == null) {
			mQChatAgent.mSaveExecutor.saveGroupInfo(group);
			// Only the insert path refreshes the cached group count.
			refreshCachedGroupCount();
			dispatchGroupInfoChangeListener(cg, group);
			return group;
		}
		
		if(!needUpdateGroup(savedGroup, group)) {
			return savedGroup;
		}
		
		boolean ret = mQChatAgent.mSaveExecutor.updateGroupInfo(group);
		if(!ret) {
			return null;
		}
		
		// The group is read again so that listeners and the caller see the stored state rather
		// than the partial input.
		QHGroup nqh = mQChatAgent.mSaveExecutor.queryGroup(cg);
		// A status other than NORMAL puts the id on the conversation filter list; NORMAL takes it
		// off again, so a group that returns to normal reappears.
		if(QHGroup.GroupStatus.NORMAL != nqh.getGroupStatus()) {
			// 将已经被T出的群聊加入会话过滤列表
			mQChatAgent.addFilterConversationId(cg);
		} else {
			mQChatAgent.removeFileterConversationId(cg);
		}
		
		dispatchGroupInfoChangeListener(cg, nqh);
		
		return nqh;
	}
	
	/**
	 * 群申请相关改动为群通知消息
	 */
	void dispatchGroupNoticeChangeListener(Message msg) {
		// Any Throwable is swallowed. A message whose body is not a NoticeMessageBody, or whose
		// action is null, therefore reaches no listener. Listeners run while the lock is held and
		// must not register or unregister from inside onChange.
		try {
			NoticeMessageBody msgBody = (NoticeMessageBody) msg.getBody();
			QHGroup.Action action = msgBody.getAction();
			if(action == null) {
				return;
			}
			
			synchronized (mGroupMsgsListenerLock) {
				for(GroupNoticeChangeListener lis : mGroupMsgsListeners) {
					if(lis == null) {
						continue;
					}
					lis.onChange(action, msg);
				}
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * 频道群信息变化
	 * @param groupId
	 * @param group null表示群被删除，或者管理员删除，对象不为空表示群信息变化，比如群名称群公告等信息变化
	 */
	void dispatchGroupInfoChangeListener(Long groupId, QHGroup group) {
		// Wraps a single change in a one-entry map; a null group is passed through as the removal
		// marker.
		HashMap<Long, QHGroup> m = new HashMap<Long, QHGroup>();
		m.put(groupId, group);
		dispatchGroupInfoChangeListener(m);
	}
	
	void dispatchGroupInfoChangeListener(HashMap<Long, QHGroup> m) {
		try {
			synchronized (mGroupInfoListenerLock) {
				// All listeners receive the same map instance, and an exception from one stops
				// delivery to the rest.
				for(GroupInfoChangeListener lis : mGroupInfoListeners) {
					if(lis == null) {
						continue;
					}
					lis.onChange(m);
				}
			}
		} catch (Throwable e) {
		}
	}

	// 数据调用接口
	
	@Override
	public List<QHGroup> getAllGroupBasicInfo() {
		// Synchronous; it returns the group rows without members attached.
		return mQChatAgent.mSaveExecutor.queryAllGroups();
	}
	
	int getAllNormalGroupCount() {
		// Updates the cache directly, without the long-link notification that setCachedGroupCount
		// sends.
		mCachedGroupCount = mQChatAgent.mSaveExecutor.queryAllNormalGroupCount();
		return mCachedGroupCount;
	}
	
	public QHGroup getGroupInfo(final long groupId) {
		// Null when the group is not stored; otherwise the members are attached when their query
		// returns a list.
		QHGroup group = mQChatAgent.mSaveExecutor.queryGroup(groupId);
		if(group == null) {
			return null;
		}
		
		List<QHGroupMember> members = queryGroupMembers(groupId);
		if(members != null) {
			group.setMembers(members);
		}
		
		return group;
	}
	
	/**
	 * 获取群成员
	 */
	private List<QHGroupMember> queryGroupMembers(final long groupId) {
		return mQChatAgent.mSaveExecutor.queryGroupMembers(groupId);
	}
	
	/**
	 * 刷新群数量
	 */
	private void refreshCachedGroupCount() {
		int caches = mQChatAgent.mSaveExecutor.queryAllNormalGroupCount();
		setCachedGroupCount(caches);
	}
	
	private void setCachedGroupCount(int caches) {
		// An unchanged count returns early, so onActive fires only on changes. Example: going from
		// 2 to 0 calls onActive(false), from 0 to 3 calls onActive(true), and 3 to 3 calls
		// nothing.
		if(mCachedGroupCount == caches) {
			return;
		}
		
		mCachedGroupCount = caches;
		LongLinkManager.onActive(caches > 0);
	}
	
}
