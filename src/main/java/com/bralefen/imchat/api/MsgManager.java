/*
 * Stores and queries chat messages and contacts in a local SQLite database through DbManager, and
 * scopes most queries to the logged-in user through an owner column. It is a lazily built
 * singleton whose first getInstance call creates the MessageBean and GarbageBean tables and
 * installs a delete trigger that records image urls into GarbageBean. Writes run under DbUtils.i's
 * write lock and reads under its read lock, and each lock is released in a finally block. The save
 * methods stamp a traceid and seqid, save the bean, then query again by traceid to learn the
 * database id and return a clone carrying it. Query rows become beans through cursorToMessage and
 * cursorToContact.
 */
package com.bralefen.imchat.api;

import android.database.Cursor;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.GarbageBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.utils.JhUtil;
import com.bralefen.main.message.chatlist.ChatContentDeleteBean;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.MD5Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.IOUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息管理器
 */
public class MsgManager {

	/**
	 * Created and initialised only inside getInstance under the class lock.
	 */
	private static MsgManager instance;
	/**
	 * Set to true only at the end of initTables, so getInstance retries the table setup on each
	 * call until one run completes without throwing.
	 */
	private boolean initialized = false;
	private DbManager dbManager;
	private MsgManager() {
		dbManager = DbManager.getInstance();
	}

	/**
	 * The trigger fires after any MessageBean row of type 3 is deleted, by any of the delete paths
	 * here, and queues its url2 in GarbageBean, where getGarbageList reads it and
	 * deleteGarbageByIds removes it. "if not exists" makes repeated initialisation harmless.
	 */
	private void createTriggersAndFixUrls(DbManager db) {
		db.execSQL("create trigger if not exists tr_delete_img_msg after delete on MessageBean "
				+ "for each row when old.type = 3 "
				+ "begin insert into GarbageBean(url) values(old.url2); end;");

		// Moves url1 into url2 and blanks url1 for the current owner's incoming rows of type 3, 5
		// or 6 whose url2 is empty. Rows that already have url2 are skipped, so running it again
		// changes nothing. Only rows of the user logged in at init time are touched.
		db.execSQL("update MessageBean set url2 = url1, url1 = '' where id in (select id from MessageBean "
				+ "where outgoing = 0 and (type = 3 or type = 5 or type = 6) and url2 = ''" + getOwnerClause()
				+ ")");
	}

	private String getOwnerUid() {
		return UserUtilsLite.getUserId();
	}

	/**
	 * The cursor must already sit on a row. Columns from id to errorcode, plus username, avatar,
	 * verifiedtype and extendsJson, are read without checking that they exist, so the query must
	 * select them all (select * does). Later optional columns are read only when getColumnIndex
	 * does not return -1.
	 */
	private MessageBean cursorToMessage(Cursor cursor) {
		MessageBean message = new MessageBean();

		message.setId(cursor.getInt(cursor.getColumnIndex("id")));
		message.setOutgoing(cursor.getInt(cursor.getColumnIndex("outgoing")) == 1);
		message.setContent(cursor.getString(cursor.getColumnIndex("content")));
		message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		message.setType(cursor.getInt(cursor.getColumnIndex("type")));
		message.setUrl1(cursor.getString(cursor.getColumnIndex("url1")));
		message.setUrl2(cursor.getString(cursor.getColumnIndex("url2")));
		message.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
		message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		message.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
		message.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		message.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		message.setTraceid(cursor.getString(cursor.getColumnIndex("traceid")));
		message.setMessageid(cursor.getString(cursor.getColumnIndex("messageid")));
		message.setOther(cursor.getString(cursor.getColumnIndex("other")));
		message.setSeqid(cursor.getString(cursor.getColumnIndex("seqid")));
		message.setTextjson(cursor.getString(cursor.getColumnIndex("textjson")));
		message.setErrorcode(cursor.getInt(cursor.getColumnIndex("errorcode")));

		// An outgoing row still in status 0 counts as pending only for 30 seconds after its date,
		// measured by server time. Example: server time 100000 and date 80000 give a delay of
		// 20000, so the status stays 0. Date 50000 gives 50000, and a future date gives a delay of
		// 0 or less, and both report status 2. Only the returned bean changes; the stored row does
		// not.
		if (message.isOutgoing() && message.getStatus() == 0) {
			long server_date = ImApi.getInstance().getServerTime();
			long delay = server_date - message.getDate();
			if (delay > 0 && delay <= 30 * 1000) {
				// sent within the last 30 seconds, status stays unchanged
			} else {
				message.setStatus(2);
			}
		}

		message.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		message.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		message.setVerifiedtype(cursor.getString(cursor.getColumnIndex("verifiedtype")));

		// When present, m_nickname and m_avatar replace the username and avatar read above.
		int m_nickname_index = cursor.getColumnIndex("m_nickname");
		if (m_nickname_index != -1) {
			message.setUsername(cursor.getString(m_nickname_index));
		}

		int m_avatar_index = cursor.getColumnIndex("m_avatar");
		if (m_avatar_index != -1) {
			message.setAvatar(cursor.getString(m_avatar_index));
		}

		int recallExpire_index = cursor.getColumnIndex("recallExpire");
		if (recallExpire_index != -1) {
			message.setRecallExpire(cursor.getLong(recallExpire_index));
		}

		int tail_index = cursor.getColumnIndex("tail");
		if (tail_index != -1) {
			message.setTail(cursor.getString(tail_index));
		}

		int isshowgift_index = cursor.getColumnIndex("isshowgift");
		if (isshowgift_index != -1) {
			new StringBuilder()
					.append("isshowgift==")
					.append(cursor.getInt(isshowgift_index))
					.append("   id==").append(message.getId());
			message.setIsShowGift(cursor.getInt(isshowgift_index));
		}

		int action_index = cursor.getColumnIndex("action");
		if (action_index != -1) {
			message.setAction(cursor.getString(action_index));
		}
		// Read without a -1 check, so every query feeding this method must include extendsJson.
		message.setExtendsJson(cursor.getString(cursor.getColumnIndex("extendsJson")));
		return message;
	}

	/**
	 * Every column is read unconditionally, so the query must return all of them. Integer flags
	 * equal to 1 become true and any other value becomes false. Used for both ContactBean and the
	 * RecentlyContactBean join.
	 */
	private ContactBean cursorToContact(Cursor cursor) {
		ContactBean bean = new ContactBean();

		bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
		bean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		bean.setVerified(cursor.getInt(cursor.getColumnIndex("verified")) == 1);
		bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		bean.setError(cursor.getString(cursor.getColumnIndex("error")));
		bean.setOfficial(cursor.getInt(cursor.getColumnIndex("official")) == 1);
		bean.setSystemGroup(cursor.getInt(cursor.getColumnIndex("systemGroup")) == 1);
		bean.setCredentials(cursor.getString(cursor.getColumnIndex("credentials")));
		bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
		bean.setVerifiedType(cursor.getInt(cursor.getColumnIndex("verifiedType")));
		bean.setRealname(cursor.getString(cursor.getColumnIndex("realname")));
		bean.setExp(cursor.getLong(cursor.getColumnIndex("exp")));
		bean.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		bean.setFollowed(cursor.getInt(cursor.getColumnIndex("followed")) == 1);
		bean.setExposed(cursor.getInt(cursor.getColumnIndex("exposed")) == 1);
		bean.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		bean.setIsFriend(cursor.getInt(cursor.getColumnIndex("isFriend")) == 1);
		bean.setBlocked(cursor.getInt(cursor.getColumnIndex("blocked")) == 1);
		bean.setReplied(cursor.getInt(cursor.getColumnIndex("replied")) == 1);
		bean.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		bean.setFirstchar(cursor.getString(cursor.getColumnIndex("firstchar")));
		bean.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
		bean.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
		bean.setUnreadCount(cursor.getLong(cursor.getColumnIndex("unreadCount")));
		bean.setMsgCount(cursor.getLong(cursor.getColumnIndex("msgCount")));
		bean.setOther(cursor.getString(cursor.getColumnIndex("other")));
		bean.setStick(cursor.getInt(cursor.getColumnIndex("stick")));
		bean.setStickTime(cursor.getLong(cursor.getColumnIndex("stickTime")));
		bean.setTagId(cursor.getInt(cursor.getColumnIndex("tagId")));
		bean.setAccostStatus(cursor.getInt(cursor.getColumnIndex("accostStatus")));
		bean.setExtJson(cursor.getString(cursor.getColumnIndex("extJson")));
		bean.setMysteryOnline(cursor.getInt(cursor.getColumnIndex("isMysteryOnline")) == 1);
		bean.setIsBook(cursor.getInt(cursor.getColumnIndex("isBook")) == 1);
		bean.setIsOnline(cursor.getInt(cursor.getColumnIndex("isOnline")) == 1 ? true : false);

		return bean;
	}

	/**
	 * Creation and table setup both happen under the class lock, so concurrent first callers share
	 * one instance and none gets it back before initTables has run.
	 */
	public static MsgManager getInstance() {
		synchronized (MsgManager.class) {
			if (instance == null) {
				instance = new MsgManager();
			}
			if (!instance.initialized) {
				instance.initTables(instance.dbManager);
			}
		}
		return instance;
	}

	/**
	 * Starts with " and", so it must follow an existing where condition. It is read at each call,
	 * so queries follow whichever user is logged in at that moment.
	 */
	private String getOwnerClause() {
		return " and owner = '" + UserUtilsLite.getUserId() + "'";
	}

	/**
	 * Doubles single quotes so a value can sit inside a '...' literal, e.g. O'Neil becomes
	 * O''Neil. Null stays null and then concatenates into the SQL as the text null.
	 */
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Keeps the message's own date. traceid is the md5 of "sixin" plus that date. The lookup takes
	 * the newest row with the traceid (order by id desc limit 1), because two messages with the
	 * same date share a traceid. Returns null if the lookup finds nothing or anything throws.
	 */
	public MessageBean saveOutgoingMessage(MessageBean msg) {
		try {
			DbUtils.i.writeLock().lock();

			long now = msg.getDate();
			String traceid = MD5Util.md5("sixin" + String.valueOf(now));
			// Example: user id 42 and date 5000 give seqid "42|5000".
			String seqId = UserUtilsLite.getUserId() + "|" + now;
			msg.setSeqid(seqId);
			msg.setTraceid(traceid);
			dbManager.save(msg);

			String sql = "select id from MessageBean where traceid = '" + traceid + "' order by id desc limit 1";
			Cursor cursor = dbManager.rawQuery(sql);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
						MessageBean m = msg.clone();
						return m;
					}
				}
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
		return null;
	}

	/**
	 * Unlike saveOutgoingMessage, overwrites the date with server time and keeps any seqid already
	 * set. It also hands the message, with its new id, to ContactManager.saveDraftContact before
	 * returning a clone.
	 */
	public MessageBean saveMessageWithServerTime(MessageBean msg) {
		try {
			DbUtils.i.writeLock().lock();

			long now = ImApi.getInstance().getServerTime();
			String traceid = MD5Util.md5("sixin" + String.valueOf(now));
			msg.setDate(now);
			if (TextUtils.isEmpty(msg.getSeqid())) {
				String seqId = UserUtilsLite.getUserId() + "|" + now;
				msg.setSeqid(seqId);
			}
			msg.setTraceid(traceid);
			dbManager.save(msg);

			String sql = "select id from MessageBean where traceid = '" + traceid + "' order by id desc limit 1";
			Cursor cursor = dbManager.rawQuery(sql);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
						ContactManager.getInstance().saveDraftContact(msg);
						MessageBean m = msg.clone();
						return m;

					}
				}
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
		return null;
	}

	/**
	 * Dedupes. If any row of this owner already has the traceid, or the seqid when one is given,
	 * it returns null without saving. Otherwise it saves and reruns the same query to read the new
	 * id. Check and insert run under one write lock, so two concurrent saves of one message cannot
	 * both pass the check.
	 */
	public MessageBean saveIncomingMessage(MessageBean message) {
		String traceid = message.getTraceid();
		String seqid = message.getSeqid();
		String sql;
		// Leaving seqid out when it is empty stops an empty seqid from matching every stored row
		// whose seqid is also empty, which would mark the message as a duplicate.
		if (JhUtil.isEmpty(seqid)) {
			sql = "select id from MessageBean where traceid = '" + sqlEscape(traceid) + "'";
		} else {
			sql = "select id from MessageBean where (traceid = '" + sqlEscape(traceid) + "' or seqid = '" + sqlEscape(seqid) + "')";
		}
		sql += getOwnerClause();
		new StringBuilder()
				.append("插入数据库---")
				.append("traceid=").append(traceid)
				.append("   seqid===").append(seqid);
		try {
			DbUtils.i.writeLock().lock();

			Cursor cursor = dbManager.rawQuery(sql);
			try {
				if (cursor != null) {
					// Any row found means the message is already stored. The nested finally blocks
					// still close the cursor and release the lock.
					if (cursor.getCount() != 0) {
						return null;
					}
				}
			} finally {
				IOUtils.closeQuietly(cursor);
			}
			new StringBuilder()
					.append("插入数据库---")
					.append("alreadyExist=").append(false);
			dbManager.save(message);

			// The duplicate check found no row under this same lock, so the first row now found is
			// the one just saved.
			cursor = dbManager.rawQuery(sql);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						message.setId(cursor.getInt(cursor.getColumnIndex("id")));
						MessageBean m = message.clone();
						return m;
					}
				}
			} catch (Exception e) {
				LogManagerLite.getInstance().log("zhannei","插入数据库---Exception==1111"+e.getMessage());
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		} catch (Exception e) {
			LogManagerLite.getInstance().log("zhannei","插入数据库---发生Exception=="+e.getMessage());
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}

		// should not happen
		LogManagerLite.getInstance().log("zhangnnei","saveIncoming failed,this shoulda not happen");
		// Reached when the saved row cannot be read back or an exception was caught. Callers get
		// the same null as for a duplicate.
		return null;
	}

	/**
	 * Same steps as saveMessageWithServerTime, except the traceid is hashed from "bralefen" plus
	 * the time. The lookup has no ordering, so the first matching row supplies the id.
	 * ContactManager.saveAccostedContact is called instead of saveDraftContact.
	 */
	public MessageBean saveMessage(MessageBean msg) {
		try {
			DbUtils.i.writeLock().lock();

			long now = ImApi.getInstance().getServerTime();
			String traceid = MD5Util.md5("bralefen" + String.valueOf(now));
			msg.setDate(now);
			new StringBuilder().append("插入消息Seqid===").append(msg.getSeqid());
			if (TextUtils.isEmpty(msg.getSeqid())) {
				String seqId = UserUtilsLite.getUserId() + "|" + now;
				msg.setSeqid(seqId);
			}
			msg.setTraceid(traceid);
			dbManager.save(msg);

			String sql = "select id from MessageBean where traceid = '" + traceid + "'";
			Cursor cursor = dbManager.rawQuery(sql);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
						ContactManager.getInstance().saveAccostedContact(msg);
						MessageBean m = msg.clone();
						return m;
					}
				}
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		} catch (Exception e) {
			new StringBuilder()
					.append("插入消息失败")
					.append("e=").append(e.getMessage());
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
		return null;
	}

	/**
	 * 按给定的列更新消息
	 * @param message
	 * @param keep
	 */
	public void updateMessage(MessageBean message, String... keep) {
		try {
			DbUtils.i.writeLock().lock();
			// Exceptions are printed and swallowed, so the caller gets no sign of failure.
			dbManager.update(message, keep);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	/**
	 * 更新消息展示礼物状态
	 * @param isShowgift 展示状态
	 * @param id 消息id
	 */
	public void updateShowGift(int isShowgift, int id) {
		try {
			DbUtils.i.writeLock().lock();
			// Both values are ints, so plain concatenation gives valid SQL. There is no owner
			// clause, so the row is matched by id alone.
			String sql = "update MessageBean set isshowgift = " + isShowgift + " where id = " + id;
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	/**
	 * 批量将指定uid的消息状态设为5
	 * @param uids
	 */
	public void markMessagesFailed(List<String> uids) {
		// Returns early so an empty "in ()" list is never built.
		if (uids == null || uids.isEmpty()) {
			return;
		}

		// Builds a quoted, escaped list, e.g. [a, b'c] becomes ('a','b''c').
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		int count = uids.size();
		for (int i = 0; i < count; ++i) {
			sb.append("'" + sqlEscape(uids.get(i)) + "'");
			if (i != count - 1) {
				sb.append(",");
			}
		}
		sb.append(")");

		String sql = "update MessageBean set status = 5 where uid in " + sb.toString() + getOwnerClause();

		try {
			DbUtils.i.writeLock().lock();
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	/**
	 * 获取一个UID下所有消息数量（不包括type为7的消息）
	 */
	public int getMessageCount(String uid) {
		// The count is aliased as "count" so getColumnIndex can find it. Returns 0 when there is
		// no row or the query throws.
		String sql = "select count(id) count from MessageBean where type <> 7 and uid = '" + sqlEscape(uid) + "'" + getOwnerClause();
		Cursor cursor = null;
		int count = 0;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return count;
	}

	/**
	 * 获取一个UID下发出消息数量（不包括type为7的消息）
	 */
	public int getOutgoingCount(String uid) {
		// uid goes into the SQL without quotes, so it must be text SQLite can parse as a literal,
		// such as a string of digits.
		String sql = "select count(id) count from MessageBean " +
				"where type <> 7 and outgoing = 1 and uid = " + uid + getOwnerClause();
		Cursor cursor = null;
		int count = 0;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return count;
	}

	/**
	 * Tables are created before the trigger and the url update, because both refer to these
	 * tables. initialized is set only after every step succeeds.
	 */
	public void initTables(DbManager db) {
		db.createTableIfNotExist(MessageBean.class);
		db.createTableIfNotExist(GarbageBean.class);
		createTriggersAndFixUrls(db);
		initialized = true;
	}

	/**
	 * Ids are integers joined without quotes, e.g. [3, 7] becomes (3,7). No owner clause is added.
	 */
	public void deleteGarbageByIds(List<Integer> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		int count = ids.size();
		for (int i = 0; i < count; ++i) {
			sb.append(ids.get(i));
			if (i != count - 1) {
				sb.append(",");
			}
		}
		sb.append(")");

		String sql = "delete from GarbageBean where id in " + sb.toString();
		try {
			DbUtils.i.writeLock().lock();
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	/**
	 * The event is posted while the write lock is still held. For a type 3 row the delete also
	 * fires the GarbageBean trigger.
	 */
	public boolean deleteMessageById(int id) {
		try {
			DbUtils.i.writeLock().lock();
			dbManager.execSQL("delete from MessageBean where id = " + id);
			EventBusManager.getInstance().getEventBus().post(new ChatContentDeleteBean());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
		return true;
	}

	/**
	 * startId is compared with the date column. When it is positive, only this uid's rows dated
	 * before it are deleted. Zero or a negative value deletes all of the uid's rows for this
	 * owner.
	 */
	public void deleteMessagesByUid(String fromUid, long startId) {
		try {
			DbUtils.i.writeLock().lock();
			String sql = "delete from MessageBean where  uid = '" + sqlEscape(fromUid) + "'" + getOwnerClause();
			if (startId > 0) {
				sql += " and date < " + startId;
			}
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	public void deleteMessagesByUids(List<String> fromUid) {

		try {
			DbUtils.i.writeLock().lock();

			// TextUtils.join places the uids as given, without quotes, e.g. [1, 2] becomes "uid in
			// (1,2)", so each must be a valid SQL literal by itself. A null list makes join throw,
			// which is caught and printed.
			String sql = "delete from MessageBean where uid in (" + TextUtils.join(",", fromUid) + ")" + getOwnerClause();
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	/**
	 * Returns this owner's friends whose realname or pinyin contains the keyword, or whose userid
	 * equals it, sorted by pinyin. Example: "li" gives like '%li%'. A % or _ in the keyword still
	 * acts as a LIKE wildcard.
	 */
	public List<ContactBean> searchFriends(String keyword) {
		List<ContactBean> contacts = new LinkedList<ContactBean>();
		// 转义单引号，避免破坏SQL语句
		String escaped = keyword == null ? null : keyword.replace("'", "''");
		String sql = "select * from ContactBean where " +
				"(realname like '%" + escaped + "%' or pinyin like '%" + escaped + "%' " +
				"or userid = '" + escaped + "') and isFriend = 1" +
				getOwnerClause() + " order by pinyin";
		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ContactBean contact = cursorToContact(cursor);
					contacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return contacts;
	}

	/**
	 * Reads every status 4 row for this uid and owner but keeps only the last one the cursor
	 * visits, then deletes all of them, so at most one is returned. Returns null, and deletes
	 * nothing, when no such row exists. Takes the write lock because it deletes.
	 */
	public MessageBean popFailedMessage(String uid) {
		MessageBean msg = null;
		String sql = "select * from MessageBean where  status = 4 and uid = '" + sqlEscape(uid) + "'" + getOwnerClause();
		Cursor cursor = null;
		try {
			DbUtils.i.writeLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					msg = cursorToMessage(cursor);
				} while (cursor.moveToNext());
			}
			if (msg != null) {
				sql = "delete from MessageBean where status = 4 and uid = '" + sqlEscape(uid)  + "'" + getOwnerClause();
				dbManager.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.writeLock().unlock();
		}
		return msg;
	}


	/**
	 * Returns the lowest-id row of type 1 or 3 for this uid whose status is not 6, or null.
	 */
	public MessageBean findFirstMessageByUid(String uid) {
		MessageBean msg = null;
		String sql = "select * from MessageBean where (type = 1 or type = 3) and uid = '" + sqlEscape(uid) + "'";
		sql += " and status <> 6";
		sql += getOwnerClause() + " order by id limit 1";

		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				msg = cursorToMessage(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return msg;
	}

	public List<GarbageBean> getGarbageList() {
		try {
			DbUtils.i.readLock().lock();
			// Returns null when findAll throws, as opposed to a list.
			List<GarbageBean> garbages = DbManager.getInstance().findAll(GarbageBean.class);
			return garbages;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.readLock().unlock();
		}
		return null;
	}

	public MessageBean findMessageById(int id) {
		MessageBean msg = null;
		// Owner-scoped, so an id that belongs to another user's row yields null.
		String sql = "select * from MessageBean where id = " + id + getOwnerClause();

		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				msg = cursorToMessage(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return msg;
	}
	public MessageBean findMessageByMessageId(String messageid) {
		MessageBean msg = null;
		String sql = "select * from MessageBean where messageid = '" + sqlEscape(messageid) + "'" + getOwnerClause();

		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				msg = cursorToMessage(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return msg;
	}


	/**
	 * Pages backwards: returns up to limit rows with id below startId, newest first. Pass 0 for
	 * the first page, then the smallest id returned. Example: limit 20 and startId 500 return the
	 * 20 highest ids under 500. Rows of type 7 or status 6 are skipped.
	 */
	public List<MessageBean> listMessagesByUid(String uid, int limit, int startId) {
		List<MessageBean> msgs = new LinkedList<MessageBean>();
		String sql = "select * from MessageBean where type <> 7 and uid = '" + sqlEscape(uid) + "'";
		if (startId > 0) {
			sql += " and id < " + startId;
		}

		sql += " and status <> 6";
		sql += getOwnerClause() + " order by id desc limit " + limit;

		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MessageBean msg = cursorToMessage(cursor);
					msgs.add(msg);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}

		return msgs;
	}

	/**
	 * True when this owner's ContactBean table has at least one friend row with this userid. False
	 * on error.
	 */
	public boolean hasFriend(String uid) {
		String sql = "select count(id) count from ContactBean where isFriend = 1 and userid = '" + sqlEscape(uid) + "'" +
				getOwnerClause();
		boolean exist = false;
		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				exist = (count > 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return exist;
	}

	public boolean hasOutgoing(String uid) {
		String sql = "select count(id) count from MessageBean where outgoing = 1 and uid = '" + sqlEscape(uid) + "'" +
				getOwnerClause();
		boolean exist = false;
		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				exist = (count > 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return exist;
	}

	/**
	 * Writes the owner condition inline; the text matches getOwnerClause.
	 */
	public boolean hasIncoming(String uid) {
		String sql = "select count(id) count from MessageBean where outgoing = 0 and uid = '" + sqlEscape(uid) + "'" +
				" and owner = '" + UserUtilsLite.getUserId() + "'";
		boolean exist = false;
		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				exist = (count > 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return exist;
	}

	/**
	 * moveToNext on a fresh cursor moves to its first row. If the query throws, count stays 0 and
	 * the result is true.
	 */
	public boolean hasNoMessages(String uid) {
		String sql = String.format("select count(id) as cnt from MessageBean " +
				"where uid = '%s' and owner = '%s'", sqlEscape(uid), getOwnerUid());
		int count = 0;
		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("cnt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return count == 0;
	}

	/**
	 * Returns this owner's contacts with isBook set, sorted by pinyin.
	 */
	public List<ContactBean> listBookContacts() {
		List<ContactBean> contacts = new LinkedList<ContactBean>();
		String sql = "select * from ContactBean where isBook = 1"
				+ getOwnerClause() + " order by pinyin";

		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ContactBean contact = cursorToContact(cursor);
					contacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return contacts;
	}

	public List<ContactBean> listRecentFriends() {
		List<ContactBean> contacts = new LinkedList<ContactBean>();
		// Takes distinct uids from the owner's messages, leaving out the user's own id, and
		// left-joins them to the owner's RecentlyContactBean rows. The isFriend = '1' filter drops
		// uids with no contact row, because the joined isFriend is then null. The limit of 5 caps
		// the result.
		String sql = "SELECT * from " +
				"(SELECT DISTINCT uid FROM MessageBean  where owner = '" + UserUtilsLite.getUserId() + "' and uid <> '" + UserUtilsLite.getUserId()+"' order by id desc ) as t " +
				"left join " +
				"(SELECT * FROM RecentlyContactBean where owner = '" + UserUtilsLite.getUserId() + "' ) as c on t.uid= c.userid where isFriend = '1'" +
				" limit 5";
		new StringBuilder()
				.append("sql==")
				.append(sql);
		Cursor cursor = null;
		try {
			DbUtils.i.readLock().lock();
			cursor = dbManager.rawQuery(sql);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ContactBean contact = cursorToContact(cursor);
					contacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
			DbUtils.i.readLock().unlock();
		}
		return contacts;
	}

	public void markMessageRead(int messageId) {
		try {
			DbUtils.i.writeLock().lock();
			// Matched by id alone, with no owner clause.
			String sql = "update MessageBean set read = 1 where  id = '" + messageId + "'";
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}

	/**
	 * 将一个UID下的消息标为已读，不处理type为2的消息
	 * @param uid
	 */
	public void markUidRead(String uid) {
		// Owner-scoped. Messages of type 2 keep their read value.
		try {
			DbUtils.i.writeLock().lock();
			String sql = "update MessageBean set read = 1 where  uid = '" + sqlEscape(uid) + "' and type <> 2" +
					getOwnerClause();
			dbManager.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.i.writeLock().unlock();
		}
	}
}
