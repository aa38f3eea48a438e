package com.qihoo.qchatkit.adapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.engine.glide.GlideImageLoader;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.manager.ChatBgManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.redpacket.GetRedBagDetailCallback;
import com.bralefen.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.resources.utils.Resource;
import com.bralefen.staggeredfeed.sub.pk.utils.BitmapCache;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;
import com.qihoo.qchatkit.common.ImChatBaseViewControl;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.SmileUtils;

import java.io.File;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    private Activity activity;
    private ProgressDialog progressDialog = null;
    private Context context;
    private boolean isZhuBo = false;//是否是主播

    public ImChatBaseViewControl mImChatViewControl;
    private AudioMeaasgeBody currentAudioMeaasgeBody = null;

    private final int color_151515 = DisplayUtils.g(com.bralefen.resources.R.color.y);

    private final int color_FF8E23 = DisplayUtils.g(com.bralefen.resources.R.color.N0);

    private GetRedBagDetailCallback redBagDetailCallback;

    private long groupId;//群id
    private String groupName;//群名

    private int mGroupType;

    /**
     * Resends only after the user confirms; cancel does nothing. The original position is kept for
     * ReSendMessage.
     */
    private void dealAgainSend(final Message message, final int position) {
        final CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
        customDialog.setSureText("确定");
        customDialog.setCancelText("取消");
        customDialog.setDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickSure() {
                mImChatViewControl.ReSendMessage(message, position);
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object object) {

            }
        });
        customDialog.setContent(activity.getString(R.string.confirm_resend));
        customDialog.show();
    }


    /**
     * The cover is shown at a third of the video's size: 900x1200 becomes 300x400.
     */
    private void displayVideoCover(Message message, final ViewHolder holder) {
        VideoMessageBody body = (VideoMessageBody) message.getBody();

        int width = body.width / 3;
        int height = body.height / 3;

        holder.vc.setLayoutParams(getImageViewLayoutParams(holder.vc, width, height));

        int radius = Resource.a.b(5);

        // The local cover is used only if the file exists and is non-empty; otherwise the remote
        // cover is loaded at the reduced size.
        if (!TextUtils.isEmpty(body.localCover)) {
            File file = new File(body.localCover);
            if (file.exists() && file.length() > 0) {
                GlideImageLoader.a.b().n0(Uri.parse("file://" + body.localCover), holder.vc, radius, R.drawable.default_image);
            } else {
                GlideImageLoader.a.b().s0(body.cover, holder.vc, radius, R.drawable.default_image, width, height);
            }
        } else {
            GlideImageLoader.a.b().s0(body.cover, holder.vc, radius, R.drawable.default_image, width, height);
        }

        holder.vc.setClickable(true);
        // The shared videoClickListener reads the message back from this tag.
        holder.vc.setTag(message);
        holder.vc.setOnClickListener(videoClickListener);

    }


    private void eventGroupChat(Message message) {
        if (message == null || context == null) {
            return;
        }
        // Stays "" for types not listed, and for an IMAGE whose body is not an ImageMessageBody.
        String msgType = "";
        switch (message.getType()) {
            case IMAGE:
                MessageBody body = message.getBody();
                if (body instanceof ImageMessageBody) {
                    ImageMessageBody imageBody = (ImageMessageBody) body;
                    if (TextUtils.equals("rps", imageBody.getPic_type())) {
                        msgType = "finger_guessing";
                    } else if (TextUtils.equals("dice", imageBody.getPic_type())) {
                        msgType = "dice";
                    } else if (TextUtils.equals("emoji", imageBody.getPic_type())) {
                        msgType = "hotexpression";
                    } else {
                        msgType = "picture";
                    }
                }
                break;
            case TXT:
                msgType = "text";
                break;
            case VIDEO:
                msgType = "video";
                break;
            case VOICE:
                msgType = "voice";
                break;
            case RECALL:
                msgType = "recall";
                break;
            default:
                break;

        }
        // Only 0, 1 and 3 have their own names; 2 and any other value report "official".
        String groupType = "official";
        switch (mGroupType) {
            case 0:
                groupType = "guard";
                break;
            case 1:
                groupType = "knightage";
                break;
            case 3:
                groupType = "boss";
                break;
            default:
                groupType = "official";
                break;
        }
        FinderEventsManager.g0(UserUtilsLite.x(), String.valueOf(groupId), msgType, groupType);
    }

    private void exectuteClick(ViewHolder holder, final Message message, final GroupManagerController.OnBurstListener onBurstListener) {
        holder.burst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    onBurstListener.onBurst();
                }
            }
        });

        holder.tvWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    onBurstListener.onWelcome();
                }
            }
        });

        holder.tvAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onBurstListener != null) {
                    // onAskQuestion gets empty strings unless the sender and its nickname are both
                    // present.
                    String name = "";
                    String uid = "";
                    if (message != null && message.getFrom() != null && message.getFrom().getNickname() != null) {
                        uid = String.valueOf(message.getFrom().getUserId());
                        name = message.getFrom().getNickname();
                    }
                    onBurstListener.onAskQuestion(uid, name);
                }

            }
        });

    }

    private ClickableSpan getActiveMarkClickSpan(final int textColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                // Taps are ignored when the widget's context is not an Activity, since the next
                // screen needs one.
                if (!(context instanceof Activity)) {
                    return;
                }

                GroupUtils.gotoGroupActiveMarkActivity((Activity) context, groupId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(textColor);
                // Replaces the default link color and underline so the span looks like the rest of
                // the text.
                ds.setUnderlineText(false);
            }
        };
    }

    private String getAudioPath(AudioMeaasgeBody audioMeaasgeBody) {

        // Before upload finishes, only the local file can be played.
        if (audioMeaasgeBody.hasUpload()) {
            return audioMeaasgeBody.getAudioPath();
        } else {
            return audioMeaasgeBody.getLocalPath();
        }
    }

    /**
     * time is taken as seconds and cast to int. Hours appear only when nonzero: 3725 gives
     * "01:02:05", 125 gives "02:05".
     */
    public static String getHMSTime(long time) {
        int second = (int) time;

        int sec = second % 60;
        int min = second / 60 % 60;
        int hour = second / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format("%02d:%02d", min, sec);
        }
    }


    /**
     * Returns -1 for a null body, an empty schema, a schema Uri.parse rejects, or no "liveid"
     * query parameter. -1 is also the default given to NumberUtils.r.
     */
    public static long getLiveId(CardMessageBody body) {
        if (body == null) {
            return -1;
        }

        String schema = body.getSchema();

        if (TextUtils.isEmpty(schema)) {
            return -1;
        }

        Uri parse;
        try {
            parse = Uri.parse(schema);
            if (parse == null) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        String liveId = parse.getQueryParameter("liveid");
        if (TextUtils.isEmpty(liveId)) {
            return -1;
        }
        return NumberUtils.r(liveId, -1);
    }

    /**
     * Network state is checked before any dialog is shown; offline only toasts.
     */
    private void getRedBagDetail(int redBagId, String redBagKey) {
        if (HttpUtilsLite.g(AppEnvLite.g())) {
            // One ProgressDialog is created on first use and reused for later requests.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.d(false, new ProgressDialog.Progressdialoglistener() {
                @Override
                public void onDialogDispear() {

                }
            });
            progressDialog.h();
            redBagDetailCallback = new GetRedBagDetailCallback(new QChatCallback<DialogPackageInfoBean>() {
                @Override
                public void onSuccess(DialogPackageInfoBean info) {
                    // Nothing is shown once the activity is finishing.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (info != null) {
                        // errno 0 is success; any other errno goes to onError with the server's
                        // message, and a null result uses -1 with no reason.
                        if (info.errno == 0) {
                            if (progressDialog != null) {
                                progressDialog.e();
                            }
                            // Requires activity to be a FragmentActivity, or the cast throws.
                            new SubsisiaryRedPacketDialog((FragmentActivity) activity, info).show();
                        } else {
                            onError(info.errno, info.errmsg);
                        }

                    } else {
                        onError(-1, null);
                    }
                }


                @Override
                public void onError(int error, String reason) {
                    // An empty reason falls back to the generic network-error text.
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils.l(AppEnvLite.g(), reason);
                    } else {
                        ToastUtils.l(AppEnvLite.g(), StringUtilsLite.i(R.string.red_bag_network_exception));
                    }
                    if (progressDialog != null) {
                        progressDialog.e();
                    }
                }
            });
            QChatKitAgent.getRedBagDetail(redBagId, redBagKey, redBagDetailCallback);
        } else {
            ToastUtils.l(AppEnvLite.g(), StringUtilsLite.i(R.string.red_bag_network_exception));
        }

    }

    private int getResourceDimen(Context context, int resourceId) {
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private String getUnCheckText() {
        // The server-configured text wins; the built-in text is used only when the preference is
        // empty.
        String unCheckText = PreferenceManagerLite.c0("groupchat_voice_uncheck");
        if (TextUtils.isEmpty(unCheckText)) {
            unCheckText = "语音审核未通过";
        }
        return unCheckText;
    }

    private ClickableSpan getUserClickSpan(final int textColor, final long uid) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                if (!(context instanceof Activity)) {
                    return;
                }

                GroupUtils.gotoPersonalActivity((Activity) context, uid);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(textColor);
                ds.setUnderlineText(false);
            }
        };
    }


    private boolean handleActiveStatusChangeMsg(final ViewHolder holder, NoticeMsgParseResultBean parser, JSONObject data) {
        holder.tv.setVisibility(View.VISIBLE);
        holder.tv.setText(parser.getMsg());
        // Without LinkMovementMethod the ClickableSpans set below would not receive taps.
        holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
        JSONObject extend = data.optJSONObject("data");

        String iconUrl = "";

        JSONObject dataJsonExtend = null;
        if (extend != null) {
            dataJsonExtend = extend.optJSONObject("extends");
        }

        long uid = 0;
        String nickname = "";
        String colorHex = "";
        String iconName = "";

        if (dataJsonExtend != null) {
            uid = dataJsonExtend.optLong("uid");
            nickname = dataJsonExtend.optString("nickname");
            iconName = dataJsonExtend.optString("icon_name");
            iconUrl = dataJsonExtend.optString("icon");
            colorHex = dataJsonExtend.optString("color");
        }

        // Must run before the offsets are taken, because they use the length of the shortened
        // name.
        nickname = GroupUtils.nickName2DisplayName(nickname, 4);
        String txt0 = "恭喜";
        String txt2 = "今日获得";

        // For the current user the name becomes "你" with no quote marks and gets no click span.
        // The quote chars added for others shift every later offset.
        if (TextUtils.equals(String.valueOf(uid), UserUtilsLite.x())) {
            nickname = "你";
        } else {
            txt0 += "“";
            txt2 = "”" + txt2;
        }

        String txt4 = "标识 ";

        String finalString = txt0 + nickname + txt2 + iconName + txt4;

        final SpannableStringBuilder spanStr = new SpannableStringBuilder(finalString);

        // Span offsets are counted over the pieces in the order they are joined, so they must stay
        // in step with finalString. For another user, txt0 is "恭喜“" (3 chars): a 4-char nickname
        // spans 3..7, txt2 "”今日获得" is 5 chars, so the icon name starts at 12.
        int spanPoint1Start = txt0.length();
        int spanPoint1end = spanPoint1Start + nickname.length();
        if (!TextUtils.equals(String.valueOf(uid), UserUtilsLite.x())) {
            spanStr.setSpan(getUserClickSpan(color_151515, uid), spanPoint1Start, spanPoint1end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        int spanPoint2Start = spanPoint1end + txt2.length();
        int spanPoint2end = spanPoint2Start + iconName.length();

        int colorInt = color_FF8E23;
        // An empty color falls back to color_FF8E23. Any other value is passed to Color.parseColor
        // as it is.
        if (!TextUtils.isEmpty(colorHex)) {
            colorInt = Color.parseColor(colorHex);
        }
        spanStr.setSpan(getActiveMarkClickSpan(colorInt), spanPoint2Start, spanPoint2end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.tv.setText(spanStr);

        // the icon goes at the end of the text
        final int spanPoint3Start = spanPoint2end + txt4.length();
        final String finalIconUrl = iconUrl;
        CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap finalIconBmp, @Nullable Transition<? super Bitmap> transition) {
                if (!BitmapUtilsLite.A(finalIconBmp)) {
                    return;
                }


                // The bitmap is scaled before caching, so the cache holds only icons of the row's
                // icon height.
                final Bitmap bitmap = BitmapUtilsLite.I(finalIconBmp, getActiveStatusIconHeight(MessageAdapter.this));
                BitmapCache.b().c(finalIconUrl, bitmap);

                // The append is not done inside the load callback; it is handed to ThreadUtils.d
                // with the spannable and view captured when the row was bound.
                ThreadUtils.d(new Runnable() {
                    @Override
                    public void run() {
                        appendActiveStatusIcon(holder.tv, spanStr, spanPoint3Start, bitmap);
                    }
                });

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        // Scaled icons are cached by URL, so a rebuilt row reuses the bitmap instead of loading it
        // again. An unusable cached bitmap counts as a miss.
        Bitmap bitmap = BitmapCache.b().a(iconUrl);
        if (BitmapUtilsLite.A(bitmap)) {
            appendActiveStatusIcon(holder.tv, spanStr, spanPoint3Start, bitmap);
        } else {
            GlideImageLoader.a.b().J(iconUrl, AppEnvLite.g(), customTarget);
        }

        // Always returns false, whichever path sets the icon.
        return false;
    }

    private void handleAtMessage(final Message message, ViewHolder holder, final int position) {
        AtMessageBody atMessageBody = (AtMessageBody) message.getBody();
        // A missing body or text leaves the row as it was bound before.
        if (atMessageBody == null || atMessageBody.getMessage() == null) {
            return;
        }
        Spannable span = SmileUtils.getSmiledText(context,
                atMessageBody.getMessage(), holder.tv.getTextSize());
        holder.tv.setText(span, TextView.BufferType.SPANNABLE);

        holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                setMassageLongTouchEvent(view, message);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        holder.tv.setTag(position);
        // Sent bubbles use the current user's chat background, received ones the sender's; each
        // falls back to the default selector.
        if (message.getDirect() == Message.Direct.SEND) {


            if (!TextUtils.isEmpty(UserUtils.z0())) {
                ChatBgManager.c().b(holder.tv, UserUtils.z0(), com.bralefen.baseui.R.id.X);
            } else {
                holder.tv.setBackgroundResource(R.drawable.chat_send_selector);
            }
        } else {
            if (message.getFrom() != null && message.getFrom().getUserExtInfo() != null && !TextUtils.isEmpty(message.getFrom().getUserExtInfo().getIMChatBgUrl())) {
                ChatBgManager.c().b(holder.tv, message.getFrom().getUserExtInfo().getIMChatBgUrl(), com.bralefen.baseui.R.id.W);
            } else {
                holder.tv.setBackgroundResource(R.drawable.chat_receive_selector);
            }
        }
        if (message.getDirect() == Message.Direct.SEND) {
            switch (message.getStatus()) {
                case SUCCESS: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                }
                case FAIL: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                }
                // A CREATE message is sent while its row is being bound; the pb and staus_iv state
                // is left to sendMsgInBackground.
                case CREATE: {
                    sendMsgInBackground(message, holder, false);
                    break;
                }
                // A locally saved message is shown as still sending.
                case LOCAL_SAVED:
                case SENDING: {
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
