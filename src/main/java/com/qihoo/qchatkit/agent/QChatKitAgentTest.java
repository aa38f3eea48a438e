/*
 * Exercises QChatKitAgent with sample chat operations and logs every callback result. The image
 * flow is a chain of callbacks: compress the picture, request an upload address, upload the
 * thumbnail, request a download URL, attach that URL to the image body, and finally send the
 * message. The same Message object is carried through each step's closures. Text and @ messages
 * are built by genGroupSendMessage and sent in one call. The group operations each make a single
 * agent call with fixed ids. The class-wide dataKey is passed to both the upload-URL and the
 * download-URL request.
 */
package com.qihoo.qchatkit.agent;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.utils.JobWorker;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.FileMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.s3.upload.LiveCloudUpload;
import com.qihoo.qchat.s3.upload.OnUploadListener;
import com.qihoo.qchat.s3.upload.utils.UploadError;
import com.qihoo.qchat.thumbnails.CompressListener;
import com.qihoo.qchat.thumbnails.CompressorManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QChatKitAgentTest {
    final static String TAG = "QChatKitAgentTest";
    /**
     * Generated once, when the class is initialised, and then shared by every upload-URL and
     * download-URL request in the process, so all of them carry the same key.
     */
    private static String dataKey = CommonUtils.genTraceId();

    public static void runTest(Context ctx) {
    }

    /**
     * Supplies a fixed group, user and image path to the public overload.
     */
    private static void testSendImgMsgs() {
        long currGroupId = 2000025;
        long currUid = 43865077;
        String localPath = "/sdcard/long.jpg";
        testSendImgMsgs(currGroupId, currUid, localPath);
    }

    /**
     * An absent or zero-length file returns before any work, with no log and no callback.
     * Otherwise the file is compressed for the group, and on success the three paths returned are
     * passed to the five-argument overload. Compression errors are only logged.
     */
    public static void testSendImgMsgs(long gid, long uid, String imgPath) {
        File file = new File(imgPath);
        if (!file.exists() || file.length() == 0) {
            return;
        }

        CompressorManager.getInstance().compress(file, gid, new CompressListener() {
            @Override
            public void onSuccess(String thumbnailPath, String tinyLocalPath, String tinyRemotePath) {
                Logger.i("QChatKitAgentTest", "testSendImgMsgs onSuccess thumbnailsPath:" + thumbnailPath + ", tinyLocalPath:" + tinyLocalPath + ", tinyPath:" + tinyRemotePath);
                // Resolves to the five-argument overload, not to this method, so there is no
                // recursion.
                testSendImgMsgs(gid, uid, thumbnailPath, tinyLocalPath, tinyRemotePath);
            }

            @Override
            public void onError(Throwable e) {
                Logger.i("QChatKitAgentTest", "testSendImgMsgs onError :" + e.getMessage());
            }
        });
    }

    //  发送图片消息
    public static void testSendImgMsgs(final long gid, final long uid, String thumbnailPath, String localPath, String remotePath) {
        // The image body is built from the three compression outputs: thumbnail, tiny local path
        // and tiny remote path. The thumbnail file is the one that is measured and uploaded. If
        // that file is missing, the message already built is dropped and nothing is sent.
        TimerUtils.start("testUpload");
        final Message msg = genGroupSendMessage(gid, uid);

        msg.setType(Message.Type.IMAGE);
        final ImageMessageBody msgBody = new ImageMessageBody();
        msgBody.setThumbnailUrl(thumbnailPath);
        msgBody.setLocalUrl(localPath);
        msgBody.setTinyPath(remotePath);
        msg.addBody(msgBody);
        final File file = new File(thumbnailPath);
        if (!file.exists()) {
            //文件不存在
            Logger.i("QChatKitAgentTest", "testUpload failed img no exist");
            return;
        }
        final long imgSize = file.length();
        // The parallel count is derived from the thumbnail's byte size, and the same count goes
        // into the upload-URL request.
        final int paralllel = LiveCloudUpload.getParallel(imgSize);

        // 获取文件上传地址
        QChatKitAgent.asyncGetUploadUrl(1, gid, imgSize, paralllel, 0, dataKey, new QChatCallback<JSONObject>() {

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testGetUploadUrl onError errno:" + errno + ",errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(JSONObject object) {
                Logger.i("QChatKitAgentTest", "testGetUploadUrl onSuccess:" + object);
                String token = object.optString("token");
                String host = object.optString("url");
                upload(msg, file, token, host);
            }

        });

        TimerUtils.stop();
    }

    /**
     * Mirrors genGroupSendMessage but for the receiving side. The sender gets a nickname built
     * from its id, and the direction is RECEIVE.
     */
    private static Message genGroupReceiveMessage(long gid, long fromUid) {
        Message msg = new Message();

        BizUser from = new BizUser();
        from.setId(fromUid);
        from.setNickname("from" + fromUid);
        msg.setFrom(from);

        Contact to = new Contact();
        to.setId(gid);
        to.setNickname("targetGroup");
        msg.setTo(to);

        // 接收方向的会话ID取发送者ID
        msg.setTraceId(CommonUtils.genTraceId());
        msg.setConversationId(from.getId());
        msg.setDirect(Message.Direct.RECEIVE);
        msg.setChatType(Message.ChatType.GroupChat);

        return msg;
    }

    /**
     * Every call draws a fresh trace id, so each message built here is distinct even when the
     * group and user are the same. The image, text and @ flows all start from this template and
     * then set their own type and body.
     */
    private static Message genGroupSendMessage(long gid, long uid) {
        Message msg = new Message();

        BizUser from = new BizUser();
        from.setId(uid);
        from.setNickname("self");
        msg.setFrom(from);

        Contact to = new Contact();
        to.setId(gid);
        to.setNickname("targetGroup");
        msg.setTo(to);

        // 取本地sdk中的一个UUID,ConversationId 是会话目标ID，这里取群ID
        msg.setTraceId(CommonUtils.genTraceId());
        msg.setConversationId(gid);
        msg.setDirect(Message.Direct.SEND);
        msg.setChatType(Message.ChatType.GroupChat);

        return msg;
    }

    /**
     * Thin entry point that only delegates to doUpload.
     */
    static void upload(Message msg, File file, String token, String host) {
        doUpload(msg, file, token, host);
    }

    /**
     * Uploads the file to the given host with the token. Failure and progress events are only
     * logged. Only onSuccess continues the chain, by requesting a download URL for the same
     * message.
     */
    private static void doUpload(final Message msg, File file, final String token, String host) {
        TimerUtils.start("doUpload");
        Logger.i("QChatKitAgentTest", "ddyy upload start ,file:" + file.getAbsolutePath() + ",token:" + token + ", host:" + host);
        LiveCloudUpload.uploadFile(file, token, host, new OnUploadListener() {
            @Override
            public void onFailed(UploadError uploadError) {
                Logger.i("QChatKitAgentTest", "ddyy upload onFailed :" + uploadError.getErrMsg() + "," + uploadError.getErrCode() + ", e:" + uploadError.toString());
            }

            @Override
            public void onSuccess(String url) {
                Logger.i("QChatKitAgentTest", "ddyy upload onSuccess:" + url);
                // The URL reported by the upload is only logged. The remote URL stored on the
                // message comes from the separate download-URL request.
                requestDownloadUrl(msg);
            }

            @Override
            public void onProgress(long total, long progress) {
                Logger.i("QChatKitAgentTest", "ddyy upload onProgress total:" + total + ", progress: " + progress);
            }

            @Override
            public void onBlockProgress(int total, int currBlock) {
                Logger.i("QChatKitAgentTest", "ddyy upload onBlockProgress total:" + total + ", currBlock: " + currBlock);
            }
        });
        TimerUtils.stop();
    }

    /**
     * Thin entry point that only delegates to getDownloadUrl.
     */
    static void requestDownloadUrl(Message msg) {
        getDownloadUrl(msg);
    }

    private static void getDownloadUrl(final Message msg) {
        TimerUtils.start("getDownloadUrl");
        // The request targets the message's recipient id, which for group messages built here is
        // the group id, and reuses the shared dataKey. Inside onSuccess the body is cast to
        // ImageMessageBody, so this step expects messages from the image flow.
        QChatKitAgent.asyncGetDownloadUrl(1, msg.getTo().getId(), 3600 * 24 * 10, dataKey, new QChatCallback<String>() {

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testSendImageMsg getDownloadUrl onError errno:" + errno + ",errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(String url) {
                Logger.i("QChatKitAgentTest", "testSendImageMsg getDownloadUrl:" + url);
                // TextUtils.isEmpty is true for both null and "", so either value ends the flow
                // silently and the message is never sent.
                if (TextUtils.isEmpty(url)) return;
                ImageMessageBody imgMsgBody = (ImageMessageBody) msg.getBody();
                if (imgMsgBody == null) {
                    Logger.i("QChatKitAgentTest", "testSendImageMsg getDownloadUrl imgMsgBody is null");
                    return;
                }
                FileMessageBody mediaMsgBody = imgMsgBody;
                mediaMsgBody.setRemoteUrl(url);
                // The message reaches asyncSendMsg with the remote URL filled in on its image body
                // and its status set to UPLOADED_FILE.
                msg.setStatus(Message.Status.UPLOADED_FILE);
                msg.addBody(mediaMsgBody);

                //  最终调用IM接口 发送出去
                QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
                    @Override
                    public void onMsgStatusChanged(Message mMsg) {
                        Logger.i("QChatKitAgentTest", "testSendImageMsg onMsgStatusChanged:" + mMsg);
                    }
                });
            }

        });
        TimerUtils.stop();
    }


    public static void testSendTxtMsgs(Context ctx) {
        // Supplies a fixed group and user to the full overload.
        testSendTxtMsgs(ctx, 2000025, 43865077);
    }

    public static void testSendTxtMsgs(Context ctx, long gid, long uid) {
        Logger.i("QChatKitAgentTest", "testTxtSendMsgs start");

        final Message msg = genGroupSendMessage(gid, uid);
        msg.setType(Message.Type.TXT);
        // Appending the current time in milliseconds makes each test text distinguishable in the
        // logs.
        TextMessageBody txtMsgBody = new TextMessageBody("test:0-" + System.currentTimeMillis());
        msg.addBody(txtMsgBody);

        //  调用SDK接口
        QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
            @Override
            public void onMsgStatusChanged(Message msg) {
                // Casts the body to TextMessageBody, which holds for the message built above. The
                // callback logs the trace id, the text and the status each time the agent reports
                // a change.
                Logger.i("QChatKitAgentTest", "testTxtSendMsgs onMsgStatusChanged traceId:" + msg.getTraceId() + ", msg:" + ((TextMessageBody) msg.getBody()).getMessage()
                        + ", status:" + msg.getStatus());
            }
        });
    }

    // 发送AT消息
    public static void testSendAtMsgs(Context ctx, long gid, long uid, List<Long> atUids) {
        // Sends a timestamped @ message. The given user id list is passed straight to
        // setAtUserIds, and the status callback reads the body back as an AtMessageBody.
        final Message msg = genGroupSendMessage(gid, uid);
        msg.setType(Message.Type.AT);
        AtMessageBody txtMsgBody = new AtMessageBody("test:atmsg-" + System.currentTimeMillis());
        txtMsgBody.setAtUserIds(atUids);
        msg.addBody(txtMsgBody);

        QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
            @Override
            public void onMsgStatusChanged(Message msg) {
                Logger.i("QChatKitAgentTest", "testSendAtMsgs onMsgStatusChanged traceId:" + msg.getTraceId() + ", msg:" + ((AtMessageBody) msg.getBody()).getMessage()
                        + ", status:" + msg.getStatus());
            }
        });
    }

    /**
     * 发送@所有人AtMessageBody消息
     * @param ctx
     * @param gid
     * @param uid
     */
    public static void testSendAtAllMsgs(Context ctx, long gid, long uid) {
        // Identical to testSendAtMsgs except that setAtAll is used in place of a user id list.
        final Message msg = genGroupSendMessage(gid, uid);
        msg.setType(Message.Type.AT);
        AtMessageBody txtMsgBody = new AtMessageBody("test:atmsg-" + System.currentTimeMillis());
        txtMsgBody.setAtAll();
        msg.addBody(txtMsgBody);

        QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
            @Override
            public void onMsgStatusChanged(Message msg) {
                Logger.i("QChatKitAgentTest", "testSendAtAllMsgs onMsgStatusChanged traceId:" + msg.getTraceId() + ", msg:" + ((AtMessageBody) msg.getBody()).getMessage()
                        + ", status:" + msg.getStatus());
            }
        });
    }

    public static void testQuitGroup() {
        Logger.i("QChatKitAgentTest", "testQuitGroup start");
        long gid = 2000005;
        // Uses the raw QChatCallback, so onSuccess receives an untyped Object and only logs
        // success.
        QChatKitAgent.asyncQuitGroup(gid, new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testQuitGroup onError errno:" + errno + ", errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                Logger.i("QChatKitAgentTest", "testQuitGroup onSuccess");

            }
        });
    }

    public static void testSetGroupNotDisturb() {
        Logger.i("QChatKitAgentTest", "testSetGroupNotDisturb start");

        long gid = 2000025;
        // Calls the agent with a fixed group and the flag false. The callback is typed to receive
        // the resulting QHGroup.
        QChatKitAgent.asyncSetGroupNotDisturb(gid, false, new QChatCallback<QHGroup>() {

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testSetGroupNotDisturb onError errno:" + errno + ", errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(QHGroup group) {
                Logger.i("QChatKitAgentTest", "testSetGroupNotDisturb onSuccess : " + group);
            }
        });
    }

    /**
     *  设置群聊置顶
     */
    public static void testSetGroupTop() {
        Logger.i("QChatKitAgentTest", "testSetGroupTop start");

        long gid = 2000025;
        // Same shape as testSetGroupNotDisturb: a fixed group, the flag false, and a QHGroup
        // delivered to onSuccess.
        QChatKitAgent.asyncSetGroupTop(gid, false, new QChatCallback<QHGroup>() {

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testSetGroupTop onError errno:" + errno + ", errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(QHGroup group) {
                Logger.i("QChatKitAgentTest", "testSetGroupTop onSuccess:" + group);

            }
        });
    }

    /**
     * 测试kickGroup
     */
    public static void testKickGroup() {
        Logger.i("QChatKitAgentTest", "testKickGroup start");
        long gid = 2000025;
        List<Long> uids = new ArrayList<>();
        uids.add(40000384L);
        // Sends a one-element user id list and an empty string as the third argument. The result
        // is untyped and only success or the error is logged.
        QChatKitAgent.asyncKickGroup(gid, uids, "", new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testKickGroup onError errno：" + errno + ",errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                Logger.i("QChatKitAgentTest", "testKickGroup onSuccess");
            }
        });
    }

    /**
     * 修改群公告
     */
    public static void testModifyGroupNotice() {
        Logger.i("QChatKitAgentTest", "testModifyGroupNotice start");

        long gid = 2000025;
        // A timestamped notice makes each run's change visible. It is sent with the flag true.
        String notice = "test:" + System.currentTimeMillis();
        QChatKitAgent.asyncModifyGroupNotice(gid, notice, true, new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testModifyGroupNotice onError errno:" + errno + ", errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                Logger.i("QChatKitAgentTest", "testModifyGroupNotice onSuccess");
            }
        });
    }

    /**
     * 测试获取群信息
     */
    public static void testGetGroupInfo() {
        long gid = 2000025;
        // Delegates with a fixed group id.
        testGetGroupInfo(gid);
    }

    /**
     * 测试获取群信息
     */
    public static void testGetGroupInfo(long gid) {
        Logger.i("QChatKitAgentTest", "testGetGroupInfo start");
        // Passes 0 as the second argument. The untyped result is only logged.
        QChatKitAgent.asyncGetGroupInfo(gid, 0, new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testGetGroupInfo onError errno：" + errno + ",errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(Object qhGroupInfo) {
                Logger.i("QChatKitAgentTest", "testGetGroupInfo onSuccess:" + qhGroupInfo);
            }
        });
    }

    /**
     * 测试获取群成员列表
     */
    public static void testGetGroupMembers() {
        long gid = 2000025;
        // Delegates with a fixed group id.
        testGetGroupMembers(gid);
    }

    /**
     * 测试获取群成员列表
     */
    public static void testGetGroupMembers(long gid) {
        Logger.i("QChatKitAgentTest", "testGetGroupMembers start");
        // Passes 0 as the second argument. The returned member list is only logged.
        QChatKitAgent.asyncGetGroupMembers(gid, 0, new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i("QChatKitAgentTest", "testGetGroupMembers onError errno：" + errno + ",errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(Object groupMemberList) {
                Logger.i("QChatKitAgentTest", "testGetGroupMembers onSuccess:" + groupMemberList);
            }
        });
    }


    public static void testInsertUser(final long userId, final int count) {
        // Runs on the worker from JobWorker.submit_IO, off the calling thread. It builds count
        // users with consecutive ids starting at userId, and clears the list each time it reaches
        // 200 entries. Example: userId 1000 with count 450 gives ids 1000 to 1449, the list is
        // cleared after the 200th and the 400th user, and 50 users remain at the end. A count of
        // zero or less skips the loop, so only the start and end lines are logged.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                Logger.i("QChatKitAgentTest", "testInsertUser start:" + userId);
                int chunkSize = 200;
                long uid = userId;
                List<BizUser> users = new ArrayList<BizUser>(chunkSize);
                Logger.i("QChatKitAgentTest", "testInsertUser when users is empty size:" + users.size());
                for (int i = 0; i < count; i++) {

                    BizUser user = new BizUser();
                    user.setUserId(uid + i);
                    user.setAvatarUrl("http://image.example/a96787ba9f64fe9ced708066b09b8118-100_100.jpg");
                    user.setNickname("user" + (uid + i));
                    users.add(user);
                    if (users.size() == chunkSize) {
                        users.clear();
                    }
                }
                Logger.i("QChatKitAgentTest", "testInsertUser end:" + userId);
            }
        });
    }

    public static void testInsertMsg(final long startTs, final long fromUid, final long targetGid, final int msgSize) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
