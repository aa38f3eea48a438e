/*
 * Renders an outgoing picture message and its upload progress. The constructor inflates the
 * right-hand image layout and caches its views. For viewType 4 entries only, bind loads the
 * picture into animatedImage, sizes cutImage to the entry's imageWidth and imageHeight, and sets
 * the time row, status views and avatar. updateSendState repeats just the status part of that
 * pass, so progress and send-state changes show without reloading the picture. setClickListeners
 * routes the adapter's shared listeners to the failure icon and the cover layout.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightHolder;
import com.bralefen.imchat.dealing.ImageDealing;
import com.qihoo.qchatkit.view.CutImageView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * 右边图片视图
 */
public class ChatRightImageHolder extends ChatRightHolder {
    private CutImageView cutImage;
    private LinearLayout coverLayout;
    private SimpleDraweeView animatedImage;
    private ProgressBar sendingProgress;
    private ImageView sendFailIcon;

    private LinearLayout sendingLayout;
    private TextView progressText;

    private LinearLayout tipLayout;
    private TextView tipText;


    public ChatRightImageHolder(Context context, int sourceID, int from) {
        super(context, sourceID, from);

        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_image, null);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_rightimage_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_rightimage_text_textview_time);
        userPicView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_rightimage_text_imageview_userpic);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.chat_rightimage_text_progressbar_sending);
        sendFailIcon = (ImageView) rootView.findViewById(R.id.chat_rightimage_text_imageview_sendfail);

        coverLayout = (LinearLayout) rootView.findViewById(R.id.chat_rightimage_layout_imagezhezhao);
        cutImage = (CutImageView) rootView.findViewById(R.id.chat_rightimage_cut_animated);
        animatedImage = (SimpleDraweeView) rootView.findViewById(R.id.chat_rightimage_aimple_animated);

        tipLayout = (LinearLayout) rootView.findViewById(R.id.chat_rightimage_text_layout_jueshoutishi);
        tipText = (TextView) rootView.findViewById(R.id.chat_rightimage_text_textview_jueshoutishi);

        sendingLayout = (LinearLayout) rootView.findViewById(R.id.chat_rightimage_text_layout_sending);
        progressText = (TextView) rootView.findViewById(R.id.chat_rightimage_text_textview_send_prograss);

        timeTextId = R.id.chat_right_text_textview_time;
        timeLayoutId = R.id.chat_right_timelayout;
    }


    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(onclickListener, longclickListener);
        // Listeners are attached only when both are non-null; the fail icon gets only a click
        // listener, and coverLayout gets both.
        if (onclickListener != null && longclickListener != null) {
            sendFailIcon.setOnClickListener(onclickListener);
            coverLayout.setOnLongClickListener(longclickListener);
            coverLayout.setOnClickListener(onclickListener);
        }
    }


    private void bindImage(MessageChatEntry messageChat) {

        // Start time for the load-cost log; only the two load calls fall inside the measured span.
        long timeStart = System.currentTimeMillis();
        if (messageChat.imageInfo != null) {
            String orignalPath = messageChat.imageInfo.originalPath;
            // A remote original that has a preview goes through ImageDealing using previewPath.
            // Everything else goes to FrescoImageLoader with the original path, including an empty
            // path or one starting with https:, since that fails the http: prefix test. With
            // imageInfo null nothing is loaded, and the view keeps its last image.
            if (!TextUtils.isEmpty(orignalPath) && orignalPath.startsWith("http:") && !TextUtils.isEmpty(messageChat.imageInfo.previewPath)) {
                ImageDealing.getInstance().loadImage(animatedImage, messageChat.imageInfo.previewPath);
            } else {
                FrescoImageLoader.getInstance().loadImage(animatedImage, FrescoImageLoader.buildUri(orignalPath));
            }
        }
        LivingLog.e("fjh", "display right image cost:" + (System.currentTimeMillis() - timeStart) + "ms");

        // The cast requires cutImage's parent to be a RelativeLayout; width and height are
        // truncated to int, so an imageHeight of 180.6 gives a height of 180.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) cutImage.getLayoutParams();
        layoutParam.height = (int) messageChat.imageHeight;
        layoutParam.width = (int) messageChat.imageWidth;
        cutImage.setLayoutParams(layoutParam);

        //time
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        // 判断消息的发送状态
        LivingLog.debug("Progrss", "messageChat.MESSAGE_SEND_STATE" + messageChat.sendState);
        // The sending branch changes each view's visibility only when it differs; a sendState
        // outside 0 to 2 matches no branch and leaves every status view as last set.
        if (messageChat.sendState == 0) {
            // sending
            if (sendingProgress.getVisibility() != View.VISIBLE) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
            if (sendFailIcon.getVisibility() != View.GONE) {
                sendFailIcon.setVisibility(View.GONE);
            }
            if (sendingLayout.getVisibility() != View.VISIBLE) {
                sendingLayout.setVisibility(View.VISIBLE);
            }
            if (tipLayout.getVisibility() != View.GONE) {
                tipLayout.setVisibility(View.GONE);
            }

            LivingLog.debug("Progrss", "-imageholder---更新进度----messageChat.picPrograss=" + messageChat.picProgress);

            // A reported 100 is clamped to 99 and written back into the entry, so the text never
            // reads 100% while the message is still sending; for example, picProgress 100 shows as
            // 99%.
            if (messageChat.picProgress == 100) {
                messageChat.picProgress = 99;
            }
            progressText.setText(messageChat.picProgress + "%");
        } else if (messageChat.sendState == 1) {
            // has send
            sendingProgress.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        } else if (messageChat.sendState == 2) {
            // send fail
            sendingProgress.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.GONE);
            // On failure the tip row shows only for error codes 1615 and 1628; tipText is not set
            // here.
            sendFailIcon.setVisibility(View.VISIBLE);

            // 判断errorCode
            if (messageChat.errorCode == 1615) {
                tipLayout.setVisibility(View.VISIBLE);
            } else if (messageChat.errorCode == 1628) {
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
            }
        }

        //头像
        if (otherPic != null) {
            // A null otherPic keeps the avatar drawn on an earlier bind.
            userPicView.setData(null, otherPic, 0, 0);
        }
    }


    /**
     * 只更新发送状态时调用
     */
    @Override
    public void updateSendState(MessageChatEntry messageChat) {
        // 判断消息的发送状态
        if (messageChat.sendState == 0) {
            // sending
            if (sendingProgress.getVisibility() != View.VISIBLE) {
                // This method touches only the status views: it runs the same branches as
                // bindImage, including the write-back of 99, but leaves the picture, its size, the
                // time row and the avatar alone. Like bindImage, it dereferences the entry without
                // a null check.
                sendingProgress.setVisibility(View.VISIBLE);
            }
            if (sendFailIcon.getVisibility() != View.GONE) {
                sendFailIcon.setVisibility(View.GONE);
            }
            if (sendingLayout.getVisibility() != View.VISIBLE) {
                sendingLayout.setVisibility(View.VISIBLE);
            }
            if (tipLayout.getVisibility() != View.GONE) {
                tipLayout.setVisibility(View.GONE);
            }

            LivingLog.debug("Progrss", "-imageholder---更新进度----messageChat.picPrograss=" + messageChat.picProgress);

            if (messageChat.picProgress == 100) {
                messageChat.picProgress = 99;
            }
            progressText.setText(messageChat.picProgress + "%");
        } else if (messageChat.sendState == 1) {
            // has send
            sendingProgress.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        } else if (messageChat.sendState == 2) {
            // send fail
            sendingProgress.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.VISIBLE);

            // 判断errorCode
            if (messageChat.errorCode == 1615) {
                tipLayout.setVisibility(View.VISIBLE);
            } else if (messageChat.errorCode == 1628) {
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getItemView(int itemViewType) {
        //不同的视图
        if (itemViewType == 4) {
            // rootView is returned for every itemViewType.
            return rootView;
        }
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        // Only viewType 4 is drawn here, while updateSendState has no such check and acts on any
        // entry it is given.
        if (messageChat != null && messageChat.viewType == 4) {
            bindImage(messageChat);
        }
    }
}
