/*
 * Maps chat messages between Message objects and the message table, joining the user table on
 * reads. genContentValues derives the conversation and talker ids from chat type and direction,
 * and adds columns that depend on the message type. genMessage rebuilds a message from one joined
 * row. The talker's nickname and avatar come from the joined user columns, or from UserCache when
 * both are empty, and the body, ext and user JSON are parsed. During reads, checkDb saves a cached
 * user into the user table when no stored record exists, at most once per talker id for each
 * helper instance. query and insert are synchronized on the helper, but insertList is not.
 * Failures are caught, so callers get -1, a short list or unchanged items.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeImageAtBody;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageTableHelper extends AbstractTableHelper implements ITableHelperInterface<Message> {

    /**
     * 消息id
     */
    public static final String FEILD_MSG_ID = "msgId";
    /**
     * 消息服务端id
     */
    public static final String FEILD_MSG_SVR_ID = "msgSvrId";
    /**
     * 会话id
     */
    public static final String FEILD_CONVERSATION_ID = "conversationId";
    /**
     * 消息类型
     */
    public static final String FEILD_TYPE = "type";
    /**
     * 消息状态
     */
    public static final String FEILD_STATUS = "status";
    /**
     * 消息发送方向
     */
    public static final String FEILD_DIRECT = "isSend";
    /**
     * 消息创建时间
     */
    public static final String FEILD_CREATE_TIME = "createTime";
    /**
     * 文本消息payload
     */
    public static final String FEILD_CONTENT = "content";
    /**
     * 消息记录的活动标记
     */
    public static final String FEILD_ACTIVE_MARK = "active_mark";
    /**
     * 消息记录的角色
     */
    public static final String FEILD_ROLE = "role";
    /**
     * 消息记录的缩略图路径
     */
    public static final String FEILD_IMG_PATH = "imgPath";
    /**
     * 已读状态标识
     */
    public static final String FEILD_READ_TYPE = "readType";
    /**
     * 会话类型
     */
    public static final String FEILD_CHAT_TYPE = "chatType";
    /**
     * 谈话人
     */
    public static final String FEILD_TALKER_ID = "talkerId";
    /**
     * @用户id
     */
    public static final String FEILD_AT_USER_IDS = "atUserIds";
    /**
     * 发送请求id
     */
    public static final String FEILD_TRACE_ID = "traceId";
    /**
     * 是否重发消息
     */
    public static final String FEILD_IS_RESEND = "isReSend";
    /**
     * 扩展字段
     */
    public static final String FEILD_EXT = "ext";
    /**
     * 用户信息json
     */
    public static final String FEILD_USER_JSON = "text1";
    /**
     * msgId=?
     */
    public static final String CONDITION_MSG_ID = "msgId=?";
    /**
     * conversationId=? and msgId=?
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID = "conversationId=? and msgId=?";
    /**
     * conversationId=? and msgId>=? and msgId<=?
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID_RANGE =
            "conversationId=? and msgId>=? and msgId<=?";
    /**
     * conversationId=? and msgId<?
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID_TO = "conversationId=? and msgId<?";
    /**
     * 会话id=?
     */
    public static final String CONDITION_CONVERSATION_ID = "conversationId=?";
    /**
     * conversationId=? and type=?
     */
    public static final String CONDITION_CONVERSATION_ID_AND_TYPE = "conversationId=? and type=?";
    /**
     * content=?
     */
    public static final String CONDITION_CONTENT_ID = "content=?";
    /**
     * conversationId=? and msgSvrId=?
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSGSVR_ID = "conversationId=? and msgSvrId=?";
    /**
     * msgSvrId=?
     */
    public static final String CONDITION_MSG_SVR_ID = "msgSvrId=?";
    /**
     * msgSvrId=?
     */
    public static final String CONDITION_MSGSVR_ID = FEILD_MSG_SVR_ID + "=?";
    /**
     * readType=?
     */
    public static final String CONDITION_READ_TYPE = "readType=?";
    /**
     * traceId=?
     */
    public static final String CONDITION_TRACE_ID = "traceId=?";
    /**
     * conversationId=? and readType=?
     */
    public static final String CONDITION_CONVERSATION_ID_AND_READ_TYPE =
            CONDITION_CONVERSATION_ID + " and " + CONDITION_READ_TYPE;
    /**
     * conversationId=? and readType=? and type<>3
     */
    public static final String CONDITION_CONVERSATION_ID_AND_READ_TYPE_EXCEPT_AUDIO =
            CONDITION_CONVERSATION_ID_AND_READ_TYPE + " and type<>3";
    /**
     * status in (?,?,?) and msgId>?
     */
    public static final String CONDITION_UNSEND_MSG = "status in (?,?,?) and msgId>?";

    /**
     * createTime desc, msgId desc
     */
    public static final String ORDER_TIME_DESC_AND_MSG_ID_DESC = FEILD_CREATE_TIME + " desc, " + FEILD_MSG_ID + " " +
            "desc";
    /**
     * createTime asc, msgId asc
     */
    public static final String ORDER_TIME_ASC_AND_MSG_ID_ASC = FEILD_CREATE_TIME + " asc, " + FEILD_MSG_ID + " asc";
    /**
     * msgId asc
     */
    public static final String ORDER_MSG_ID_ASC = FEILD_MSG_ID + " asc";
    /**
     * msgId desc
     */
    public static final String ORDER_MSG_ID_DESC = FEILD_MSG_ID + " desc";

    /**
     * Talker ids that checkDb has already handled in this helper instance. The entry is stored
     * before the lookup, so an id is checked only once even if the save fails. Nothing here
     * removes entries.
     */
    private final LongSparseArray<Boolean> dbCheckCache = new LongSparseArray<>();

    public MessageTableHelper(Context appContext, String userId, String dbKey) {
        super(appContext, userId, dbKey);
    }

    /**
     * Skips when there is no user or the id is already in the cache. Otherwise it asks the save
     * executor for the stored user and saves bizUser only when that lookup returns null. It runs
     * on the thread that is reading messages.
     */
    private void checkDb(long userId, BizUser bizUser) {
        if (null == bizUser || dbCheckCache.get(userId, false)) {
            return;
        }
        dbCheckCache.put(userId, true);
        BizUser user = QChatAgent.getInstance().getSaveExecutor().queryBizUser(userId);
        if (null == user) {
            QChatAgent.getInstance().getSaveExecutor().saveBizUser(bizUser);
        }
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.message.toString();
    }

    /**
     * Builds one message row. No msgId column is put here. insertList takes the id back from the
     * insert result.
     */
    public static ContentValues genContentValues(Message msg) {
        String content = MessageUtils.getMessageContent(msg.getType(), msg.getBody());

        long conversationId;
        long talkerId;
        // Worked cases. A group message received from user 7 in group 100 gives conversationId 100
        // and talkerId 7. A group message sent to group 100 gives 100 for both. A single chat with
        // user 42 gives 42 for both, in either direction. talkerId differs from conversationId
        // only for received group messages.
        if (Message.ChatType.GroupChat == msg.getChatType()) {
            conversationId = msg.getTo().getId();

            if (Message.Direct.SEND != msg.getDirect()) {
                talkerId = msg.getFrom().getId();
            } else {
                talkerId = conversationId;
            }
        } else {
            if (Message.Direct.SEND == msg.getDirect()) {
                conversationId = msg.getTo().getId();
            } else {
                conversationId = msg.getFrom().getId();
            }
            talkerId = conversationId;
        }

        // For UNKONWN, the raw original type is stored instead of the enum value. genMessage
        // restores it with setOriginType, so an unrecognised type keeps its number when it is
        // saved and read again.
        int type = msg.getType() == Message.Type.UNKONWN ? msg.getOriginType() : msg.getType().getValue();

        ContentValues cv = new ContentValues();

        cv.put(FEILD_TYPE, type);
        cv.put(FEILD_STATUS, msg.getStatus().getValue());
        cv.put(FEILD_DIRECT, msg.getDirect().getValue());
        cv.put(FEILD_CREATE_TIME, msg.getMsgTime());
        cv.put(FEILD_CONVERSATION_ID, conversationId);
        cv.put(FEILD_TALKER_ID, talkerId);
        cv.put(FEILD_CONTENT, content);
        cv.put(FEILD_ACTIVE_MARK, msg.getActiveMarkText());
        cv.put(FEILD_ROLE, msg.getRole());
        cv.put(FEILD_READ_TYPE, msg.getReadType().getValue());
        cv.put(FEILD_CHAT_TYPE, msg.getChatType().getValue());
        cv.put(FEILD_TRACE_ID, msg.getTraceId());
        cv.put(FEILD_IS_RESEND, CommonUtils.bool2int(msg.getIsResend()));

        // A server id of 0 or less is not written, so an update keeps whatever server id is
        // already stored.
        if (msg.getMsgSvrId() > 0) cv.put(FEILD_MSG_SVR_ID, msg.getMsgSvrId());

        // The casts rely on the body class matching the type; a mismatched body throws
        // ClassCastException. IMAGE stores the tiny path. AT and NOTICE_IMAGE store the @ user
        // ids. BURST stores the generated ext only when it is non-empty.
        if (Message.Type.IMAGE == msg.getType()) {
            ImageMessageBody imageMessageBody = (ImageMessageBody) msg.getBody();
            cv.put(FEILD_IMG_PATH, imageMessageBody.getTinyPath());
        } else if (Message.Type.AT == msg.getType()) {
            AtMessageBody atMessageBody = (AtMessageBody) msg.getBody();
            cv.put(FEILD_AT_USER_IDS, atMessageBody.getAtUserIds());
        } else if (Message.Type.NOTICE_IMAGE == msg.getType()) {
            NoticeImageAtBody atMessageBody = (NoticeImageAtBody) msg.getBody();
            cv.put(FEILD_AT_USER_IDS, atMessageBody.getAtUserIds());
        } else if (Message.Type.BURST == msg.getType()) {
            String ext = MessageUtils.genMessageExt(msg);
            if (!TextUtils.isEmpty(ext)) cv.put(FEILD_EXT, ext);
        }

        if(!TextUtils.isEmpty(msg.userJson)) cv.put(FEILD_USER_JSON, msg.userJson);

        return cv;
    }

    /**
     * Expects a row from query's join. The columns nickname, avatarUrl and extInfo are not
     * constants of this table. A row without them makes getColumnIndexOrThrow throw, and query's
     * catch then ends the list.
     */
    private Message genMessage(Cursor query) {
        if (null == query) return null;

        int msgId = query.getInt(query.getColumnIndexOrThrow(FEILD_MSG_ID));
        long msgSvrId = query.getLong(query.getColumnIndexOrThrow(FEILD_MSG_SVR_ID));
        long conversationId = query.getLong(query.getColumnIndexOrThrow(FEILD_CONVERSATION_ID));
        int type = query.getInt(query.getColumnIndexOrThrow(FEILD_TYPE));
        int status = query.getInt(query.getColumnIndexOrThrow(FEILD_STATUS));
        int direct = query.getInt(query.getColumnIndexOrThrow(FEILD_DIRECT));
        long msgTmp = query.getLong(query.getColumnIndexOrThrow(FEILD_CREATE_TIME));
        String content = query.getString(query.getColumnIndexOrThrow(FEILD_CONTENT));
        String active_mark = query.getString(query.getColumnIndexOrThrow(FEILD_ACTIVE_MARK));
        int role = query.getInt(query.getColumnIndexOrThrow(FEILD_ROLE));

        // 缩略图本地路径
        String imgPath = query.getString(query.getColumnIndexOrThrow(FEILD_IMG_PATH));
        // 已读状态
        int readTypeValue = query.getInt(query.getColumnIndexOrThrow(FEILD_READ_TYPE));
        // 会话类型
        int chatTypeValue = query.getInt(query.getColumnIndexOrThrow(FEILD_CHAT_TYPE));
        // 消息发送者id
        long talkerId = query.getLong(query.getColumnIndexOrThrow(FEILD_TALKER_ID));
        // 重发标志
        int isReSend = query.getInt(query.getColumnIndexOrThrow(FEILD_IS_RESEND));
        // ext
        String ext = query.getString(query.getColumnIndexOrThrow(FEILD_EXT));
        String userJson = query.getString(query.getColumnIndexOrThrow(FEILD_USER_JSON));

        Message.Type eType = Message.Type.setValue(type);
        Message.Status eStatus = Message.Status.setValue(status);
        Message.Direct eDirect = Message.Direct.setValue(direct);

        Message.ReadType eReadType = Message.ReadType.setValue(readTypeValue);
        Message.ChatType eChatType = Message.ChatType.setValue(chatTypeValue);

        Message msg = new Message();
        // 基本信息
        msg.setMsgId(msgId);
        msg.setMsgSvrId(msgSvrId);
        msg.setType(eType);
        msg.setStatus(eStatus);
        msg.setDirect(eDirect);
        msg.setMsgTime(msgTmp);
        msg.setReadType(eReadType);
        msg.setChatType(eChatType);
        msg.setConversationId(conversationId);

        msg.setIsResend(CommonUtils.int2bool(isReSend));

        // With the left join, a message whose talker has no user row gets null for these columns.
        // That sends it into the UserCache fallback below.
        String fromNickname = CommonUtils.nicknameDecode(query.getString(query.getColumnIndexOrThrow("nickname")));
        String fromAvatar = query.getString(query.getColumnIndexOrThrow("avatarUrl"));
        // Talker
        Contact talker = new Contact();
        talker.setId(talkerId);
        // The cache is consulted only when both name and avatar are empty. Example: a stored
        // nickname with a null avatar skips the cache and keeps the null avatar. A cache hit also
        // triggers checkDb, which may save that user for later joins.
        if (TextUtils.isEmpty(fromNickname) && TextUtils.isEmpty(fromAvatar)) {
            BizUser bizUser = UserCache.getUser(talkerId);
            if (bizUser != null) {
                fromNickname = bizUser.getNickname();

                fromAvatar = bizUser.getAvatar();
            }
            if (bizUser != null) {
                checkDb(talkerId, bizUser);
            }
        }
        talker.setNickname(fromNickname);
        talker.setAvatar(fromAvatar);
        // For a sent message the talker becomes the recipient, and from is not set here. For a
        // received message it becomes the sender, as a BizUser carrying the joined extInfo JSON
        // when present.
        if (Message.Direct.SEND == eDirect) {
            msg.setTo(talker);
        } else {
            BizUser bizUser = new BizUser(talker);
            String extInfo = query.getString(query.getColumnIndexOrThrow("extInfo"));
            if (!TextUtils.isEmpty(extInfo)) {
                BizUserExtInfo bizUserExtInfo = new BizUserExtInfo();
                bizUserExtInfo.setOriginJsonStr(extInfo);

                bizUser.setUserExtInfo(bizUserExtInfo);
            }
            msg.setFrom(bizUser);
        }

        if (Message.Type.UNKONWN == eType) msg.setOriginType(type);

        String traceId = query.getString(query.getColumnIndexOrThrow(FEILD_TRACE_ID));
        msg.setTraceId(traceId);

        // set type & content
        MessageBody body = MessageUtils.genMessageBody(eType, content);

        if (Message.Type.IMAGE == eType) {
            ImageMessageBody baseMessageBody = (ImageMessageBody) body;
            baseMessageBody.setTinyPath(imgPath);

            // For a sent image with no local tiny path, the stored path doubles as the local one.
            if (Message.Direct.SEND == eDirect && TextUtils.isEmpty(baseMessageBody.getTinyLocalPath())) {
                baseMessageBody.setTinyLocalPath(imgPath);
            }
        } else if (Message.Type.AT == eType) {
            String atUserIds = query.getString(query.getColumnIndexOrThrow(FEILD_AT_USER_IDS));
            AtMessageBody atMessageBody = (AtMessageBody) body;
            atMessageBody.setAtUserIds(atUserIds);
        } else if (Message.Type.NOTICE_IMAGE == eType) {
            String atUserIds = query.getString(query.getColumnIndexOrThrow(FEILD_AT_USER_IDS));
            NoticeImageAtBody atMessageBody = (NoticeImageAtBody) body;
            atMessageBody.setAtUserIds(atUserIds);
        }

        msg.addBody(body);

        msg.setActiveMark(active_mark);
        msg.setRole(role);

        // Only a non-empty ext is handed to parseMessageExt, which works on msg itself.
        if (!TextUtils.isEmpty(ext)) MessageUtils.parseMessageExt(msg, ext);

        // The "extends" string is parsed into an AuchorBean. The top-level user_id, name and
        // avatar then overwrite its id, nickname and avatar. Malformed JSON, or a null bean
        // causing a NullPointerException on the field writes, is printed and leaves msg.user
        // unset. The rest of the message is still returned.
        if (!TextUtils.isEmpty(userJson)) {
            AuchorBean user;
            try {
                JSONObject object = new JSONObject(userJson);
                user = JSONUtils.fromJson(
                        AuchorBean.class,
                        object.optString("extends"));

                user.uid = user.userid = object.optString("user_id");
                user.nickname = object.optString("name");
                user.avatar = object.optString("avatar");
                msg.user = user;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return msg;
    }

    private long insertOne(Message item) {
        ContentValues cv = genContentValues(item);
        return mDB.insertOrThrow(getTableName(), null, cv);
    }

    /**
     * Inserts in one transaction. Each successful insert writes its row id back into the item's
     * msgId. A failing item is printed, keeps its old msgId and stays in the returned list. The
     * same list object is returned even when opening the database failed.
     */
    @Override
    public List<Message> insertList(List<Message> items) {
        try {
            openDB();
            mDB.beginTransaction();
            for (Message item : items) {
                try {
                    long messageId = insertOne(item);
                    item.setMsgId(messageId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable e) {
        }
        closeDB();

        return items;
    }

    @Override
    public synchronized List<Message> query(String where, String[] selectionArgs) {
        // Message and user columns arrive in one row. A column name present in both tables must be
        // qualified in where to avoid an ambiguity error, which would end in an empty result. A
        // where text that starts with an order or limit clause is appended without "where".
        boolean noCondition = startsWithOrderOrLimit(where);
        // Example: where "conversationId=? order by msgId desc" gives "select * from <message>
        // left join <bizUser> on talkerId=userId where conversationId=? order by msgId desc". The
        // left join keeps messages whose talker has no user row.
        String sql =
                "select * " + "from " + getTableName() + " left join " + IDBManagerInterface.TableName.bizUser
                        + " on talkerId=userId " + (noCondition ? "" : "where ") + where;
        Cursor query = null;
        List<Message> result = new ArrayList<>();
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(selectionArgs));
            query = mDB.rawQuery(sql, selectionArgs);

            Message message;
            while (query.moveToNext()) {
                message = genMessage(query);
                if (null != message) {
                    result.add(message);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The cursor is closed before closeDB whether the loop finished or threw; it is null if
        // opening or rawQuery failed.
        if (null != query && !query.isClosed()) {
            query.close();
        }
        closeDB();

        return result;
    }

    /**
     * Returns the new row id, or -1 on any failure. Unlike insertList, it does not write the id
     * back into the item.
     */
    @Override
    public synchronized long insert(Message item) {
        long insertId = -1;
        try {
            openDB();
            insertId = insertOne(item);
        } catch (Throwable e) {
            // fail
        }
        closeDB();

        return insertId;
    }
}
