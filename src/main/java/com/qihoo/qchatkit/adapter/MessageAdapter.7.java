package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.ImChatBaseViewControl;
import com.qihoo.qchatkit.utils.AsyncHelper;
import com.qihoo.qchatkit.utils.DateUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ChatImageView;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener{

    /** 群ID */
    private long groupId;
    /** 自己的ID */
    private Long userId;

    /** Activity */
    private Activity activity;

    /** 消息结合 */
    private List<Message> msgList = new ArrayList<Message>();

    /** 控制类 */
    public ImChatBaseViewControl mImChatViewControl;

    /**
     * 展示时间戳
     */
    private void showTimestamp(Message message, int position, View convertView){
        // convertView must contain R.id.timestamp. Every path sets its visibility, so a recycled
        // row never keeps the previous row's state.
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        ALog.i("msgtag","position的值："+position);
        ALog.i("msgtag","message.getMsgTime()的值："+message.getMsgTime());
        // 第一条消息或标记了显示时间的消息一定展示时间
        if (position == 0 || (message.getTimeShow() == true)) {
            ALog.i("msgtag","position == 0,显示时间");
            timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
            return;
        }
        // 其他情况判断当前与上一条消息时间差是否大于阈值
        Message prevMessage = getMessage(position - 1);
        if (DateUtils.isShowEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
            ALog.i("msgtag","两条消息时间离得稍长,显示时间");
            timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            ALog.i("msgtag","隐藏时间布局");
            timestamp.setVisibility(View.GONE);
        }

    }

    private void showVerfyDialog(String errMsg){
        // The title and button texts come from resources; only the body text comes from errMsg.
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setTitle(StringUtilsLite.getString(R.string.comment_goto_authentication_tips));
        dialog.setContent(errMsg);
        dialog.setCancelText(StringUtilsLite.getString(R.string.comment_authentication_not_now));
        dialog.setOkText(StringUtilsLite.getString(R.string.comment_goto_authentication));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                Intent intent = new Intent();
                // The target activity is named by a string, so renaming that class is not caught
                // at compile time.
                intent.setClassName(AppEnvLite.getPackageName(), "com.bralefen.me.realname.UnApplyRealNameActivity");
                intent.putExtra("from",3);
                getActivity(MessageAdapter.this).startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 展示视频封面
     */
    private boolean showVideoCoverView(final ChatImageView iv, final Message message) {
        ALog.i("msgtag","showVideoCoverView展示图片方法执行");
        VideoMessageBody messageBody = (VideoMessageBody) message.getBody();
        if (messageBody == null) {
            return false;
        }

        final String cover = messageBody.cover;
        // 先从图片缓存中读取
        byte[] image = ImageCacheManager.getTinyCaches(cover);
        if (image != null) {
            Bitmap mThumbNailBmp = GlobalUtils.compressBitmapByWH(activity, image);
            if (mThumbNailBmp != null) {
                BitmapDrawable bd = GlobalUtils.getBitmapDrawable(mThumbNailBmp);
                if (bd != null) {
                    ALog.i("msgtag", "从内存中读取图片");
                    // The view is resized to the decoded bitmap's width and height before the
                    // drawable is set.
                    iv.setLayoutParams(getImageViewLayoutParams(iv, mThumbNailBmp.getWidth(), mThumbNailBmp.getHeight()));
                    iv.setBackgroundDrawable(bd);
                    iv.setClickable(true);
                    iv.setTag(message);
                    iv.setOnClickListener(imageClickListener);
                    return true;
                }
            }
        }
        // 内存中没有,文件读取
        ALog.i("msgtag","从文件缓存中读取图片");
        // The cover field is both the tiny-cache key and the file path read in the background
        // here.
        AsyncHelper.asyncRun(new AsyncHelper.AsyncRunnable() {
            @Override
            public Object run() {
                // 视频封面缓存的key
                ALog.i("msgtag","tinyPath："+cover);
                byte[] data = CommonUtils.getFileBytes(cover);
                return data;
            }
        }, new AsyncHelper.AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                ALog.i("msgtag","onSuccess方法执行！！");
                ALog.i("msgtag","data的值："+data);
                final byte[] tinyBytes = (byte[])data;
                if (tinyBytes == null) {
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setImageNull(iv);
                        }
                    });
                } else {
                    // The bytes are cached before decoding, so a later call hits the cache even if
                    // this decode returns null.
                    ImageCacheManager.setTinyCaches(cover, tinyBytes);
                    // The ImageView is changed only inside runnables posted to
                    // GlobalUtils.getHandler(), never directly in this callback.
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap mThumbNailBmp = GlobalUtils.compressBitmapByWH(getActivity(MessageAdapter.this), tinyBytes);
                            if (mThumbNailBmp == null) {
                                return;
                            }
                            BitmapDrawable bd = GlobalUtils.getBitmapDrawable(mThumbNailBmp);
                            if (bd == null) {
                                return;
                            }
                            iv.setLayoutParams(getImageViewLayoutParams(iv, mThumbNailBmp.getWidth(), mThumbNailBmp.getHeight()));
                            iv.setBackgroundDrawable(bd);
                            iv.setClickable(true);
                            iv.setTag(message);
                            iv.setOnClickListener(imageClickListener);
                            // The new layout params can change the row height. When init_first is
                            // set, dealScrollNewItem is called after they are applied.
                            if (mImChatViewControl.init_first){
                                mImChatViewControl.dealScrollNewItem();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ALog.i("msgtag","onFailure方法执行！！");
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setImageNull(iv);
                    }
                });
            }
        });
        // This returns true before the file read finishes. False is returned only when the message
        // has no video body.
        return true;
    }

    private SpannableString stripUnderlines(String mContent, final int startIndex, int endIndex,
                                            final RedBagTipMessageBody redBagTipMessageBody) {
        // Null, not an empty SpannableString, is returned for null or empty content.
        if (TextUtils.isEmpty(mContent)) {
            return null;
        }
        SpannableString s = new SpannableString(mContent);
        // A span is set only when 0 <= startIndex < length and endIndex <= length; otherwise the
        // text is returned without a link. For "abcde" (length 5), start 1 and end 5 get a link,
        // but start 5 does not.
        if (s.length() > startIndex && s.length() >= endIndex && startIndex >= 0 && endIndex >= 0) {
            Clickable clickable = new Clickable(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ALog.i("","--checkRedBagTip--redBagMessageBody:"+redBagTipMessageBody.toString());
                    getRedBagDetail(redBagTipMessageBody.getSender(),redBagTipMessageBody.getTsId());

                }
            });
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the clickable
            // range.
            s.setSpan(clickable, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {

            mListener = l;
        }

        @Override
        public void onClick(View view) {

            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 覆盖原有的updateDrawState   
            // super runs first so that the underline, shadow and colour set below override the
            // defaults it applies.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor("#FB6C13"));  //修改链接文字颜色   
        }
    }

    /**
     * Every method here has an empty body, so ALog calls in this adapter produce no output. They
     * still build their message strings.
     */
    public static class ALog {
        public static void d(String tag,String msg){

        }

        public static  void  first(String tag,String msg){
        }

        public static void v(String tag,String msg){

        }

        public static void i(String tag,String msg){

        }

        public static void w(String tag,String msg){

        }

        public static void e(String tag,String msg){
        }

    }


    /**
     * This only logs the holder's fields and the current thread name. It changes nothing.
     */
    private void test_holder(ViewHolder holder){
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.Position-->>"+holder.Position);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.MessageType-->>"+holder.MessageType);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.burst-->>"+holder.burst);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.iv-->>"+holder.iv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.tv-->>"+holder.tv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.pb-->>"+holder.pb);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.staus_iv-->>"+holder.staus_iv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.head_iv-->>"+holder.head_iv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.tv_userId-->>"+holder.tv_userId);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.dbg_tv_sender-->>"+holder.dbg_tv_sender);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.dbg_tv_receiver-->>"+holder.dbg_tv_receiver);
        ALog.i("dbg02","--MessageAdapter--handleImageMessage--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
    }

    private void updateAudioInfo(final Message message, final View voiceContainer, final TextView voiceLength, final ImageView voiceImage,
                                 long duration, boolean isShowAudio, boolean isPlayAudio, final boolean isAvailable) {
        if (isShowAudio) {
            voiceLength.setVisibility(View.VISIBLE);
            voiceImage.setVisibility(View.VISIBLE);
            // The duration is shown in whole seconds with a double-prime mark, so 12 becomes
            // "12″". The row width comes from calcAudioWidth of the same value cast to int.
            voiceLength.setText(duration + "″");
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
            voiceContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ALog.i("","isAvailable==="+isAvailable);
                    // When isAvailable is true, a tap only shows the getUnCheckText toast.
                    // Playback needs isAvailable false and canPlayAudio() true.
                    if (isAvailable){
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                    }else{
                        if (!canPlayAudio()){
                            return;
                        }
                        playOrStopAudio(message);
                    }
                }
            });
        } else {
            voiceLength.setVisibility(View.VISIBLE);
            voiceImage.setVisibility(View.VISIBLE);
            voiceLength.setText(duration + "″");
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
            voiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailable){
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                    }else{
                        if (!canPlayAudio()){
                            return;
                        }
                        playOrStopAudio(message);
                    }
                }
            });
        }
        if (isPlayAudio ){
            // The cast requires audio_play_right_anim to resolve to an AnimationDrawable. The
            // drawable is set on the view before start() is called.
            AnimationDrawable animationDrawable = (AnimationDrawable) AppCompatResources.getDrawable(voiceImage.getContext(),com.bralefen.baseui.R.drawable.audio_play_right_anim);
            voiceImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }else{
            voiceImage.setImageResource(com.bralefen.baseui.R.drawable.audio_play_right);
        }
    }

    private void updateLeftAudioInfo(final Message message, final View voiceContainer, final TextView voiceLength,final ImageView audioDot, final ImageView voiceImage,
                                     long duration, boolean isShowAudio, boolean isPlayAudio,final boolean isAvailable) {
        if (isShowAudio) {
            //设置时长
            voiceLength.setText(duration + "″");
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
            //设置未播放或者已播放
            ALog.i("","message.getReadType()===="+message.getReadType().getValue()
                + "   msgid==="+message.getMsgId());
            // The dot is shown only for an AudioMeaasgeBody whose isPlayed is false. Any other
            // body hides it.
            if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody){
                if (((AudioMeaasgeBody) message.getBody()).isPlayed) {
                    audioDot.setVisibility(View.GONE);
                }else{
                    audioDot.setVisibility(View.VISIBLE);
                }
            }else{
                audioDot.setVisibility(View.GONE);
            }

            voiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailable){
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                    }else{
                        if (!canPlayAudio()){
                            return;
                        }
                        // The local isPlayed flag takes effect on the next bind, because the dot
                        // is not hidden here. The read update is sent before playback starts.
                        if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody){
                            ((AudioMeaasgeBody) message.getBody()).isPlayed = true;
                        }

                        //调用接口修改已经播放
                        QChatAgent.getInstance().updateMessageRead(message.getMsgSvrId(),isAdapterLastMsg(MessageAdapter.this, message.getMsgSvrId()));
                        playOrStopAudio(message);
                    }

                }
            });
        } else {
            //设置时长
            voiceLength.setText(duration + "″");
            // When isShowAudio is false, no click listener or dot visibility is set; only the
            // length text and width change.
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
        }

        if (isPlayAudio ){
            // The cast requires audio_play_left_anim to resolve to an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) AppCompatResources.getDrawable(voiceImage.getContext(),com.bralefen.baseui.R.drawable.audio_play_left_anim);
            voiceImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }else{
            voiceImage.setImageResource(com.bralefen.baseui.R.drawable.audio_play_left);
        }
    }

    private void updateSendedView(final Message message, final ViewHolder holder, boolean notifyOnChange) {
        // Only SUCCESS and FAIL change the progress and status views. Other statuses leave them as
        // they were.
        ALog.i("msgtag","updateSendedView方法执行！！");
        // 更新发送消息状态
        if (message.getStatus() == Message.Status.SUCCESS) {
            holder.pb.setVisibility(View.GONE);
            holder.staus_iv.setVisibility(View.GONE);
        } else if (message.getStatus() == Message.Status.FAIL) {
            holder.pb.setVisibility(View.GONE);
            holder.staus_iv.setVisibility(View.VISIBLE);
        }
        // notifyDataSetChanged runs only when notifyOnChange is false.
        if (!notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * mark is only used for logging.
     */
    public void addMessage(Message msg,String mark) {
        ALog.e("dbg03","--MessageAdapter--addMessage--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
        ALog.e("dbg03","--MessageAdapter--addMessage--1-isInMainThread()-->>"+Tools.isInMainThread());

        ALog.i("dbg03","--MessageAdapter--addMessage--mark->>"+mark +" , type--->"+msg.getType());
        // msgList is re-created if null, so adding works after the list has been cleared to null.
        if (msgList == null){
            msgList = new ArrayList<Message>();
        }
        //自己发送的消息补上徽章号和角色
        if (msg.getDirect() == Message.Direct.SEND) {
            // Only Direct.SEND messages get the group's active mark and role from UserCache. A
            // missing mark becomes an empty string.
            QHGroupMemberActiveMark memberActiveMark = UserCache.getActiveMark(groupId);
            msg.setActiveMark(memberActiveMark != null ? memberActiveMark.activeMarkStr : "");
            msg.setRole(UserCache.getRole(groupId));
        }
        // The list is appended without notifyDataSetChanged, so the caller has to refresh the
        // adapter.
        msgList.add(msg);
    }


    /**
     * "-null" is held until changeNobleId_self first runs, and it also stands in for a null
     * nobleId.
     */
    String NobleId_self = "-null";
    public void changeNobleId_self() {
        // This cycles the current user's noble id 1 → 2 → 3 → 1. A null or any other value becomes
        // "1".
        String nobleId = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        if (nobleId == null) {
            nobleId = "-null";
        }
        if (nobleId.equals("1")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("2");
        } else if (nobleId.equals("2")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("3");
        } else if (nobleId.equals("3")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        } else {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        }
        // This is re-read after the set, so NobleId_self matches what the ext info now holds.
        NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        ALog.i("dbg02","--MessageAdapter--changeNobleId_self--NobleId_self-->>"+NobleId_self);
    }
}
